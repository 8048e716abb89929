/*
 * Describes one vehicle type as Gson reads it: its ID, names, font and colour settings, list order
 * and list text, and two Sign objects for a sign and a logo. toContentValues flattens it into a
 * database row, and toString prints it for logs. Both Sign objects are optional; when present,
 * each is stored as one comma-joined string of its two codes.
 */
package hu.alvivia.vonatinfo2.model;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

public final class Train {
  @SerializedName("JeEszkozTipusId")
  protected Integer vehicleTypeId;


  @SerializedName("Fontnev")
  protected String fontName;
  @SerializedName("Fontstilus")
  protected String fontStyle;
  @SerializedName("Fontmeret")
  protected String fontSize;
  @SerializedName("Fontszin")
  protected String fontColor;
  @SerializedName("Hatterszin")
  protected String backgroundColor;

  /**
   * Sign and logo are nested JSON objects read into Sign, each with a font code and a pictogram
   * code.
   */
  @SerializedName("Jel")
  protected Sign sign;


  @SerializedName("Logo")
  protected Sign logo;
  @SerializedName("Listasorrend")
  protected String listOrder;
  @SerializedName("Listaszoveg")
  protected String listText;
  @SerializedName("Nev")
  protected String name;

  @SerializedName("RovidNev")
  protected String shortName;

  /**
   * Column names must match the table; a null vehicle type ID or text is put as a null value.
   */
  public ContentValues toContentValues() {
    ContentValues cv = new ContentValues();
    cv.put("je_eszkoz_tipus_id", vehicleTypeId);
    cv.put("name", name);
    cv.put("shortname", shortName);
    cv.put("fontname", fontName);
    cv.put("fontstyle", fontStyle);
    cv.put("fontsize", fontSize);
    cv.put("fontcolor", fontColor);
    cv.put("background", backgroundColor);
    // A null sign or logo leaves its column out of the row instead of putting null.
    // stripSeparators also removes commas and spaces from the Sign's own codes, so this call
    // changes the Sign objects, and a toString made later shows the stripped codes.
    if (sign != null) cv.put("sign", sign.stripSeparators());
    if (logo != null) cv.put("logo", logo.stripSeparators());
    cv.put("listorder", listOrder);
    cv.put("listtext", listText);
    return cv;
  }



  /**
   * Shows each Sign as its raw font and pictogram codes, or "-" when that Sign is absent.
   */
  @Override
  public String toString() {

    String jelPrint = "-";
    if (getSign() != null) jelPrint = getSign().getFontCode() + ", " + getSign().getPictogramCode();

    String logoPrint = "-";
    if (getLogo() != null) logoPrint = getLogo().getFontCode() + ", " + getLogo().getPictogramCode();

    return "TrainVO [" +
      "id=" + vehicleTypeId + ", " +
      "nev=" + name + ", " +
      "rovidNev=" + shortName + ", " +
      "listaszoveg=" + listText + ", " +
      "listasorrend=" + listOrder + ", " +
      "hatterszin=" + backgroundColor + ", " +
      "fontszin=" + fontColor + ", " +
      "fontmeret=" + fontSize + ", " +
      "fontstilus=" + fontStyle + ", " +
      "fontnev=" + fontName + " jel /" + jelPrint + "/, logo /" + logoPrint + "/ ]";
  }


  public Integer getVehicleTypeId() {
    return vehicleTypeId;
  }

  public void setVehicleTypeId(Integer vehicleTypeId) {
    this.vehicleTypeId = vehicleTypeId;
  }

  public String getFontName() {
    return fontName;
  }

  public void setFontName(String fontName) {
    this.fontName = fontName;
  }

  public String getFontStyle() {
    return fontStyle;
  }

  public void setFontStyle(String fontStyle) {
    this.fontStyle = fontStyle;
  }

  public String getFontSize() {
    return fontSize;
  }

  public void setFontSize(String fontSize) {
    this.fontSize = fontSize;
  }

  public String getFontColor() {
    return fontColor;
  }

  public void setFontColor(String fontColor) {
    this.fontColor = fontColor;
  }

  public String getBackgroundColor() {
    return backgroundColor;
  }

  public void setBackgroundColor(String backgroundColor) {
    this.backgroundColor = backgroundColor;
  }

  public Sign getSign() {
    return sign;
  }

  public void setSign(Sign sign) {
    this.sign = sign;
  }

  public String getShortName() {
    return shortName;
  }

  public void setShortName(String shortName) {
    this.shortName = shortName;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getListText() {
    return listText;
  }

  public void setListText(String listText) {
    this.listText = listText;
  }

  public String getListOrder() {
    return listOrder;
  }

  public void setListOrder(String listOrder) {
    this.listOrder = listOrder;
  }


  public Sign getLogo() {
    return logo;
  }

  public void setLogo(Sign logo) {
    this.logo = logo;
  }


}
