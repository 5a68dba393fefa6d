// Stand-in for the ThinkAndroid ID card check (com.ta): mainland resident ID numbers, 15 or 18 characters.
package com.ta.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CheckIDFormat {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CHARS = "10X98765432";

    // A birth date that is no real date throws ParseException from the non-lenient format.
    public boolean IDCardValidate(String id) throws ParseException {
        if (id == null) {
            return false;
        }
        boolean old = id.matches("\\d{15}");
        if (!old && !id.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        Date birth = format.parse(old ? "19" + id.substring(6, 12) : id.substring(6, 14));
        if (birth.after(new Date())) {
            return false;
        }
        if (old) {
            return true;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CHARS.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }
}
