/*
 * Holds two strings that start empty rather than null.
 */
package hu.alvivia.vonatinfo2.model;

public final class StringPair {
	public String primary = "";
	public String secondary = "";
}
