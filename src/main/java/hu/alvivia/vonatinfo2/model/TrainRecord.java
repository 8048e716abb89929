/*
 * Holds one train as the app searches and remembers it: number, number text, name, type, colour,
 * favourite flag, a route and route brand, and two lists of IDs and dates kept index by index.
 * toContentValues writes it as a row, joining both lists into tilde-delimited text and the route
 * objects into JSON, while parseIdList, parseDateList, parseRouteJson and parseRouteSignJson read
 * those columns back. Three label builders join the brand mark, number, name and type for display
 * and search, and the lower-cased, accent-normalized one is stored for matching.
 */
package hu.alvivia.vonatinfo2.model;

import android.content.ContentValues;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import hu.alvivia.vonatinfo2.database.DatabaseHelper;
import hu.alvivia.vonatinfo2.e.model.TrainBrand;
import hu.alvivia.vonatinfo2.e.model.TrainRoute;
import hu.alvivia.vonatinfo2.util.JsonUtils;

public final class TrainRecord {
  private int historyOrder;

  /**
   * Static, so one format is shared by every record, and setTimeFormat replaces it for all of
   * them; it starts as the short time style of the default locale.
   */
  private static DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

  protected String trainNumber;
  protected String trainNumberText;
  protected String name;
  protected String type;
  protected TrainRoute route;
  protected TrainBrand routeSign;
  protected String color;
  protected boolean favorite;

  /**
   * addIdAndDate keeps the two lists in step, one date per ID at the same index; the setters and
   * parse methods replace each list on its own, so equal length holds only if callers keep it.
   */
  private List<String> idList = new ArrayList<String>();
  private List<Long> dateList = new ArrayList<Long>();

  /**
   * Position and stop index are not written to the row and live only in memory.
   */
  private int position;
  private int stopIndex;

  public ContentValues toContentValues() {

    ContentValues cv = new ContentValues();
    cv.put("train_number", trainNumber);
    cv.put("train_number_text", trainNumberText);
    cv.put("id_list", joinIdList());
    cv.put("name", name);
    // search_name holds only the accent-normalized name, while search_name2 holds the full
    // lower-case search key.
    cv.put("search_name", DatabaseHelper.normalizeAccents(name));
    cv.put("search_name2", getSearchKey());
    cv.put("type", type);
    cv.put("date_list", joinDateList());
    cv.put("color", color);
    cv.put("route", JsonUtils.toJson(route));
    cv.put("routesign", JsonUtils.toJson(routeSign));
    cv.put("is_favorite", favorite);
    cv.put("history_order", historyOrder);
    return cv;
  }


  /**
   * Every ID, first and last included, sits between two tildes: ["a","b"] becomes "~a~b~", and an
   * empty or null list becomes "~".
   */
  private String joinIdList() {
    StringBuilder sb = new StringBuilder();
    sb.append("~");
    if (idList != null) {
      for (String id : idList) {
        sb.append(id);
        sb.append("~");
      }
    }
    return sb.toString();
  }

  /**
   * Same format with each date as a decimal number, so [5, 7] becomes "~5~7~"; a null entry is
   * written as null.
   */
  private String joinDateList() {
    StringBuilder sb = new StringBuilder();
    sb.append("~");
    if (dateList != null) {
      for (Long id : dateList) {
        sb.append(id);
        sb.append("~");
      }
    }
    return sb.toString();
  }


  @Override
  public String toString() {
    return "TrainVO [" +
      "id=" + joinIdList() + ", " +
      "name=" + name + ", " +
      "trainNumber=" + trainNumber + ", " +
      "type=" + type + ", " +
      "route=" + route + ", " +
      "date=" + joinDateList() + ", " +
      "color=" + color + ", " +
      "isFavorite=" + favorite + ", " +
      "historyOrder=" + historyOrder + "]";
  }

  /**
   * Recreates a null list first, and always appends to both lists so the ID and its date share an
   * index.
   */
  public void addIdAndDate(String id, Long date) {
    if (idList == null) idList = new ArrayList<String>();
    if (dateList == null) dateList = new ArrayList<Long>();
    idList.add(id);
    dateList.add(date);
  }

  /**
   * Splitting "~a~b~" gives "", "a" and "b", since trailing empties are dropped; the empty part is
   * skipped, so the result is [a, b]. A null idStr throws NullPointerException.
   */
  public void parseIdList(String idStr) {
    idList = new ArrayList<String>();
    for (String id : idStr.split("~")) {
      if (id != null && !"".equals(id)) idList.add(id);
    }
  }

