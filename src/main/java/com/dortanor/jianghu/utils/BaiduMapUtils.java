/*
 * Adjusts a Baidu MapView's built-in controls: hideZoomButton hides any ZoomControls among the
 * map's direct children, and hideBaiduLogo changes nothing.
 */
package com.dortanor.jianghu.utils;

import android.view.View;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.MapView;

public class BaiduMapUtils {

    /** Hides the map's zoom buttons (its ZoomControls children). */
    public static void hideZoomButton(MapView mapView) {
        // Direct children only, so a control nested deeper is not found.
        for (int i = 0; i < mapView.getChildCount(); i++) {
            View child = mapView.getChildAt(i);
            if (child instanceof ZoomControls)
                child.setVisibility(View.GONE);
        }
    }

    /** Hides the map's logo. The map view in use draws no logo child, so there is nothing to hide. */
    public static void hideBaiduLogo(MapView mapView) {
    }
}
