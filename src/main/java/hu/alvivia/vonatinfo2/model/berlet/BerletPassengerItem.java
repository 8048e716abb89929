package hu.alvivia.vonatinfo2.model.berlet;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One extra data item of a pass certificate (for example a student card number): the code and
 * title of the field the ticket asks for, and the value given.
 */
public final class BerletPassengerItem implements Serializable {
    /**
     * Id of the pass certificate the item belongs to; kept on the device only.
     */
    private transient long passId;
    @SerializedName("Kod")
    private String code;
    @SerializedName("Megnevezes")
    private String title;
    @SerializedName("Ertek")
    private String value;
    @SerializedName("Kotelezo")
    private Boolean required;

    public long getPassId() {
        return passId;
    }

    public void setPassId(long passId) {
        this.passId = passId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * False when the flag is absent.
     */
    public boolean isRequired() {
        return required != null && required;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }
}
