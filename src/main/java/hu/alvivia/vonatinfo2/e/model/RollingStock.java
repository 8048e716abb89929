/*
 * Describes one vehicle type's data sheet as Gson fills it from JSON: text fields, numeric
 * measurements, a list of TextNotice messages and an image URL. The measurements are primitive
 * doubles, so a missing key leaves 0.0 instead of null, and their setters take an Integer and
 * widen it. The class implements ListProvider by exposing the message list through getItems. The
 * bitmap is transient, so Gson neither reads nor writes it.
 */
package hu.alvivia.vonatinfo2.e.model;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

import hu.alvivia.vonatinfo2.callback.ListProvider;

import java.util.List;

/**
 * Gördülőállomány adatlap.
 * Műszaki adatok, üzenetek, kép.
 */
public class RollingStock implements ListProvider {

    /** UIC azonosító */
    @SerializedName("UIC") private String uic;
    /** Gyártó */
    @SerializedName("Gyarto") private String manufacturer;
    /** Gyártásban */
    @SerializedName("Gyartasban") private String inProduction;
    /** Gyártva */
    @SerializedName("Gyartva") private String produced;
    /** Tengelyelrendezés */
    @SerializedName("TengelyRend") private String axleArrangement;

    /** Nyomtáv */
    @SerializedName("Nyomtav") private double gauge;
    /** Max sebesség */
    @SerializedName("MaxSebesseg") private double maxSpeed;
    /** Ütközők közötti hossz */
    @SerializedName("UtkozokHossz") private double bufferLength;
    /** Magasság */
    @SerializedName("Magassag") private double height;
    /** Szélesség */
    @SerializedName("Szelesseg") private double width;

    /** Forgócsaptávolság */
    @SerializedName("FcsapTav") private double pivotDistance;
    /** Tengelyváz */
    @SerializedName("TengelyVaz") private double axleLoad;
    /** Tengelyek */
    @SerializedName("Tengely") private double axles;
    /** Tömeg */
    @SerializedName("Tomeg") private double weight;

    /** Erőátvitel */
    @SerializedName("Eroatvitel") private String powerTransmission;
    /** Teljesítmény */
    @SerializedName("Teljesitmeny") private String power;
    /** Motor típus */
    @SerializedName("MotorTipus") private String motorType;

    /** Kerék átmérő */
    @SerializedName("KerekAtmero") private double wheelDiameter;
    /** Ülőhelyek száma */
    @SerializedName("Ulohelyek") private Integer seats;
    /** Osztályok */
    @SerializedName("Osztalyok") private String classes;
    /** Üzemmód */
    @SerializedName("Uzemmod") private String operatingMode;

    /** Üzenetek listája */
    @SerializedName("Uzenetek") private List<TextNotice> messages;

    /** Kép */
    @SerializedName("Kep") private String imageUrl;

    /** Kép bitmapként */
    private transient Bitmap bitmap;

    /**
     * The String fields, such as the UIC id, pass through unchanged, and any that are absent from
     * the JSON stay null.
     */
    public String getUic() { return uic; }
    public void setUic(String uic) { this.uic = uic; }

    public String getManufacturer() { return manufacturer; }
    public void setManufacturer(String manufacturer) { this.manufacturer = manufacturer; }

    public String getInProduction() { return inProduction; }
    public void setInProduction(String inProduction) { this.inProduction = inProduction; }

    public String getProduced() { return produced; }
    public void setProduced(String produced) { this.produced = produced; }

    public String getAxleArrangement() { return axleArrangement; }
    public void setAxleArrangement(String axleArrangement) { this.axleArrangement = axleArrangement; }

    /**
     * The getter returns a double while the setter takes an Integer that is unboxed and widened:
     * setGauge(1435) stores 1435.0, and getGauge then returns 1435.0. Passing null to any of these
     * Integer setters throws NullPointerException during unboxing.
     */
    public double getGauge() { return gauge; }
    /**
     * The same Integer-in, double-out pair repeats for every measurement down to wheel diameter.
     * Fractional values such as 2.5 can therefore come only from JSON, not from these setters.
     */
    public void setGauge(Integer gauge) { this.gauge = gauge; }

    public double getMaxSpeed() { return maxSpeed; }
    public void setMaxSpeed(Integer maxSpeed) { this.maxSpeed = maxSpeed; }

    public double getBufferLength() { return bufferLength; }
    public void setBufferLength(Integer bufferLength) { this.bufferLength = bufferLength; }

    public double getHeight() { return height; }
    public void setHeight(Integer height) { this.height = height; }

    public double getWidth() { return width; }
    public void setWidth(Integer width) { this.width = width; }

    public double getPivotDistance() { return pivotDistance; }
    public void setPivotDistance(Integer pivotDistance) { this.pivotDistance = pivotDistance; }

    public double getAxleLoad() { return axleLoad; }
    public void setAxleLoad(Integer axleLoad) { this.axleLoad = axleLoad; }

    /**
     * The axle count is also a double, read from "Tengely". A missing key reads back as 0.0, which
     * getAxles cannot tell apart from a real zero.
     */
    public double getAxles() { return axles; }
    public void setAxles(Integer axles) { this.axles = axles; }

    public double getWeight() { return weight; }
    public void setWeight(Integer weight) { this.weight = weight; }

    public String getPowerTransmission() { return powerTransmission; }
    public void setPowerTransmission(String powerTransmission) { this.powerTransmission = powerTransmission; }

    public String getPower() { return power; }
    public void setPower(String power) { this.power = power; }

    public String getMotorType() { return motorType; }
    public void setMotorType(String motorType) { this.motorType = motorType; }

    public double getWheelDiameter() { return wheelDiameter; }
    public void setWheelDiameter(Integer wheelDiameter) { this.wheelDiameter = wheelDiameter; }

    /**
     * Unlike the measurements, the seat count is a boxed Integer. It stays null when "Ulohelyek"
     * is absent, so callers must check it before unboxing.
     */
    public Integer getSeats() { return seats; }
    public void setSeats(Integer seats) { this.seats = seats; }

    public String getClasses() { return classes; }
    public void setClasses(String classes) { this.classes = classes; }

    public String getOperatingMode() { return operatingMode; }
    public void setOperatingMode(String operatingMode) { this.operatingMode = operatingMode; }

    /**
     * Returns the internal list parsed from "Uzenetek", not a copy, so changes made through it
     * alter this object. It is null when the key is missing. The class never assigns this field
     * itself, so its value comes from deserialization.
     */
    @Override
    public List<TextNotice> getItems() { return messages; }

    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

    /**
     * Holds the decoded image separately from imageUrl. Gson does not restore it, so a freshly
     * parsed object returns null here until setBitmap is called.
     */
    public Bitmap getBitmap() { return bitmap; }
    public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }
}
