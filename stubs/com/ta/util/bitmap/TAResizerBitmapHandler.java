// Stand-in for the ThinkAndroid bitmap resizer (com.ta): decodes an image file down-sampled towards a size.
package com.ta.util.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class TAResizerBitmapHandler {

    // Null when the file can't be read or decoded.
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        if (path == null || !new File(path).canRead()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
