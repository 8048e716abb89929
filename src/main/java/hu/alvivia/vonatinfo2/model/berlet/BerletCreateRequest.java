/*
 * Gson reads and writes the public fields under the names in the annotations, so renaming a Java
 * field leaves the JSON unchanged, while editing an annotation string changes what the server
 * receives.
 */
package hu.alvivia.vonatinfo2.model.berlet;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the pass certificate create request.
 */
public final class BerletCreateRequest {
    @SerializedName("BerletIgazolvany")
    public BerletCreateForm form;
    @SerializedName("Nyelv")
    public String language;
    @SerializedName("KliensVerzio")
    public String version;
    @SerializedName("Kornyezet")
    public String status;
    @SerializedName("KliensAzonosito")
    public String userId;
}
