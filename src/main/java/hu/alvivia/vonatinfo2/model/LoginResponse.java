package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;
import hu.alvivia.vonatinfo2.callback.ListProvider;
import hu.alvivia.vonatinfo2.e.model.TextNotice;
import java.util.List;

/**
 * Contains the data of a login response
 */
public class LoginResponse implements ListProvider {
	@SerializedName("Token")
    private String token;
	@SerializedName("ErvenyessegVege")
    private String expiry;
	/** Indicates whether the password has to be changed */
	@SerializedName("JelszoModositas")
    private boolean passwordChange;
	/** List of notifications */
	@SerializedName("Uzenetek")
	private List<TextNotice> messages;

	/**
	 * A primitive boolean, so it is false when JelszoModositas is absent.
	 */
	public boolean isPasswordChange() {
		return passwordChange;
	}

	public String getExpiry() {
		return expiry;
	}

	public String getToken() {
		return token;
	}

	@Override
	public List<TextNotice> getItems() {
		return messages;
	}

	/** @return true if both the token and its expiry are present */
	public boolean isValid() {
		// Both values must be non-null and non-empty; "" in either one makes the login invalid.
		// passwordChange and messages are not considered.
		return getToken() != null && !getToken().equals("")
            && getExpiry() != null && !getExpiry().equals("");
	}
}
