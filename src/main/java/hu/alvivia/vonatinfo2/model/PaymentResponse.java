/*
 * Result of a payment call as parsed by Gson: the transaction and external ids, a callback URL and
 * the server's message list. The messages are exposed through the ListProvider contract via
 * getItems, so code that handles any ListProvider can read them.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;
import hu.alvivia.vonatinfo2.callback.ListProvider;
import hu.alvivia.vonatinfo2.e.model.TextNotice;
import java.util.List;

public class PaymentResponse implements ListProvider {

	@SerializedName("TranzakcioAzonosito")
	private String transactionId;

	@SerializedName("KulsoEgyediAzonosito")
	private String externalId;

	@SerializedName("Uzenetek")
	private List<TextNotice> messages;

	@SerializedName("CallbackURL")
	private String callbackUrl;

	public String getCallbackUrl() {
		return callbackUrl;
	}

	public void setCallbackUrl(final String s) {
		this.callbackUrl = s;
	}

	@Override
	public List<TextNotice> getItems() {
		return messages;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public String getExternalId() {
		return externalId;
	}
}
