/*
 * Routes diagnostics: logException condenses a throwable to its description plus the app's own
 * stack frames and writes that to the debug log and to Crashlytics, while logDebug and logUrls
 * write to logcat only when VonatInfo.debugMode is set.
 */
package hu.alvivia.vonatinfo2.util;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import hu.alvivia.vonatinfo2.VonatInfo;

public final class Logger {
	public static void logException(String method, Throwable e) {
		String message = "EXCEPTION - " + method;
		String stack = e.toString();
		StackTraceElement[] stackTrace = e.getStackTrace();
		// only the app's own frames are appended
		for (int i = 0, k = stackTrace.length; i < k; i++) {
      StackTraceElement stackTraceElement = stackTrace[i];
      if (stackTraceElement.toString().contains("hu.alvivia.vonatinfo")) {
				stack += "\r\n" + stackTraceElement.toString();
			}
		}
		logDebug(message, stack);
		Crashlytics.log(message + " - " + stack);
		// The reported exception is built from the message alone, so it carries none of the
		// original stack.
		Crashlytics.logException(new Exception(message));
	}

	public static void logDebug(final String title, final String message) {
		if (!VonatInfo.debugMode)
		  return;
		logLong("------" + title + "------ "+ message);
	}

	// Logcat truncates long lines, so the message is written in 1000 character chunks
	private static void logLong(final String message) {
		// Example: 2500 characters give chunks 0–1000, 1000–2000 and 2000–2500; a length that is
		// an exact multiple of 1000 ends with an empty chunk.
		for (int i = 0; i <= (message.length() / 1000); i += 1)
			Log.d("Debug", message.substring(i * 1000, (i + 1) * 1000 > message.length() ? message.length() : (i + 1) * 1000));
	}

	public static void logUrls() {
		logDebug("BASE_URL", VonatInfo.serverUrl);
		logDebug("BASE_SEC", VonatInfo.secureUrl);
		logDebug("BASE_URL_CHAT", VonatInfo.chatUrl);
	}
}
