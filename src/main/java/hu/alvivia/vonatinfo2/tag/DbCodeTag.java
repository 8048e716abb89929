package hu.alvivia.vonatinfo2.tag;

/**
 * An interface for tags whose value can be read and set as a database code.
 */
public interface DbCodeTag {
	/** Resets the tag */
    void reset();

    /** @return the value of the tag as a database code */
    String getTagAsDbCode();

    /** Sets the value of the tag from the given database code.
     * @param value given initializing value */
    void setValue(String value);
}
