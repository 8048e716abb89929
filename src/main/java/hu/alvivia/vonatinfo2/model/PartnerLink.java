/*
 * Describes a partner link as Gson reads it: a name, a link ID, a seller ID and a URL under the
 * JSON keys Nev, OsszekapcsolasAzon, ViszontEladoAzon and URL. All four are plain strings with no
 * checks.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

public final class PartnerLink {
  @SerializedName("Nev")
  private String name;

  @SerializedName("OsszekapcsolasAzon")
  private String linkId;

  @SerializedName("ViszontEladoAzon")
  private String sellerId;

  @SerializedName("URL")
  private String url;

  public String getSellerId() {
    return sellerId;
  }

  public void setSellerId(String sellerId) {
    this.sellerId = sellerId;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getLinkId() {
    return linkId;
  }

  public void setLinkId(String linkId) {
    this.linkId = linkId;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }
}
