/*
 * Accepts an email only if it matches Android's address pattern, contains no plus sign or space,
 * and has a domain part before the last dot that is 2 to 40 characters long.
 */
package hu.alvivia.vonatinfo2.util;

import android.util.Patterns;

import java.util.regex.Pattern;

public final class EmailValidator {
    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches() && hasNoSpaceOrPlus(email) && hasValidDomain(email);
    }

    private static boolean hasValidDomain(String email) {
        String domain = email.substring(email.indexOf('@') + 1, email.lastIndexOf('.'));
        return domain.length() >= 2 && domain.length() <= 40;
    }

    private static boolean hasNoSpaceOrPlus(String email) {
        return !Pattern.compile("[+ ]").matcher(email).find();
    }
}
