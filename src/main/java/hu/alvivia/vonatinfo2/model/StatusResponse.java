/*
 * Parsed status reply whose getters replace missing values with defaults; its messages serve the
 * ListProvider contract.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;
import hu.alvivia.vonatinfo2.callback.ListProvider;
import hu.alvivia.vonatinfo2.e.model.TextNotice;
import java.util.List;

public class StatusResponse implements ListProvider {

	@SerializedName("Statusz")
	private String status;

	@SerializedName("Valasz")
	private Boolean valid;

	@SerializedName("Uzenetek")
	private List<TextNotice> messages;

	public String getStatus() {
		// A missing "Statusz" key leaves the field null, so this returns "" and callers can
		// compare it without a null check.
		return status != null ? status : "";
	}

	/**
	 * A reply without "Valasz", or with null there, reads as false; only an explicit true returns
	 * true.
	 */
	public boolean getValid() {
		return valid != null ? valid : false;
	}


	@Override
	public List<TextNotice> getItems() {
		return messages;
	}
}
