/*
 * Scales a bitmap to a target width with filtering, keeping its aspect ratio.
 */
package com.dortanor.jianghu.utils;

import android.graphics.Bitmap;

public class BitmapUtils {

    /** Scales the bitmap to newWidth px, keeping its aspect ratio; null gives null. */
    public static Bitmap fitBitmap(Bitmap src, int newWidth) {
        if (src == null)
            return null;
        // E.g. 400 by 300 scaled to width 200 gives height 150; the max keeps a very flat image at
        // least 1 px high.
        int newHeight = Math.max(1, Math.round((float) src.getHeight() * newWidth / src.getWidth()));
        return Bitmap.createScaledBitmap(src, newWidth, newHeight, true);
    }
}
