package hu.alvivia.vonatinfo2.model.berlet;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the pass certificate delete request: the identification of the list request and the
 * certificate (only its number and version are filled).
 */
public final class PassDeleteRequest extends PassRequest {
    @SerializedName("BerletIgazolvany")
    public BerletCreateForm pass;
}
