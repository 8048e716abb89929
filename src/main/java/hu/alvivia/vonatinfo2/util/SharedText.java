/*
 * Holds one text value in a public static field any code can set and read.
 */
package hu.alvivia.vonatinfo2.util;

public final class SharedText
{
	public static String text;
	
}
