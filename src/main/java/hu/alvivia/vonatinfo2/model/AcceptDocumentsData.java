package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of the document acceptance request: the user's identification, as for the document list,
 * and the accepted documents.
 */
public final class AcceptDocumentsData extends DocumentsRequestData {
    @SerializedName("Dokumentumok")
    private List<DocumentAcceptItem> documents;

    public void setDocuments(List<DocumentAcceptItem> documents) {
        this.documents = documents;
    }
}
