/*
 * Shows a Baidu map with one marker for each stored WifiCache row and centres it on the device
 * once. onCreate draws the markers from the database first, then starts the location client with
 * this activity as its listener. Only the first fix moves the camera and zooms in; later fixes are
 * ignored. The map view follows the activity's lifecycle, and onDestroy stops the client and
 * clears the view so that late callbacks return early.
 */
package com.dortanor.jianghu.activity;

import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.ta.util.db.TASQLiteDatabase;
import com.dortanor.jianghu.BaseActivity;
import com.dortanor.jianghu.R;
import com.dortanor.jianghu.entity.WifiCache;
import com.dortanor.jianghu.utils.DBUtils;

import java.util.List;

public class WifMapActivity extends BaseActivity implements BDLocationListener {
	private MapView mMapView;
	private BaiduMap mMap;
	private LocationClient mLocationClient;
	/**
	 * Stays true until the first usable fix has been applied.
	 */
	private boolean isFirstLoc = true;
	/**
	 * One icon descriptor, shared by every marker that addOverlay draws.
	 */
	private BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.mipmap.wifi_map_marker);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wif_map);
		mMapView = (MapView) findViewById(R.id.wifi_map);
		mMap = mMapView.getMap();
		addOverlay();
		requestLocation();
	}

	/**
	 * 请求定位
	 */
	private void requestLocation() {
		mMap.setMyLocationEnabled(true);// 开启定位图层
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(this); // 注册监听函数
		// 配置定位SDK参数：打开gps、坐标系类型
		LocationClientOption option = new LocationClientOption();

		option.setOpenGps(true);// 打开gps
		// bd09ll asks for latitude/longitude in the map's own coordinate system, so a fix can go
		// straight into a LatLng.
		option.setCoorType("bd09ll"); // 设置坐标类型
		mLocationClient.setLocOption(option);
		mLocationClient.start();// 开始定位
	}

	/**
	 * 添加maker
	 */
	private void addOverlay() {
		TASQLiteDatabase db = DBUtils.getDatabase(this);
		// Reads every row with no filter; an empty table draws no markers.
		List<WifiCache> wifilist = db.query(WifiCache.class, false, null, null, null, null, null);
		for (WifiCache wifi : wifilist) {
			// getPointX is passed as latitude and getPointY as longitude.
			LatLng ll = new LatLng(wifi.getPointX(), wifi.getPointY());

			OverlayOptions overlayOption = new MarkerOptions().position(ll).icon(markerIcon).zIndex(9)
					.draggable(true);

			mMap.addOverlay(overlayOption);
		}
	}

	/**
	 * 接收定位信息
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		// mMapView is null once onDestroy has run, so fixes that arrive afterwards are dropped.
		if (location == null || mMapView == null)
			return;
		if (isFirstLoc) {
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			// The accuracy circle uses the fix's radius, while the heading is fixed at 100
			// degrees.
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
					.direction(100.0F)
					.latitude(latitude).longitude(longitude).build();
			mMap.setMyLocationData(locData);
			mMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
			//设置缩放级别
			mMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(mMap.getMaxZoomLevel() - 1.0F));
			isFirstLoc = false;
		}
	}

	@Override
	protected void onResume() {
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
		// 退出时销毁定位
		mLocationClient.stop();
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}
}
