package hu.alvivia.vonatinfo2.db.dao;

import hu.alvivia.vonatinfo2.model.ContractDocument;

/**
 * Finds a contract document by its code among the documents the app ships in its assets.
 */
public final class DocumentFinder {

    /**
     * Null for an unknown code. Bundled documents have no PDF.
     */
    public static ContractDocument find(String code) {
        String file;
        if (code == null) {
            return null;
        }
        switch (code) {
            case "HEV_INFO":
                file = "info_hev.html";
                break;
            case "JOGI_NYIL":
                file = "info_legal_notice.html";
                break;
            case "ASZF":
                file = "info_terms.html";
                break;
            case "ADATKEZELESI_TAJ":
                file = "info_privacy_policy.html";
                break;
            case "WIFI_UTM":
                file = "info_wifi.html";
                break;
            case "SZERZODESES_FELT":
                file = "info_contract.html";
                break;
            default:
                return null;
        }
        ContractDocument document = new ContractDocument();
        document.setCode(code);
        document.setUrl("file:///android_asset/hu/" + file);
        document.setHtmlUrl("file:///android_asset/hu/" + file);
        return document;
    }
}
