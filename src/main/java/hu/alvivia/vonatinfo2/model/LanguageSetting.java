/*
 * Gson request body with no getters that carries the language and the UAID value under their
 * annotated JSON names.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

/**
 * Contains the data to set language
 */
public final class LanguageSetting {
	@SerializedName("Nyelv")
    private String language;
	@SerializedName("UAID")
    private String uaId;

	public final void setLanguage(String language) {
		this.language = language;
	}

	public final void setUaId(String uaId) {
		this.uaId = uaId;
	}
}
