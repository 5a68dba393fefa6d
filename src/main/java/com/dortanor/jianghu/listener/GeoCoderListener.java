/*
 * Implements the Baidu map geocode callbacks by only logging. The forward result is logged whole
 * and the reverse result as its location, with a null result logged as null instead of
 * dereferenced.
 */
package com.dortanor.jianghu.listener;

import android.content.Context;
import android.util.Log;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

/**
 * Receives the map screens' geocode results. The screens keep their own markers and info
 * windows, so the results are only logged.
 */
public class GeoCoderListener implements OnGetGeoCoderResultListener {
    private static final String TAG = "GeoCoderListener";

    public GeoCoderListener(BaiduMap baiduMap, Context context) {
        // The map and the screen are not needed for logging.
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        // String concatenation turns a null result into the text null, so this line never throws
        // on it.
        Log.i(TAG, "geocode result: " + result);
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        Log.i(TAG, "reverse geocode result: " + (result == null ? null : result.getLocation()));
    }
}
