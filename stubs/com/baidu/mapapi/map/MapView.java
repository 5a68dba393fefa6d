// Stand-in for the Baidu map SDK (com.baidu.mapapi): the map view. No tiles are drawn; markers and the
// info window are child views placed by a linear projection around the map's centre, and a tap on the
// map goes to the map-click listener with the tapped point.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {

    private static final double METRES_PER_DEGREE = 111320;

    private final BaiduMap map = new BaiduMap(this);
    private float downX = Float.NaN, downY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Empty, as there is no map engine; the SDK's MapView needs these calls forwarded from the
     * activity's lifecycle.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (Overlay overlay : map.overlays) {
            if (overlay instanceof Marker) {
                place(((Marker) overlay).view, ((Marker) overlay).position, 0);
            }
        }
        if (map.infoWindow != null) {
            place(map.infoWindow.view, map.infoWindow.position, map.infoWindow.yOffset);
        }
    }

    // Lays a child out with its bottom centre yOffset pixels above the point.
    void place(View child, LatLng point, int yOffset) {
        float[] p = toPixel(point);
        int w = child.getMeasuredWidth();
        int h = child.getMeasuredHeight();
        int left = Math.round(p[0] - w / 2f);
        int top = Math.round(p[1]) - yOffset - h;
        child.layout(left, top, left + w, top + h);
    }

    // Metres per pixel = 156543.03 * cos(lat) / 2^zoom, as degrees of latitude per pixel.
    private double latDegreesPerPixel(LatLng center) {
        return 156543.03 * Math.cos(Math.toRadians(center.latitude)) / Math.pow(2, map.zoom)
                / METRES_PER_DEGREE;
    }

    float[] toPixel(LatLng point) {
        LatLng c = map.getCenter();
        double latPerPx = latDegreesPerPixel(c);
        double lngPerPx = latPerPx / Math.cos(Math.toRadians(c.latitude));
        return new float[]{
                (float) (getWidth() / 2.0 + (point.longitude - c.longitude) / lngPerPx),
                (float) (getHeight() / 2.0 - (point.latitude - c.latitude) / latPerPx)};
    }

    LatLng fromPixel(float x, float y) {
        LatLng c = map.getCenter();
        double latPerPx = latDegreesPerPixel(c);
        double lngPerPx = latPerPx / Math.cos(Math.toRadians(c.latitude));
        return new LatLng(c.latitude - (y - getHeight() / 2.0) * latPerPx,
                c.longitude + (x - getWidth() / 2.0) * lngPerPx);
    }

    /**
     * Every touch is taken but only a tap acts: dragging or pinching never pans or zooms, unlike
     * the SDK's map view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(e.getX() - downX) <= slop && Math.abs(e.getY() - downY) <= slop) {
                performClick();
            }
            downX = Float.NaN;
        }
        return true;
    }

    // A tap on the map: the listener gets the tapped point, or the centre for a click without a touch.
    @Override
    public boolean performClick() {
        super.performClick();
        LatLng point = Float.isNaN(downX) ? map.getCenter() : fromPixel(downX, downY);
        if (map.mapClickListener != null) {
            map.mapClickListener.onMapClick(point);
        }
        return true;
    }
}
