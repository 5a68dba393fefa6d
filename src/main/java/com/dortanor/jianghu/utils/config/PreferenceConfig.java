/*
 * Writes strings to the private "config" preference file; each getPreferenceConfig call builds a
 * new wrapper, and all of them reach the same file.
 */
package com.dortanor.jianghu.utils.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's "config" preference file (separate from the "user" file).
 */
public class PreferenceConfig {
    private final SharedPreferences preferences;

    private PreferenceConfig(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static PreferenceConfig getPreferenceConfig(Context context) {
        return new PreferenceConfig(context);
    }

    public void setString(String key, String value) {
        // apply stores the value in memory at once and writes it to disk in the background.
        preferences.edit().putString(key, value).apply();
    }
}
