package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Filled by Gson from the response. Only the offer list can be replaced after parsing.
 */
public final class OfferBundle {
	/** The bundle data */
	@SerializedName("AjanlatiCsomag")
    private String bundle;
	/** The bundle id */
	@SerializedName("CsomagAzon")
    private String bundleId;
	/** The bundle hash key */
	@SerializedName("AjanlatHashKulcs")
    private String hashKey;
	/** List of offers in this bundle */
	@SerializedName("Ajanlatok")
    private List<OfferVO> offers;

	public final String getBundle() {
		return bundle;
	}

	public final String getBundleId() {
		return bundleId;
	}

	public final String getHashKey() {
		return hashKey;
	}

	public final List<OfferVO> getOffers() {
		return offers;
	}

	/**
	 * Swaps the list reference; the bundle, id and hash key stay unchanged.
	 */
	public final void setOffers(List<OfferVO> offers) {
		this.offers = offers;
	}
}
