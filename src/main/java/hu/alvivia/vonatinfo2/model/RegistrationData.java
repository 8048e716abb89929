/*
 * User registration and login data that Gson maps to JSON and that toContentValues writes to a
 * local row. isValid chains a token expiry check, two checks in InfoTermsChecker and a
 * SessionManager.login call, in that order, and stops at the first that fails. The fields
 * lastActive, tokenValidity and accepted lack @SerializedName, so Gson uses their field names as
 * keys.
 */
package hu.alvivia.vonatinfo2.model;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

import hu.alvivia.vonatinfo2.util.DateUtils2;
import hu.alvivia.vonatinfo2.util.InfoTermsChecker;
import hu.alvivia.vonatinfo2.util.SessionManager;

public final class RegistrationData {
    @SerializedName("EmailCim")
    private String email;

    @SerializedName("VezetekNev")
    private String lastName;

    @SerializedName("KeresztNev")
    private String firstName;

    @SerializedName("RegiJelszo")
    private String oldPassword;

    @SerializedName("Jelszo")
    private String password;

    @SerializedName("FelhasznaloId")
    private Integer userId;

    @SerializedName("Token")
    private String token;

    /**
     * Held as a string, although isValid parses it as an int before logging in.
     */
    @SerializedName("RegAzonosito")
    private String registrationId;
    private int lastActive;
    private String tokenValidity;
    private boolean accepted;

    /**
     * The names cross over: userId goes to column "id" and registrationId to column "user_id". The
     * password fields and the token validity are not written.
     */
    public final ContentValues toContentValues() {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("id", userId);
        contentvalues.put("email_adress", email);
        contentvalues.put("last_name", lastName);
        contentvalues.put("first_name", firstName);
        contentvalues.put("token", token);
        contentvalues.put("user_id", registrationId);
        return contentvalues;
    }

    @Override
    public final String toString() {
        return (new StringBuilder()).append("RegistrationRequestRegAdatVO [").append("emailCim").append("=").append(getEmail()).append(", ").append("vezetekNev").append("=").append(getLastName()).append(", ").append("keresztNev").append("=").append(getFirstName()).append(", ").append("regiJelszo").append("=").append(getOldPassword()).append(", ").append("lastActive").append("=").append(getLastActive()).append(",").append("tokenValidity").append("=").append(getTokenValidity()).append(", ").append("id").append("=").append(userId).append(", ").append("regAzonosito").append("=").append(registrationId).append("]").toString();
    }

    // The validity is compared against the current time in epoch seconds.
    private static boolean isNotExpired(String s, String s1) {
        // Returns false when either the token or the validity is null or empty, so a missing value
        // counts as expired.
        boolean flag1;
        boolean flag = false;
        flag1 = flag;
        if (s != null) {
            flag1 = flag;
            if (!s.equals("")) {
                flag1 = flag;
                if (s1 != null) {
                    flag1 = flag;
                    if (!s1.equals("")) {
                        // Validity text that is not a number throws NumberFormatException here.
                        // Example: with the clock at 5000 s, validity "5001" yields true and
                        // "5000" yields false, because the comparison is strict.
                        long lng = Long.parseLong(s1);
                        Calendar calendar = DateUtils2.newBudapestCalendar();
                        // The calendar is set to the current instant, so getTimeInMillis returns
                        // the same millis whatever its time zone. Dividing by 1000 drops the
                        // fraction, so 5000999 ms becomes 5000 s.
                        calendar.setTimeInMillis(System.currentTimeMillis());
                        return calendar.getTimeInMillis() / 1000L < lng;
                    }
                }
            }
        }
        return flag1;
    }

    /**
     * The order matters: login runs only after the token is unexpired and both terms checks pass,
     * so no login is attempted with an expired token. registrationId must hold a decimal int;
     * otherwise Integer.parseInt throws NumberFormatException, and a null registrationId throws as
     * well.
     */
    public final boolean isValid() {
        return isNotExpired(token, tokenValidity) && !InfoTermsChecker.needsTermsAcceptance() && !InfoTermsChecker.hasPrivacyPolicyChanged() && SessionManager.login(Integer.parseInt(registrationId), token, tokenValidity, email);
    }

    public final String getTokenValidity() {
        return tokenValidity;
    }

    public final void setTokenValidity(String tokenValidity) {
        this.tokenValidity = tokenValidity;
    }

    /**
     * Private and read only by toString.
     */
    private int getLastActive() {
        return lastActive;
    }

    public final void setLastActive(int i) {
        lastActive = i;
    }

    public final String getEmail() {
        return email;
    }

    /**
     * Returns the same field as getEmail.
     */
    public final String getEmailAddress() {
        return email;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final String getLastName() {
        return lastName;
    }

    public final void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public final String getFirstName() {
        return firstName;
    }

    public final void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    private String getOldPassword() {
        return oldPassword;
    }

    public final void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public final String getPassword() {
        return password;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final Integer getUserId() {
        return userId;
    }

    public final void setUserId(Integer userId) {
        this.userId = userId;
    }

    public final String getToken() {
        return token;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    public final String getRegistrationId() {
        return registrationId;
    }

    public final void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public final boolean isAccepted() {
        return accepted;
    }

    public final void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }
}
