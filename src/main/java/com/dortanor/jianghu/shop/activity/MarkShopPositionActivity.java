/*
 * Lets the user place the current shop on a map and save the position. onCreate wires the
 * navigation bar's right button to onClick, sets up map taps and marker drags, and starts a
 * location client. The first location fix moves the map and a draggable marker to the device
 * position; later fixes are ignored. Taps and drag ends update mLatitude and mLongitude, the
 * shared state that onClick sends to the shop update endpoint and, on success, writes into the
 * local JhShop row before closing. The map view's lifecycle is forwarded from onResume, onPause
 * and onDestroy, and onDestroy also stops the location client.
 */
package com.dortanor.jianghu.shop.activity;

import android.os.Bundle;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.ta.util.db.TASQLiteDatabase;
import com.dortanor.jianghu.BaseActivity;
import com.dortanor.jianghu.R;
import com.dortanor.jianghu.c2sever.AsyncHttpHelper;
import com.dortanor.jianghu.c2sever.Field;
import com.dortanor.jianghu.c2sever.ResultResolver;
import com.dortanor.jianghu.entity.JhShop;
import com.dortanor.jianghu.mywidget.NavigationBar;
import com.dortanor.jianghu.utils.DBUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 标记商家地址页面
 */
public class MarkShopPositionActivity extends BaseActivity implements View.OnClickListener, BDLocationListener {

    // Map相关属性
    private MapView mMapView;

    private BaiduMap mBaiduMap;

    /**
     * Cleared after the first accepted fix, so later location updates do not reset a marker the
     * user has moved.
     */
    private boolean isFirstLoc = true;// 是否首次定位

    /**
     * The chosen point; both are 0.0 until a fix, tap or drag sets them, so saving before then
     * sends 0.0.
     */
    private double mLatitude, mLongitude;

    // 覆盖物属性
    private BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.mipmap.location_maker_icon);

    private TASQLiteDatabase mDB;

    private String shopId;

    private LocationClient mLocClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_shop_position);
        NavigationBar mNaviBar = (NavigationBar) findViewById(R.id.navi_bar);
        mNaviBar.setRightButtonListener(this);

        mDB = DBUtils.getDatabase(this);
        initMap();
        requestLocation();

        // Only onClick reads shopId.
        shopId = String.valueOf(DBUtils.getCurrentState(mDB).getShopId());
    }

    private void initMap() {
        mMapView = (MapView) findViewById(R.id.map);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap redraws the single marker at the tapped point, then recentres the map
                // there and records the point.
                addOverlay(latLng);
                setMapPosition(latLng);
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                // Returning false leaves POI taps unhandled here.
                return false;
            }
        });
        mBaiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDrag(Marker marker) {
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                // The marker already sits where it was dropped, so only the stored coordinates and
                // the map centre change.
                setMapPosition(marker.getPosition());
            }

            @Override
            public void onMarkerDragStart(Marker marker) {
            }
        });
    }

    private void requestLocation() {
        //开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        // Fixes are requested as bd09ll latitude/longitude, the coordinate type the map positions
        // here use.
        option.setCoorType("bd09ll");
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // map view 销毁后不再处理新接收的位置
        if (location == null || mMapView == null || !isFirstLoc) return;

        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();
        // The accuracy circle comes from the fix radius.
        MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(100)
                .latitude(mLatitude).longitude(mLongitude).build();
        mBaiduMap.setMyLocationData(locData);

        addOverlay(new LatLng(mLatitude,mLongitude));
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(mLatitude, mLongitude)));
        // Zooms to one step below the map's maximum, e.g. a maximum of 21 gives 20.
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(mBaiduMap.getMaxZoomLevel() - 1));
        isFirstLoc = false;
    }

    // 设置地图位置
    private void setMapPosition(LatLng ll) {
        mLatitude = ll.latitude;
        mLongitude = ll.longitude;
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
        mBaiduMap.animateMapStatus(u);
    }

    @Override
    public void onClick(View v) {
        Map<String ,String> map = new HashMap<String ,String>();
        String pre = Field.Shop.PRE;
        map.put("shopid", shopId);
        // pointx carries the latitude and pointy the longitude, both as decimal strings from
        // String.valueOf.
        map.put(pre + "pointx", String.valueOf(mLatitude));
        map.put(pre+"pointy",String.valueOf(mLongitude));
        AsyncHttpHelper.getInstance(this)
                .setUrl("shop", "updateInfo")
                .setParams(map)
                .jsonParser(new ResultResolver() {
                    @Override
                    public void success(Object results, int count) {
                        // The local row is changed only after the server reports success, and then
                        // the screen closes; on failure nothing changes and the screen stays open.
                        List<JhShop> shopList = mDB.query(JhShop.class, false, "id="+shopId, null, null, null, null);
                        JhShop shop = shopList.get(0);
                        shop.setPointx(mLatitude);
                        shop.setPointy(mLongitude);
                        mDB.update(shop, "id="+shopId);
                        MarkShopPositionActivity.this.finish();
                    }

                    @Override
                    public void failure(int count) {

                    }
                })
                .post();
    }

    // 添加地图覆盖物
    private void addOverlay(LatLng ll) {
        // clear() removes all overlays, so at most one marker is shown at a time.
        mBaiduMap.clear();
        // draggable(true) is what lets the drag listener set in initMap fire for this marker.
        OverlayOptions ooA = new MarkerOptions().position(ll).icon(markerIcon).zIndex(9).draggable(true);
        mBaiduMap.addOverlay(ooA);
    }

    @Override
    protected void onResume() {
        // The map view receives each lifecycle call alongside the activity.
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Location updates stop, so the client no longer holds this screen.
        mLocClient.stop();
        mMapView.onDestroy();
        super.onDestroy();
    }
}
