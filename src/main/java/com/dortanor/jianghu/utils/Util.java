/*
 * Helpers shared by screens: saving the signed-in user's fields to the "user" preference file,
 * showing a one-button dialog, downloading a bitmap over HTTP, and writing a bitmap to a PNG file.
 */
package com.dortanor.jianghu.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.dortanor.jianghu.entity.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Util {
    private static final String TAG = "Util";

    /**
     * Keeps the signed-in user's id, the server's code and the phone number in the "user"
     * preference file, where UserSharedPreference.getParams finds them.
     */
    public static void saveDataToLocal(Context context, User user) {
        // The numeric id is stored as text, and the user's time stamp is stored under "code", the
        // value that postCode takes as its code.
        UserSharedPreference.get(context).edit()
                .putString("userid", String.valueOf(user.getUserid()))
                .putString("code", user.getTimeStamp())
                .putString("mobphone", user.getPhoneNum())
                .apply();
    }

    public static void showResultDialog(Context context, String message, String title) {
        // A null listener on the confirm button leaves it only to dismiss the dialog.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("确定", null).show();
    }

    /** Blocking download and decode; call it off the UI thread. Null on a blank URL or any failure. */
    public static Bitmap getbitmap(String url) {
        // TextUtils.isEmpty catches null and "", and the trim test catches blank input such as "
        // ".
        if (TextUtils.isEmpty(url) || url.trim().isEmpty())
            return null;
        HttpURLConnection conn = null;
        try {
            // A URL whose connection is not HTTP fails this cast, and like a malformed URL or a
            // timeout it ends in the catch below with null.
            conn = (HttpURLConnection) new URL(url.trim()).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            try {
                // decodeStream gives null for data that is not an image, and the caller cannot
                // tell that apart from a failure.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "getbitmap failed: " + url, e);
            return null;
        } finally {
            // Runs on success and failure alike, after the stream has been closed.
            if (conn != null)
                conn.disconnect();
        }
    }

    /** Writes the bitmap as PNG to dir/name and returns the file's path. */
    public static String saveMyBitmap(Bitmap bitmap, String dir, String name) throws IOException {
        // Checked before the file is opened, so a null bitmap creates no file.
        if (bitmap == null)
            throw new IOException("no bitmap to save as " + name);
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality of 100 does not change the output.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out))
                throw new IOException("could not encode " + name);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }
}
