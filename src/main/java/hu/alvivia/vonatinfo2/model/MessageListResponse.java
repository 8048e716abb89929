/*
 * Gson-filled response holding two lists: alert messages, and notices exposed through
 * ListProvider's getItems. Either list stays null when its key is missing from the JSON.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;
import hu.alvivia.vonatinfo2.callback.ListProvider;
import hu.alvivia.vonatinfo2.e.model.TextNotice;
import java.util.List;

/**
 * Contains the data of a message list
 */
public class MessageListResponse implements ListProvider {
	@SerializedName("JeUzenetek")
    private List<MessageItem> alertMessages;
	/**
	 * Public, so it can be read or replaced directly as well as through getItems.
	 */
	@SerializedName("Uzenetek")
	public List<TextNotice> messages;

	public List<MessageItem> getAlertMessages() {
		return alertMessages;
	}

	@Override
	public List<TextNotice> getItems() {
		return messages;
	}
}
