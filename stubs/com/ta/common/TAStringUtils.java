// Stand-in for the ThinkAndroid string helpers (com.ta): blank, mobile-number and length checks.
package com.ta.common;

public class TAStringUtils {

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    // A mainland China mobile number: 11 digits, 1 then 3-9.
    public static boolean isPhoneNumberValid(String text) {
        return text != null && text.matches("1[3-9]\\d{9}");
    }

    // True when the text is shorter than len (LoginActivity treats true as a password error).
    public static boolean isLenghtStrLentht(String text, int len) {
        return text == null || text.length() < len;
    }
}
