/*
 * Keeps the login session in static state. login checks the user id, the token expiry and the
 * email before storing the token and recording the email; when the save-data preference is set, it
 * also saves the token through UserDao. The token is kept only as AES/CBC ciphertext under a key
 * generated on first store, and getToken decrypts it on each call, so isLoggedIn, isSessionValid
 * and refreshSession all read it there. refreshSession asks the server to extend a session that is
 * close to expiry.
 */
package hu.alvivia.vonatinfo2.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.request.LoginExtendRequest;
import hu.alvivia.vonatinfo2.b.dao.UserDao;
import hu.alvivia.vonatinfo2.gui.activity.LoginActivity;
import hu.alvivia.vonatinfo2.model.Credentials;

import java.security.SecureRandom;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.jce.provider.BouncyCastleProvider;

public final class SessionManager {
	private static byte[] secretKey;
	private static byte[] encryptedToken;
	private static IvParameterSpec ivSpec;
	public static boolean loggedInRequested;
	public static boolean keepLoggedIn;
	private static int userId;
	private static String tokenExpiry = "";
	private static String userName;

	public static void requireLogin(Context context) {
		redirectToLogin(context);
	}

  public static void setUserNameAndLogin(Context context, String email) {
    userName = email;
	  redirectToLogin(context);
  }

	private static void redirectToLogin(Context context) {
		if (VonatInfo.isAppVisible())
			context.startActivity(new Intent(context, LoginActivity.class));
	}

	/**
	 * Each failed check shows its own error message, except that an expired or missing token is
	 * reported only while the app is visible; every failure logs out and returns false.
	 */
	public static boolean login(final int id, final String token, final String expiry, final String email) {
		if (id > 0) {
			if (isTokenValid(token, expiry)) {
				if (EmailValidator.isValidEmail(email)) {
					userId = id;
					storeToken(token);
					tokenExpiry = expiry;
					VonatInfo.setSessionToken(email);
					AppPrefs.putString("MY_PREFS_NAME", LoginActivity.usernameKey, email);
					SharedPreferences prefs = VonatInfo.getAppContext().getSharedPreferences("MY_PREFS_NAME", 0);
          VonatInfo.setAutoLogin(prefs.getBoolean(LoginActivity.saveDataKey, false));
          // The token saved here is the one just stored, read back through getToken.
          if (prefs.getBoolean(LoginActivity.saveDataKey, false))
            UserDao.updateUserToken(userId, getToken(), tokenExpiry);
          else
            UserDao.updateUserToken(userId, null, null);
          return true;
				} else {
					DialogHelper.showErrorMessageRes(R.string.incorrect_email, VonatInfo.getCurrentActivity());
					logout();
				}
			} else {
				if (VonatInfo.isAppVisible()) {
					DialogHelper.showErrorMessageRes(R.string.login_again, VonatInfo.getCurrentActivity());
				}
				logout();
			}
		} else {
			DialogHelper.showErrorMessageRes(R.string.user_unknown, VonatInfo.getCurrentActivity());
			logout();
		}
		return false;
	}

	// expiry is given in epoch seconds
	private static boolean isTokenValid(final String token, final String expiry) {
		if (token != null && !token.equals("") &&
				expiry != null && !expiry.equals("")) {
			Long e = Long.parseLong(expiry);
			Calendar now = DateUtils2.newBudapestCalendar();
			now.setTimeInMillis(System.currentTimeMillis());
			// Example: an expiry of 5000 is valid at epoch second 4999 and invalid at 5000; an
			// empty or null token or expiry is invalid.
			return now.getTimeInMillis() / 1000 < e;
		}
		return false;
	}

	public static boolean isLoggedIn() {
		// Checks only that a token and an expiry are present, not whether the expiry has passed;
		// isSessionValid does that.
		return !getToken().equals("") && tokenExpiry != null && !tokenExpiry.equals("");
	}

	public static boolean isSessionValid() {
		return isTokenValid(getToken(), tokenExpiry);
	}