  /**
   * Splits like parseIdList; a part that is not a number has its stack trace printed and is
   * skipped, so "~12~x~" gives [12].
   */
  public void parseDateList(String dateStr) {
    dateList = new ArrayList<Long>();
    for (String date : dateStr.split("~")) {
      try {
        if (!"".equals(date)) dateList.add(Long.valueOf(date));
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Each part present is followed by a space and a null part is left out: mark "IC", number "123",
   * no name and type "X" give "IC 123 X ". The result is empty when all four are missing.
   */
  public String getSearchLabel() {
    StringBuilder sb = new StringBuilder();
    sb.append((routeSign != null && routeSign.getMark() != null) ? routeSign.getMark() + " " : "");
    sb.append((trainNumber != null) ? trainNumber + " " : "");
    sb.append((name != null) ? name + " " : "");
    sb.append((type != null) ? type + " " : "");
    return sb.toString();
  }


  /**
   * Same as getSearchLabel but uses the number text instead of the number.
   */
  public String getLabelWithNumberText() {
    StringBuilder sb = new StringBuilder();
    sb.append((routeSign != null && routeSign.getMark() != null) ? routeSign.getMark() + " " : "");
    sb.append((trainNumberText != null) ? trainNumberText + " " : "");
    sb.append((name != null) ? name + " " : "");
    sb.append((type != null) ? type + " " : "");
    return sb.toString();
  }

  /**
   * Like getLabelWithNumberText, but with accents normalized in the name and type and the whole
   * result lower-cased; this is the value stored as search_name2.
   */
  public String getSearchKey() {
    StringBuilder sb = new StringBuilder();
    sb.append((routeSign != null && routeSign.getMark() != null) ? routeSign.getMark() + " " : "");
    sb.append((trainNumberText != null) ? trainNumberText + " " : "");
    sb.append((name != null) ? DatabaseHelper.normalizeAccents(name) + " " : "");
    sb.append((type != null) ? DatabaseHelper.normalizeAccents(type) + " " : "");
    return sb.toString().toLowerCase();
  }

  public static DateFormat getTimeFormat() {
    return timeFormat;
  }

  public static void setTimeFormat(DateFormat timeFormat) {
    TrainRecord.timeFormat = timeFormat;
  }

  public String getTrainNumber() {
    return trainNumber;
  }

  public void setTrainNumber(String trainNumber) {
    this.trainNumber = trainNumber;
  }

  public String getTrainNumberText() {
    return trainNumberText;
  }

  public void setTrainNumberText(String trainNumberText) {
    this.trainNumberText = trainNumberText;
  }

  public List<String> getIdList() {
    return idList;
  }

  public void setIdList(List<String> idList) {
    this.idList = idList;
  }

  public List<Long> getDateList() {
    return dateList;
  }

  public void setDateList(List<Long> dateList) {
    this.dateList = dateList;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public TrainRoute getRoute() {
    return route;
  }


  public void setRoute(TrainRoute route) {
    this.route = route;
  }

  public void parseRouteJson(String json) {
    try {
      route = JsonUtils.fromJson(json, TrainRoute.class);
    } catch (Exception e) {
      // unparsable JSON leaves the route unchanged
    }

  }

  public TrainBrand getRouteSign() {
    return routeSign;
  }


  public void setRouteSign(TrainBrand routeSign) {
    this.routeSign = routeSign;
  }

  /**
   * Unlike parseRouteJson, any exception from parsing reaches the caller, and the route sign then
   * keeps its old value.
   */
  public void parseRouteSignJson(String json) {
    this.routeSign = JsonUtils.fromJson(json, TrainBrand.class);
  }

  public String getColor() {
    return color;
  }

  public void setColor(String color) {
    this.color = color;
  }

  public boolean isFavorite() {
    return favorite;
  }

  public void setFavorite(boolean favorite) {
    this.favorite = favorite;
  }


  public int getHistoryOrder() {
    return historyOrder;
  }


  public void setHistoryOrder(int historyOrder) {
    this.historyOrder = historyOrder;
  }


  public int getPosition() {
    return position;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public int getStopIndex() {
    return stopIndex;
  }

  public void setStopIndex(int stopIndex) {
    this.stopIndex = stopIndex;
  }

}
