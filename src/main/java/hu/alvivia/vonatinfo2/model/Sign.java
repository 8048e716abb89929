/*
 * Holds a font code and a pictogram code, each a decimal number in text, and turns them into
 * single characters for display. getDisplayChar picks one code, getDisplayText shows both, and
 * stripSeparators cleans both codes and packs them into one string for storage.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

public final class Sign {


  @SerializedName("FontKod")
  private String fontCode;

  public String getFontCode() {
    return fontCode;
  }

  public void setFontCode(String fontCode) {
    this.fontCode = fontCode;
  }

  @SerializedName("PiktogramKod")
  private String pictogramCode;

  public String getPictogramCode() {
    return pictogramCode;
  }

  public void setPictogramCode(String pictogramCode) {
    this.pictogramCode = pictogramCode;
  }

  // The pictogram code takes precedence over the font code.
  private String chooseCode() {
    if (pictogramCode != null && !pictogramCode.equals("")) {
      return pictogramCode;
    } else if (fontCode != null && !fontCode.equals("")) {
      return fontCode;
    } else {
      return "";
    }
  }

  public String getDisplayChar() {
    // When both codes are null or empty, chooseCode gives "" and Integer.valueOf throws
    // NumberFormatException; a code such as "65" gives the character 'A'.
    int code = Integer.valueOf(chooseCode());
    char icon = (char) code;
    return "" + icon;
  }


  /**
   * A missing code gives an empty part, so with only a font code the result ends in a space.
   */
  public String getDisplayText() {
    return getFontChar() + " " + getPictogramChar();
  }

  public String getFontChar() {
    if (fontCode != null && !fontCode.equals("")) {
      return "" + (char) Integer.valueOf(fontCode).intValue();
    } else return "";
  }

  private String getPictogramChar() {
    if (pictogramCode != null && !pictogramCode.equals("")) {
      return "" + (char) Integer.valueOf(pictogramCode).intValue();
    } else return "";
  }

  // Removes commas and spaces from both codes, then returns them joined by a comma.
  public String stripSeparators(){
    // The codes are rewritten on this object itself, and a null code stays null and is joined as
    // the text null: font "12, 3" with no pictogram returns "123,null".
    if (getFontCode() != null) {
      setFontCode(getFontCode().replace(",", ""));
      setFontCode(getFontCode().replace(" ", ""));
    }
    if (getPictogramCode() != null) {
      setPictogramCode(getPictogramCode().replace(",", ""));
      setPictogramCode(getPictogramCode().replace(" ", ""));
    }
    return getFontCode() + "," + getPictogramCode();
  }
}
