// Stand-in for the Baidu map SDK (com.baidu.mapapi): the map of a MapView. No tiles: it keeps the
// centre, zoom and overlays, shows markers and the info window as child views, and calls the listeners.
package com.baidu.mapapi.map;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    static final float DEFAULT_ZOOM = 16;

    private final MapView mapView;
    final List<Overlay> overlays = new ArrayList<>();
    InfoWindow infoWindow;
    private LatLng center; // null until set or until the first marker
    float zoom = DEFAULT_ZOOM;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMarkerDragListener markerDragListener;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);

        void onMarkerDragStart(Marker marker);
    }

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    LatLng getCenter() {
        return center != null ? center : new LatLng(0, 0);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    /**
     * Only stored: nothing here draws the user's position, while the SDK's map shows a location
     * layer from this flag and the data.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public float getMaxZoomLevel() {
        return 21;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.target != null) {
            center = update.target;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        mapView.requestLayout();
    }

    // No animation: the same as setMapStatus.
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create();
        overlays.add(overlay);
        if (overlay instanceof Marker) {
            Marker marker = (Marker) overlay;
            if (center == null) {
                center = marker.position;
            }
            addMarkerView(marker);
        }
        return overlay;
    }

    private void addMarkerView(final Marker marker) {
        ImageView view = new ImageView(mapView.getContext());
        marker.view = view;
        if (marker.getIcon() != null) {
            view.setImageResource(marker.getIcon().resId);
        }
        view.setOnClickListener(v -> {
            if (markerClickListener != null) {
                markerClickListener.onMarkerClick(marker);
            }
        });
        if (marker.draggable) {
            view.setOnTouchListener(new MarkerDrag(marker));
        }
        mapView.addView(view, wrapContent());
        if (infoWindow != null) {
            infoWindow.view.bringToFront();
        }
    }

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        if (window.view.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.view.getParent()).removeView(window.view);
        }
        infoWindow = window;
        mapView.addView(window.view, wrapContent());
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            mapView.removeView(infoWindow.view);
            infoWindow = null;
        }
    }

    // Removes every overlay and the info window.
    public void clear() {
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker) {
                mapView.removeView(((Marker) overlay).view);
            }
        }
        overlays.clear();
        hideInfoWindow();
    }

    private static FrameLayout.LayoutParams wrapContent() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    // Moves a draggable marker's view with the finger and reports the drag.
    private class MarkerDrag implements View.OnTouchListener {

        private final Marker marker;
        private float grabX, grabY;

        MarkerDrag(Marker marker) {
            this.marker = marker;
        }

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    grabX = e.getX();
                    grabY = e.getY();
                    if (markerDragListener != null) {
                        markerDragListener.onMarkerDragStart(marker);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The marker's point is the bottom centre of its view.
                    float x = v.getLeft() + e.getX() - grabX + v.getWidth() / 2f;
                    float y = v.getTop() + e.getY() - grabY + v.getHeight();
                    marker.position = mapView.fromPixel(x, y);
                    mapView.place(v, marker.position, 0);
                    if (markerDragListener != null) {
                        markerDragListener.onMarkerDrag(marker);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (markerDragListener != null) {
                        markerDragListener.onMarkerDragEnd(marker);
                    }
                    break;
            }
            return true;
        }
    }
}
