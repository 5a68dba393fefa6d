/*
 * Rounds a double to a whole number with DecimalFormat, returned as text or as an int.
 */
package com.dortanor.jianghu.utils;

import java.text.DecimalFormat;

public class NumberUtils {

    public static String doubleFormat(double d) {
        // DecimalFormat rounds half-even, so 2.5 gives "2" and 3.5 gives "4".
        DecimalFormat df = new DecimalFormat("######0");
        return df.format(d);
    }

    public static int doubleFormatToInt(double d) {
        DecimalFormat df = new DecimalFormat("######0");
        return Integer.parseInt(df.format(d));
    }
}