	// Extends the session when it expires within a day
	public static void refreshSession() {
		if (isSessionValid()) {
			Long e = Long.parseLong(tokenExpiry);
			Calendar now = DateUtils2.newBudapestCalendar();
			now.setTimeInMillis(System.currentTimeMillis());
			// Example: at second 1000000, an expiry of 1050000 is within 86400 seconds, so an
			// extension request is sent; an expiry of 1100000 is not.
			boolean n = now.getTimeInMillis() / 1000 + 86400 >= e;
			if (n) {
				Credentials c = new Credentials();
				c.setUserId(VonatInfo.getSessionToken());
				c.setLanguage(VonatInfo.getLanguage2());
				c.setToken(getToken());
				c.setUaid(DeviceIdUtil.getDeviceId());
				LoginExtendRequest request = new LoginExtendRequest(c);
				RequestManager.getInstance().execute(request, null);
			}
		}
	}

	public static void logout() {
		// The stored token is cleared for the current user id before that id is reset to -1.
		UserDao.updateUserToken(userId, null, null);
		// Storing an empty string makes getToken return "", which turns isLoggedIn false even
		// though tokenExpiry keeps its value.
		storeToken("");
		VonatInfo.setSessionToken("");
		userId = -1;
		VonatInfo.setAutoLogin(false);
		// Without a current activity, the save-data preference is left unchanged.
		if (VonatInfo.getCurrentActivity() == null) return;
		SharedPreferences.Editor prefs = VonatInfo.getCurrentActivity().getSharedPreferences("MY_PREFS_NAME", 0).edit();
		prefs.putBoolean(LoginActivity.saveDataKey, false);
		prefs.putBoolean(LoginActivity.saveDataKey, false);
		prefs.apply();
	}

	/**
	 * Called lazily by storeToken; on failure the key stays null, so encryption and decryption
	 * return null and getToken yields "".
	 */
	private static void generateKey() {
		try {
			KeyGenerator keyGen = KeyGenerator.getInstance("AES");
			SecureRandom random = new SecureRandom();
			keyGen.init(128, random);
			secretKey = keyGen.generateKey().getEncoded();
			ivSpec = new IvParameterSpec("fedcba9876543210".getBytes());
		}
		catch (Exception e) {
			Logger.logException("generateTokenKey", e);
			secretKey = null;
		}
	}

	private static byte[] encryptToken(final String token) {
		byte[] encrypted = null;
		if (secretKey != null) {
			try {
				SecretKeySpec skeyspec = new SecretKeySpec(secretKey, "AES");
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", new BouncyCastleProvider());
				cipher.init(Cipher.ENCRYPT_MODE, skeyspec, ivSpec);
				encrypted = cipher.doFinal(token.getBytes("UTF-8"));
			} catch (Exception e) {
				Logger.logException("encrypt", e);
			}
		}
		return encrypted;
	}

	private static byte[] decryptToken(final byte[] token) {
		byte[] decrypted = null;
		if (secretKey != null) {
			try {
				SecretKeySpec skeyspec = new SecretKeySpec(secretKey, "AES");
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", new BouncyCastleProvider());
				cipher.init(Cipher.DECRYPT_MODE, skeyspec, ivSpec);
				decrypted = cipher.doFinal(token);
			} catch (Exception e) {
				Logger.logException("decrypt", e);
			}
		}
		return decrypted;
	}

	/**
	 * The key and the ciphertext are static fields only, so they last only as long as the process.
	 */
	private static void storeToken(final String token) {
		if (secretKey == null)
			generateKey();
		encryptedToken = encryptToken(token);
	}

	public static String getToken() {
		try {
			byte[] returned = decryptToken(encryptedToken);
			// Before any token is stored there is no key, so this returns an empty string rather
			// than null.
			if (returned != null) {
				return new String(returned);
			} else {
				return "";
			}
		} catch (Exception e) {
			Logger.logException("getToken", e);
			return "";
		}
	}

	public static boolean hasValidSession() {
		return isSessionValid();
	}

	public static int getUserId() {
		return userId;
	}

	public static String getUserName() {
		return userName;
	}

	public static void setUserName(String userName) {
		SessionManager.userName = userName;
	}
}
