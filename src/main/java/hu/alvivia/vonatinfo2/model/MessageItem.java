package hu.alvivia.vonatinfo2.model;

import android.content.ContentValues;
import com.google.gson.annotations.SerializedName;

/**
 * Contains the data of a message
 */
public final class MessageItem {
	/** The title of the message */
	@SerializedName("UzenetCim")
    protected String title;
	/** The content of the message */
	@SerializedName("UzenetSzoveg")
    protected String text;

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getText() {
		return text;
	}

	public final void setText(String text) {
		this.text = text;
	}

    /**
     * text is stored under the "message" column, not "text"; keep this in step with the table's
     * column names.
     */
    public final ContentValues toContentValues() {
        final ContentValues cv = new ContentValues();
        cv.put("title", title);
        cv.put("message", text);

        return cv;
    }
}
