package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

/**
 * A contract document (terms, privacy statement, ...) that the user reads and, when it is
 * pending, accepts. The server lists the pending ones; DocumentFinder builds the bundled ones.
 */
public final class ContractDocument {
    @SerializedName("Kod")
    private String code;
    @SerializedName("Datum")
    private String date;
    @SerializedName("FelhasznaloAzonosito")
    private String userName;
    @SerializedName("Url")
    private String url;
    @SerializedName("HtmlUrl")
    private String htmlUrl;
    @SerializedName("PdfUrl")
    private String pdfUrl;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDate() {
        return date;
    }

    public String getUserName() {
        return userName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public void setHtmlUrl(String htmlUrl) {
        this.htmlUrl = htmlUrl;
    }

    public String getPdfUrl() {
        return pdfUrl;
    }
}
