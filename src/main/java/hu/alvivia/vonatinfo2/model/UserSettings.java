/*
 * Holds one stored setting: a row ID, the user it belongs to, a key and value pair, and a date
 * string. toContentValues maps the five fields one to one onto the columns id, user, user_key,
 * user_val and date, and toString prints them for logs; no field is checked or converted.
 */
package hu.alvivia.vonatinfo2.model;

import android.content.ContentValues;

public final class UserSettings {

  private String id;
  private String user;
  private String userKey;
  private String userVal;
  private String date;


  /**
   * Every value is a string, so the date is stored in whatever text form the caller set.
   */
  public ContentValues toContentValues() {
    ContentValues cv = new ContentValues();
    cv.put("id", id);
    cv.put("user", user);
    cv.put("user_key", userKey);
    cv.put("user_val", userVal);
    cv.put("date", date);
    return cv;
  }


  @Override
  public String toString() {
    return "UserSettingsVO [" +
      "id=" + id + ", " +
      "user=" + user + ", " +
      "userKey=" + userKey + ", " +
      "userVal=" + userVal + ", " +
      "date=" + date +
      "]";
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getUser() {
    return user;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public String getUserKey() {
    return userKey;
  }

  public void setUserKey(String userKey) {
    this.userKey = userKey;
  }

  public String getUserVal() {
    return userVal;
  }

  public void setUserVal(String userVal) {
    this.userVal = userVal;
  }

  public String getDate() {
    return date;
  }

  public void setDate(String date) {
    this.date = date;
  }




}
