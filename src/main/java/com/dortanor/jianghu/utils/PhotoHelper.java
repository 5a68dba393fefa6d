/*
 * Keeps the activity it was given for photo work; getInstance builds a new helper on every call,
 * so no two activities share one.
 */
package com.dortanor.jianghu.utils;

import android.app.Activity;

/**
 * Holds the activity that takes or picks photos; the photo work itself is done by PhotoUtils.
 */
public class PhotoHelper {
    private final Activity activity;

    private PhotoHelper(Activity activity) {
        this.activity = activity;
    }

    public static PhotoHelper getInstance(Activity activity) {
        return new PhotoHelper(activity);
    }
}
