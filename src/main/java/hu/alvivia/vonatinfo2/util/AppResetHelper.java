/*
 * Wipes stored user data in separate steps and builds an HTML summary of system values. The wipes
 * cover favourites and route data, the preference files (keeping the language settings) and the
 * passenger and search tables, and callers choose which steps to run. The summary reads each value
 * from PrefsStore and turns two day counts into calendar dates printed for the Budapest time zone.
 */
package hu.alvivia.vonatinfo2.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.Spanned;

import hu.alvivia.vonatinfo2.b.dao.DiscountDao;
import hu.alvivia.vonatinfo2.b.dao.PassengerCardTable;
import hu.alvivia.vonatinfo2.b.dao.PassengerDao;
import hu.alvivia.vonatinfo2.b.dao.PassengerStore;
import hu.alvivia.vonatinfo2.b.dao.RoutePropertyDao;
import hu.alvivia.vonatinfo2.b.dao.SimpleSearchDao;
import hu.alvivia.vonatinfo2.b.dao.StationQueries;
import hu.alvivia.vonatinfo2.b.dao.TrainDao;
import hu.alvivia.vonatinfo2.b.dao.UserSettingsDao;
import hu.alvivia.vonatinfo2.gui.activity.MapActivity;
import hu.alvivia.vonatinfo2.gui.detail.RouteSearchLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Adattárak és beállítások törlését, valamint a rendszerinformációk
 * összeállítását végző segédosztály.
 * 
 */
public final class AppResetHelper
{
	/**
	 * Removes favourite discounts, stations and trains plus the stored route properties;
	 * preferences and passenger tables are left alone.
	 */
	public static void resetCaches()
	{
		DiscountDao.removeDiscountsFromFavourites();

		RoutePropertyDao.clearRouteProperties();
		StationQueries.removeFavourites();
		TrainDao.clearFavorites();
	}
	
