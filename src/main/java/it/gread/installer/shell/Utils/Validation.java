package it.gread.installer.shell.Utils;

import android.graphics.Color;
import android.util.Patterns;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * Checks of the form fields. Every check treats null as invalid.
 */
public class Validation {

    // 3 letters + digits, or 2 letters + digits + an optional letter (the form Signup's VAT
    // field lets through).
    private static final Pattern PIVA = Pattern.compile("^([A-Za-z]{3}[0-9]+|[A-Za-z]{2}[0-9]+[A-Za-z]?)$");
    // An optional leading +, then digits with optional spaces, dots, dashes or slashes.
    private static final Pattern PHONE = Pattern.compile("^\\+?[0-9][0-9 ./-]*$");
    private static final int PWD_MIN_LENGTH = 8;

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * At least 8 characters, with at least one letter and one digit.
     */
    public static boolean isValidPassword(String pwd) {
        if (pwd == null || pwd.length() < PWD_MIN_LENGTH)
            return false;
        boolean letter = false, digit = false;
        for (int i = 0; i < pwd.length(); i++) {
            char c = pwd.charAt(i);
            if (Character.isLetter(c)) letter = true;
            else if (Character.isDigit(c)) digit = true;
        }
        return letter && digit;
    }

    // E-mail addresses are compared without case and surrounding blanks.
    public static boolean isSameEmail(String email1, String email2) {
        return email1 != null && email2 != null && email1.trim().equalsIgnoreCase(email2.trim());
    }

    /**
     * A valid VAT number always starts with at least two letters (the country prefix).
     */
    public static boolean isValidPiva(String piva) {
        return piva != null && PIVA.matcher(piva).matches();
    }

    public static boolean isValidCap(String cap) {
        return notEmpty(cap);
    }

    public static boolean isValidRSocial(String rSocial) {
        return notEmpty(rSocial);
    }

    public static boolean isValidName(String name) {
        return notEmpty(name);
    }

    public static boolean isValidSurname(String surname) {
        return notEmpty(surname);
    }

    /**
     * 6 to 15 digits, see PHONE for the characters allowed between them.
     */
    public static boolean isValidPhone(String phone) {
        if (phone == null || !PHONE.matcher(phone.trim()).matches())
            return false;
        int digits = 0;
        for (int i = 0; i < phone.length(); i++) {
            if (Character.isDigit(phone.charAt(i))) digits++;
        }
        return digits >= 6 && digits <= 15;
    }

    /**
     * Shows the error on the spinner's selected row, in red, as the signup form does.
     */
    public static void setSpinnerError(Spinner spinner, String error) {
        View selected = spinner.getSelectedView();
        if (selected instanceof TextView) {
            TextView errorText = (TextView) selected;
            errorText.setError("");
            errorText.setTextColor(Color.RED);
            errorText.setText(error);
        }
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.trim().isEmpty();
    }
}
