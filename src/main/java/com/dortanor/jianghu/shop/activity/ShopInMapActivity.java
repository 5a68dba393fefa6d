/*
 * Shows one shop as a marker on a Baidu map, with a popup card that opens the shop's detail
 * screen. onCreate reads the shop id and coordinates from the intent, prepares the map and creates
 * a reverse geocoder whose results go to a GeoCoderListener. Each onStart posts a shop-detail
 * request; success keeps the first returned row in shopData and calls addShopMarker. That method
 * places the marker when coordinates are known and registers a click listener, which builds the
 * popup from shopData through popupView. shopData, mBaiduMap and gcSearch are shared across these
 * steps, so a useful popup needs an earlier successful response.
 */
package com.dortanor.jianghu.shop.activity;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortanor.jianghu.BaseActivity;
import com.dortanor.jianghu.R;
import com.dortanor.jianghu.c2sever.AsyncHttpHelper;
import com.dortanor.jianghu.c2sever.ResultResolver;
import com.dortanor.jianghu.listener.GeoCoderListener;
import com.dortanor.jianghu.utils.BaiduMapUtils;
import com.dortanor.jianghu.utils.ScreenUtil;
import com.dortanor.jianghu.utils.ViewUtils;

import java.util.List;
import java.util.Map;

public class ShopInMapActivity extends BaseActivity implements ResultResolver {
    /**
     * Shop id parsed from the "shopId" extra. It stays 0 when none is given, and then doPost sends
     * no request.
     */
    private int id;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private Map<String, String> shopData;
    private GeoCoder gcSearch;
    /**
     * pointx is passed to LatLng as the latitude and pointy as the longitude. A value of 0 in
     * either one means the shop has no position.
     */
    private double pointx;
    private double pointy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_in_map);
        Bundle argument = getIntent().getExtras();
        if (argument != null) {
            // The id arrives as a String; a non-numeric value makes parseInt throw a
            // NumberFormatException.
            String shopId = argument.getString("shopId");
            if (shopId != null && !"".equals(shopId)) {
                id = Integer.parseInt(shopId);
            }
            // The coordinates are also Strings; a missing or empty value leaves the field at 0,
            // which addShopMarker treats as having no position.
            if (argument.containsKey("pointx")) {
                String x = argument.getString("pointx");
                if (x != null && !"".equals(x)) {
                    pointx = Double.parseDouble(x);
                }
            }
            if (argument.containsKey("pointy")) {
                String y = argument.getString("pointy");
                if (y != null && !"".equals(y)) {
                    pointy = Double.parseDouble(y);
                }
            }
        }
        initMap();
        // Created after initMap, so mBaiduMap is already set when it is handed to the listener.
        gcSearch = GeoCoder.newInstance();
        gcSearch.setOnGetGeoCodeResultListener(new GeoCoderListener(mBaiduMap, this));
    }

    private void initMap() {
        mMapView = (MapView) findViewById(R.id.bai_map_view_shop);
        BaiduMapUtils.hideZoomButton(mMapView);
        BaiduMapUtils.hideBaiduLogo(mMapView);
        mBaiduMap = mMapView.getMap();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from ShopDetailActivity, so the request repeats
        // each time the screen becomes visible.
        doPost(1);
    }

    private void doPost(int actionType) {
        if (id != 0) {
            AsyncHttpHelper httpHelper = AsyncHttpHelper.getInstance(this);
            httpHelper.setUrl("shop", "detail");
            httpHelper.setParams("shopid", Integer.valueOf(id));
            // success and popupView read the returned row by these same names: fullname, logo,
            // address, contact, level and id.
            String[] keys = new String[]{"id", "fullname", "logo", "address", "contact", "level", "pointx", "pointy"};
            httpHelper.jsonListParser(keys, this);
            httpHelper.post(actionType);
        }
    }

    @Override
    public void success(Object data, int status) {
        Log.i("Http", "data=" + data + ",status=" + status);
        // A null result is reported to the user. A non-null one is handled only when status is 1,
        // the same number doPost is called with.
        if (data == null) {
            ViewUtils.showToast("数据获取失败", this);
        } else {
            if (status == 1) {
                try {
                    // Unchecked cast. A payload of another type throws ClassCastException, which
                    // the catch below reports.
                    List<Map<String, String>> shopList = (List<Map<String, String>>) data;
                    if (shopList != null) {
                        // Only the first row is used. An empty list throws here, and a null list
                        // leaves shopData null; both reach the catch below, which tells the user.
                        shopData = shopList.get(0);
                    }
                    Log.i("Http", "shopData=" + shopData.toString());
                    ViewUtils.showToast(shopData.get("fullname"), this);
                    addShopMarker();
                } catch (Exception e) {
                    e.printStackTrace();
                    ViewUtils.showToast("数据获取失败", this);
                }

            }
        }

    }

    @Override
    public void failure(int status) {

    }

    private void addShopMarker() {
        if (mBaiduMap == null) {
            showToast("地图初始化失败，请检查网络状态.");
        } else {
            BitmapDescriptor bd = BitmapDescriptorFactory
                    .fromResource(R.mipmap.icon_gcoding);
            if (pointx != 0 && pointy != 0) {
                LatLng latLng = new LatLng(pointx, pointy);
                // The shop id doubles as the marker's z-index.
                OverlayOptions ooA = new MarkerOptions().position(latLng).icon(bd)
                        .zIndex(id);
                mBaiduMap.addOverlay(ooA);
                if (gcSearch != null) {
                    // Starts a reverse geocode for the shop position; its result goes to the
                    // GeoCoderListener registered in onCreate.
                    ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption().location(latLng);
                    gcSearch.reverseGeoCode(reverseGeoCodeOption);
                }
            }

            // Registered even when no marker was placed, and replaced on each call, since the map
            // holds a single marker-click listener.
            mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                /**
                 * 地图 Marker 覆盖物点击事件监听函数
                 *
                 * @param marker 被点击的 marker
                 */
                public boolean onMarkerClick(final Marker marker) {
                    // Returning true marks the click as handled. It stays false when popupView
                    // returns null, which happens when shopData is null.
                    boolean result = false;
                    showToast("点击有效");
                    LatLng ll = marker.getPosition();
                    ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption().location(ll);
                    if (gcSearch != null) {
                        gcSearch.reverseGeoCode(
                                reverseGeoCodeOption);
                    }
                    View view = popupView();
                    if (view == null) {
                        showToast("popupview创建失败");
                    } else {
                        // The info window is anchored at the clicked marker with a vertical offset
                        // of 0.
                        InfoWindow mInfoWindow = new InfoWindow(view, ll, 0);
                        mBaiduMap.showInfoWindow(mInfoWindow);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle arguments = new Bundle();
                                // Without a usable id the bundle stays empty, and
                                // ShopDetailActivity then keeps shop id 0 and its default title.
                                if (shopData.get("id") != null && !"".equals(shopData.get("id"))) {
                                    arguments.putInt("id", Integer.parseInt(shopData.get("id")));
                                    arguments.putString("name", shopData.get("fullname"));
                                }
                                toActivity(ShopInMapActivity.this, ShopDetailActivity.class, arguments);
                            }
                        });
                        result = true;
                    }
                    return result;
                }
            });

        }
    }

    @Override
    protected void onDestroy() {
        // The geocoder and the map view hold native resources until they are destroyed.
        gcSearch.destroy();
        mMapView.onDestroy();
        super.onDestroy();
    }

    private View popupView() {
        View popView = LayoutInflater.from(this).inflate(R.layout.activity_search_result_as_map_item_layout, null);
        LinearLayout llResultItem = (LinearLayout) popView.findViewById(R.id.ll_search_result_map_item);
        llResultItem.setBackgroundResource(R.mipmap.kuang);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llResultItem.getLayoutParams();
        if (layoutParams != null) {
            // Width is seven eighths of the screen, with the integer division done first: a
            // 1080-pixel screen gives 1080 / 8 = 135, times 7 = 945.
            layoutParams.width = ScreenUtil.getScreenWidth(this) / 8 * 7;
            llResultItem.setLayoutParams(layoutParams);
        }
        TextView tvShopName = (TextView) popView.findViewById(R.id.tv_search_result_item_goods_name);
        ImageView imgLogo = (ImageView) popView.findViewById(R.id.img_shop_logo);
        TextView tvAddress = (TextView) popView.findViewById(R.id.tv_shop_detail_address);
        TextView tvPhone = (TextView) popView.findViewById(R.id.tv_shop_contact_phone);
        RatingBar rbLevel = (RatingBar) popView.findViewById(R.id.rb_shop_level);
        LinearLayout llCancle = (LinearLayout) popView.findViewById(R.id.ll_cancle);
        // The views are looked up before this check. When shopData is missing the method returns
        // null, and the marker listener shows a toast instead of a window.
        if (shopData == null) {
            popView = null;
        } else {
            Log.i("Http", "Map<String,String> data==" + shopData);
            tvShopName.setText(shopData.get("fullname"));

            try {
                // Any exception while parsing the logo address or starting the load is caught and
                // reported with a toast, leaving the image view as inflated.
                ImageLoader.getInstance().displayImage(Uri.parse(shopData.get("logo")).toString(), imgLogo);
            } catch (Exception e) {
                showToast("图片加载失败");
            }
            tvAddress.setText(shopData.get("address"));
            tvPhone.setText(shopData.get("contact"));
            // level must parse as a float; a missing or empty value leaves the bar at no stars.
            String level = shopData.get("level");
            if (level != null && !"".equals(level)) {
                rbLevel.setRating(Float.parseFloat(level));
            }
            llCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the card hides the info window but leaves the marker on the map.
                    mBaiduMap.hideInfoWindow();
                }
            });
        }
        return popView;
    }
}
