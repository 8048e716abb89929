/*
 * Pairs an integer ID with a name, read by Gson from the JSON keys ID and Name, with nothing
 * beyond getters and setters.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

public final class IdName {
  @SerializedName("ID")
  protected Integer id;
  @SerializedName("Name")
  protected String name;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
}
