package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

import hu.alvivia.vonatinfo2.callback.ListProvider;
import hu.alvivia.vonatinfo2.e.model.TextNotice;

import java.util.List;

/**
 * Answer to the document list request: the documents still to be accepted, and the errors of the
 * check.
 */
public final class DocumentsResponseData implements ListProvider {
    @SerializedName("Dokumentumok")
    private List<ContractDocument> documents;
    @SerializedName("Hibak")
    private List<String> errors;
    @SerializedName("Uzenetek")
    private List<TextNotice> messages;

    public List<ContractDocument> getDocuments() {
        return documents;
    }

    public List<String> getErrors() {
        return errors;
    }

    @Override
    public List<TextNotice> getItems() {
        return messages;
    }
}
