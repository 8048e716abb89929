package hu.alvivia.vonatinfo2.model.berlet;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A pass certificate (bérletigazolvány): the holder's name, birth date and photo, its extra data,
 * and how long it is valid. Serializable, as screens hand it over in an Intent extra.
 */
public final class BerletCreateForm implements Serializable {
    @SerializedName("Azonosito")
    public long id;
    /** The certificate's number at the server. */
    @SerializedName("IgazolvanySzam")
    public String remoteId;
    /** Changes whenever the server changes the certificate. */
    @SerializedName("Verzio")
    public int remoteVersion;
    @SerializedName("TeljesNev")
    public String name;
    /** Epoch seconds. */
    @SerializedName("SzuletesiDatum")
    public long birthDate;
    /** JPEG, Base64. */
    @SerializedName("Fenykep")
    public String photo;
    /** Epoch seconds. */
    @SerializedName("ErvenyessegVege")
    public long validUntil;
    @SerializedName("KiegeszitoAdatok")
    public List<BerletPassengerItem> extras;
}
