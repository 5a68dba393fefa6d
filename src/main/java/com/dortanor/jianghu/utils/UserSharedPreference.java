/*
 * Reads and writes the private "user" preference file. Util.saveDataToLocal writes the login
 * fields through get, and screens read them back with getParams or keep the first-run flag as a
 * boolean.
 */
package com.dortanor.jianghu.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The "user" preference file: userid, code and mobphone of the signed-in user (written by
 * Util.saveDataToLocal) and the first-run flag.
 */
public class UserSharedPreference {
    static final String NAME = "user";

    static SharedPreferences get(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** Returns null when the key is absent. */
    public static String getParams(String key, Context context) {
        return get(context).getString(key, null);
    }

    /** Defaults to true, so the first-run guide shows until the flag is saved false. */
    public static boolean getBooleanValue(Context context, String key) {
        return get(context).getBoolean(key, true);
    }

    /**
     * apply changes the in-memory value at once and writes the file in the background, so a read
     * right after this call already sees the new flag.
     */
    public static void saveBooleanValue(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }
}
