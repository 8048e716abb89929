package hu.alvivia.vonatinfo2.util;

import hu.alvivia.vonatinfo2.gui.activity.RouteResultActivity;

/**
 * Az útvonal-eredmény képernyőhöz tartozó kulcsokat és összehasonlító
 * segédfüggvényeket tartalmazó osztály.
 */
public final class RouteResultKeys
{
	/**
	 * Keys carry the activity name as suffix, e.g. "dateRouteResultActivity", so identical base
	 * names from other screens do not collide.
	 */
	private static final String activitySimpleName = RouteResultActivity.class
			.getSimpleName();
	public static final String listOfOpenItemKey = "ListOfOpenItem"
			+ activitySimpleName;
	public static final String firstVisibleItemIndexKey = "firstVisibleItemIndex"
			+ activitySimpleName;
	public static final String routingVOKey = "routingVO"
			+ activitySimpleName;
	public static final String fromToStationsKey = "fromToStations"
			+ activitySimpleName;
	public static final String toFromStationsKey = "toFromStations"
			+ activitySimpleName;
	public static final String dateKey = "date"
			+ activitySimpleName;
	public static final String routeKey = "route"
			+ activitySimpleName;
	public static final String routeReturnKey = "routeReturn"
			+ activitySimpleName;
	
	public static final String routeModeKey = "routeMode"
			+ activitySimpleName;
	
	/**
	 * A paraméterként kapott két karaktersorozatot összehasonlítja.
	 * 
	 * @param v1
	 *            elso karaktersorozat
	 * @param v2
	 *            masodik karaktersorozat
	 * @return negatív, nulla vagy pozitív érték; a null a legkisebb, a
	 *         rövidebb szöveg kisebb a hosszabbnál
	 */
	public static int compareNullableStrings(String v1, String v2)
	{
		if (v1 == null && v2 == null)
		{
			return 0;
		}
		else if (v2 == null)
		{
			return 1;
		}
		else if (v1 != null && v1.length() > v2.length())
		{
			return 1;
		}
		else if (v1 == null || v1.length() < v2.length())
		{
			return -1;
		}
		else
		{
			return String.valueOf(v1).compareTo(v2);
		}
	}
	
	/**
	 * Null sorts before any value; two nulls are equal.
	 */
	public static int compareNullableLongs(Long v1, Long v2)
	{
		if (v1 == null && v2 == null)
		{
			return 0;
		}
		else if (v2 == null)
		{
			return 1;
		}
		else if (v1 == null)
		{
			return -1;
		}
		else
		{
			return v1.compareTo(v2);
		}
	}

	/** The time of the journey, shown after the date. */
	public static final String timeKey = "time"
			+ activitySimpleName;


	/**
	 * The route search of the local (Helyi) offers as JSON, handed from the Hungary pass screen to
	 * HelyiRouteResultActivity without an Intent extra.
	 */
	public static String localRoutingVo;
}
