/*
 * A brand entry mapped by Gson: id, mark, font colour, background colour and a Sign logo, each
 * filled from its annotated JSON key. Only brandId and logo have setters, so the mark and both
 * colour strings can come only from deserialization.
 */
package hu.alvivia.vonatinfo2.e.model;

import com.google.gson.annotations.SerializedName;

import hu.alvivia.vonatinfo2.model.Sign;

public class TrainBrand {
    @SerializedName("Id") private String brandId;
    @SerializedName("Jel") private String mark;
    @SerializedName("FontSzin") private String fontColor;
    @SerializedName("HatterSzin") private String backgroundColor;
    @SerializedName("Logo") private Sign logo;

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String value) {
        brandId = value;
    }

    public String getMark() {
        return mark;
    }

    public String getFontColor() {
        return fontColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public Sign getLogo() {
        return logo;
    }

    public void setLogo(Sign value) {
        logo = value;
    }
}
