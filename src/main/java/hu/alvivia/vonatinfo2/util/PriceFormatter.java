package hu.alvivia.vonatinfo2.util;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * Segédosztály, amely árak formázását segíti.
 * 
 */
public final class PriceFormatter
{
	/**
	 * Paraméterként kapott ár Ft formátumban.
	 * 
	 * @param price
	 *            ár
	 * @return ár Ft-ban mint String
	 */
	public static String formatPrice(int price)
	{
		Long priceL = Long.valueOf(price);
		// Round trip through Long and String gives back the same int.
		Integer priceFixInt = Integer.parseInt(priceL.toString());
		// Hungarian grouping, e.g. 12345 becomes "12 345 Ft".
		NumberFormat nf = NumberFormat.getInstance(new Locale("hu", "HU"));
		return nf.format(priceFixInt) + " Ft";
	}

	/**
	 * A szöveges formában kapott árat számmá alakítja, majd Ft megjelöléssel
	 * formázza. Null esetén 0-val számol.
	 * 
	 * @param price
	 *            ár szöveges formában
	 * @return ár Ft-ban mint String; ha nem sikerült az átalakítás, akkor "? Ft"
	 *         
	 */
	public static String parseAndFormatPrice(String price)
	{
		String ft;
		try
		{
			if (price == null)
			{
				price = "0";
			}
			
			// Parsing uses the device default locale. The fraction is truncated, and text after
			// the leading number is ignored. Null gives "0 Ft", unparseable text gives "? Ft".
			Integer priceFixInt = NumberFormat.getInstance().parse(price)
					.intValue();
			
			ft = formatPrice(priceFixInt);
		}
		catch (ParseException e)
		{
			Logger.logException("getFormattedPrice", e);

			ft = "? Ft";
		}

		return ft;
	}
}