	/**
	 * Törli a beállításokat, a nyelvi beállítások megtartásával.
	 *
	 */
	public static void clearPreferencesAndReset(Context ctx)
	{		
		SharedPreferences preferences = ctx.getSharedPreferences(
				AppPrefs.prefFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		
		// The language values are read before clear() so they can be written back; putting a null
		// string removes the key, so a key that was missing stays missing.
		String languages = preferences.getString(
				AppPrefs.languagesKey, null);
		
		String selectedLanguage = preferences.getString(
			AppPrefs.selLangCodeKey, null);
		
		String systemLanguage = preferences.getString(
				AppPrefs.selLangNameKey, null);

		// An editor applies clear() before its puts whatever the call order, so the values put
		// back below survive.
		editor.clear();
		
		editor.putString(AppPrefs.languagesKey, languages);
		editor.putString(AppPrefs.selLangCodeKey, selectedLanguage);
		editor.putString(AppPrefs.selLangNameKey, systemLanguage);
		editor.putBoolean(AppPrefs.askBeforeExitKey, true);
		// apply() writes in the background, while the map and route files below use commit() and
		// are written before the method goes on.
		editor.apply();
		
		SharedPreferences mapSharedPref = ctx
				.getSharedPreferences(MapActivity.PREF_NAME,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mapSharedPref.edit();
		mEditor.clear();
		mEditor.commit();
		
		SharedPreferences routeSharedPref = ctx.getSharedPreferences(
				RouteSearchLayout.sharedPrefName, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor rEditor = routeSharedPref.edit();
		rEditor.clear();
		rEditor.commit();
		
		AppPrefs.clearLastSearchValues(ctx);
		AppPrefs.clearStationSchedule();			
	}
	
	/**
	 * Empties the simple search, passenger, passenger card and user settings tables; favourites
	 * and preferences are not touched.
	 */
	public static void clearRepositories()
	{
		SimpleSearchDao.clearSimpleSearch();
		PassengerStore.clearTable2();
		PassengerCardTable.clearPassengerCards();
		PassengerDao.clearTable3();
		
		UserSettingsDao.clearTable();
	}
	
	/**
	 * Each line is a label with its value in bold ending in a line break, and Html.fromHtml turns
	 * the tags into styled spans.
	 */
	public static Spanned getSystemInfoHtml()
	{		
		// calTemp is the device-default calendar reused by both date blocks; cal supplies the
		// Budapest month and day.
		Calendar calTemp = Calendar.getInstance();
		GregorianCalendar cal = DateUtils2.newBudapestCalendar();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd.", Locale.getDefault());

		formatter.setTimeZone(TimeZone.getTimeZone("Europe/Budapest"));
		StringBuilder result = new StringBuilder();

		result.append("Verzió: <b>")
		.append(PrefsStore.getValueMarked("KERETRENDSZER_VERZIO", true))
		.append("</b><br>");
		result.append("Környezet: <b>")
		.append(PrefsStore.getValueMarked("KERETRENDSZER_KORNYEZET", true))
		.append("</b><br>");
		result.append("Build: <b>")
		.append(PrefsStore.getValueMarked("BUILD_TIMESTAMP", true))
		.append("</b><br>");
		result.append("SVN: <b>")
		.append(PrefsStore.getValueMarked("SVN_REVISION_NUMBER", true))
		.append("</b><br>");
		result.append("Menetrend verzió: <b>")
		.append(PrefsStore.getValueMarked("MENETRENDI_GRAF_VERZIO", true))
		.append("</b><br>");
		result.append("Menetrend: <b>")
		.append(PrefsStore.getValueMarked("MENETRENDI_BETOLTES_TIMESTAMP", true))
		.append(".</b><br>");
		result.append("M2: <b>")
		.append(PrefsStore.getValueMarked("M2_BETOLTES_TIMESTAMP", true))
		.append(".</b><br>");
		result.append("Ajánlatok intervalluma: <b>")
		.append(PrefsStore.getValueMarked(
				"utazastorzs.menetrendikereses.idoIntervallumHosszaOraban", true))
		.append(" óra</b><br>");
		result.append("Ajánlatok max. száma: <b>")
		.append(PrefsStore.getValueMarked(
				"utazastorzs.menetrendikereses.intervallumLekeresekMaxSzamaKliensen", true))
		.append(" db</b><br>");

		try
		{			
			// The year comes from calTemp, and adding the day count lets the lenient calendar roll
			// over, so day 28 plus 30 lands in a later month; a missing or non-numeric count makes
			// parseInt throw.
			calTemp.set(calTemp.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH) + Integer.parseInt(PrefsStore
							.getValue("BELFOLDI_MAX_ELOVETEL_ODA_NEM_BERLET")));

			result.append("Keresés (elővétel): <b>")
			.append(PrefsStore.getValueMarked("BELFOLDI_MAX_ELOVETEL_ODA_NEM_BERLET",
					true)).append(" nap (").append(formatter.format(calTemp.getTime()))
					.append(")</b><br>");
		}
		catch (Exception e)
		{
			// The row is still written with 'ismeretlen', so each search row appears whether or
			// not its count parses.
			Logger.logException("getKeretRendszerInfo.ODA_NEM_BERLET", e);

			result.append("Keresés (elővétel): <b>")
			.append("ismeretlen").append("</b><br>");
		}

		// Here the count is subtracted: day 3 minus 5 gives day -2, which the lenient calendar
		// turns into a day of the previous month.
		try
		{
			// Year, month and day are taken from the Budapest calendar, not from the date shifted
			// by the block above.
			calTemp.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH) - Integer.parseInt(PrefsStore
							.getValue("BELFOLDI_MAX_ELOVETEL_VISSZA_NEM_BERLET")));

			result.append("Keresés (legkorábbi): <b>")
					.append(PrefsStore.getValueMarked(
							"BELFOLDI_MAX_ELOVETEL_VISSZA_NEM_BERLET", true))
					.append(" nap (")
					.append(formatter.format(calTemp.getTime()))
					.append(")</b>");
		}
		catch (Exception e)
		{
			Logger.logException("getKeretRendszerInfo.VISSZA_NEM_BERLET", e);
			result.append("Keresés (legkorábbi): <b>").append("ismeretlen")
					.append("</b>");
		}

		return Html.fromHtml(result.toString());
	}
}
