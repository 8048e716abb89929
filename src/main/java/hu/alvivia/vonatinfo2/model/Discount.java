/*
 * Holds one discount as Gson reads it from JSON under the Hungarian keys in its SerializedName
 * annotations, and turns it into a ContentValues row for a local table. The favorite flag is kept
 * beside the server data and is stored as the integer 1 or 0.
 */
package hu.alvivia.vonatinfo2.model;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

public final class Discount {

  @SerializedName("KedvezmenyId")
  protected String discountId;
  @SerializedName("Nev")
  protected String name;
  @SerializedName("Leiras")
  protected String description;
  @SerializedName("Azonosito")
  protected String identifier;
  @SerializedName("Sorrend")
  protected Integer order;

  /**
   * Has no SerializedName, so Gson maps it under its own field name; a missing key leaves it
   * false.
   */
  protected boolean favorite;

  @SerializedName("Kerdes")
  protected String question;


  /**
   * The keys must match the table's column names exactly. A null order, identifier or text is put
   * as a null value, while favorite always becomes 1 or 0.
   */
  public ContentValues toContentValues() {

    ContentValues cv = new ContentValues();
    cv.put("id", discountId);
    cv.put("name_text_id", name);
    cv.put("descripotion_text_id", description);
    if (favorite) {
      cv.put("is_favorite", ((int) 1));
    } else {
      cv.put("is_favorite", ((int) 0));
    }
    cv.put("sorrend", order);
    cv.put("identifier", identifier);
    cv.put("question", question);


    return cv;
  }


  /**
   * Prints the JSON key names with their values but leaves out the favorite flag.
   */
  @Override
  public String toString() {
    return "DiscountVO [" +
      "KedvezmenyId=" + discountId + ", " +
      "Nev=" + name + ", " +
      "Leiras=" + description + ", " +
      "Azonosito=" + identifier + ", " +
      "Sorrend=" + order + ", " +
      "Kerdes=" + question + "]";
  }



  public String getQuestion() {
    return question;
  }

  public void setQuestion(String question) {
    this.question = question;
  }

  public String getDiscountId() {
    return discountId;
  }

  public void setDiscountId(String discountId) {
    this.discountId = discountId;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public boolean isFavorite() {
    return favorite;
  }

  public void setFavorite(boolean favorite) {
    this.favorite = favorite;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getIdentifier() {
    return identifier;
  }

  public void setIdentifier(String identifier) {
    this.identifier = identifier;
  }

  public Integer getOrder() {
    return order;
  }

  public void setOrder(Integer order) {
    this.order = order;
  }
}
