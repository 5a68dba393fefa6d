/*
 * Reads the display width in pixels from the context's current resources, so the value follows the
 * current orientation.
 */
package com.dortanor.jianghu.utils;

import android.content.Context;

public class ScreenUtil {

    /** The screen width in px. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
