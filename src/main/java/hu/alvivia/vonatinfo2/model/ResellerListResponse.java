/*
 * Parsed list of resellers as PartnerLink entries plus server messages; getItems returns the
 * messages for the ListProvider contract.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;
import hu.alvivia.vonatinfo2.callback.ListProvider;
import hu.alvivia.vonatinfo2.e.model.TextNotice;
import java.util.List;

public class ResellerListResponse implements ListProvider {

	@SerializedName("ViszontEladok")
	private List<PartnerLink> resellers;

	/**
	 * Public field, so it can also be read or replaced directly, bypassing getItems.
	 */
	@SerializedName("Uzenetek")
	public List<TextNotice> messages;

	public List<PartnerLink> getResellers() {
		return resellers;
	}

	public void setResellers(final List<PartnerLink> resellers) {
		this.resellers = resellers;
	}

	@Override
	public List<TextNotice> getItems() {
		return messages;
	}
}
