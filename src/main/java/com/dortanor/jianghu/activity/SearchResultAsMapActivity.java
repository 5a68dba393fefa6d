/*
 * Shows shop search results for one category as markers on a Baidu map. onCreate reads sortid from
 * the extras, sets up the map and location tracking, then posts the shop query; the parsed list
 * arrives in success, which draws one marker per shop with its zIndex set to the shop's list
 * index. A marker click uses that zIndex to find the row, highlights the marker and shows a popup
 * that opens the shop detail page. The first location fix recenters the map, stores the position
 * and wires the button that switches to the list view. Bitmap descriptors are collected so
 * onDestroy can recycle them.
 */
package com.dortanor.jianghu.activity;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortanor.jianghu.BaseActivity;
import com.dortanor.jianghu.R;
import com.dortanor.jianghu.c2sever.AsyncHttpHelper;
import com.dortanor.jianghu.c2sever.ResultResolver;
import com.dortanor.jianghu.listener.GeoCoderListener;
import com.dortanor.jianghu.mywidget.NavigationBar;
import com.dortanor.jianghu.shop.activity.ShopDetailActivity;
import com.dortanor.jianghu.utils.BaiduMapUtils;
import com.dortanor.jianghu.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 搜索结果以地图的形式显示
 * */
public class SearchResultAsMapActivity extends BaseActivity implements ResultResolver {
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    // 定位相关
    private LocationClient mLocClient;
    /**
     * Only the first fix recenters the map, records the position and wires the navigator; later
     * fixes just move the location dot.
     */
    private boolean isFirstLoc = true; // 是否首次定位
    private BitmapDescriptor bitmapChecked; // 点击之后表示正在浏览的那个Marker的BitmapDescriptor
    /**
     * Holds the descriptors created here (the checked icon and the shared result icon) so
     * onDestroy can recycle them.
     */
    private List<BitmapDescriptor> bitmapList;
    /**
     * pointx holds the latitude and pointy the longitude, both set once from the first fix.
     */
    private double pointx, pointy; // 当前位置的经纬度
    /**
     * Stays null until the first fix; if results arrive earlier, no range circle is drawn.
     */
    private LatLng currentLocation;

    private TextView tvInfo; //提示信息

    // 请求服务器查询的参数
    int sortid = 0;
    /**
     * Null until success runs; a marker's zIndex is an index into this list.
     */
    private List<Map<String, String>> dataList = null;

    // Http请求的常量标识
    private static final int Query_Shop = 1;

    private InfoWindow mInfoWindow;
    private LayoutInflater inflater; // 转化pop的布局

    private View popView;
    private LinearLayout llResultItem;
    private LinearLayout llCancle;
    private LinearLayout.LayoutParams layoutParams;

    private GeoCoder gcSearch;
    /**
     * Icon the highlighted marker had before it was switched to bitmapChecked, so it can be put
     * back on the next click.
     */
    private BitmapDescriptor previousIcon;
    private Marker previousMarker;

    final String TAG = "HttpSearchResult";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result_as_map);

        bitmapList = new ArrayList<BitmapDescriptor>();
        bitmapChecked = BitmapDescriptorFactory.fromResource(R.mipmap.location_icon_checked);
        bitmapList.add(bitmapChecked);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("sortid")) {
                String sortidString = bundle.getString("sortid");
                // A missing or empty value leaves sortid at 0, which makes doPost refuse to query.
                if (sortidString != null && !"".equals(sortidString)) {
                    sortid = Integer.parseInt(sortidString);
                }
            } else {
                showToast("没有sortid这个参数");
            }
        }

        inflater = LayoutInflater.from(this);
        tvInfo = (TextView) findViewById(R.id.tv_info);

        initMap();
        // Created after initMap so the listener receives a non-null mBaiduMap.
        gcSearch = GeoCoder.newInstance();
        gcSearch.setOnGetGeoCodeResultListener(new GeoCoderListener(mBaiduMap, this));

        doPost(Query_Shop);
    }

    /**
     * 发送网络请求
     */
    private void doPost(int actionType) {
        // 0 means no category was given, so no request is sent.
        if (sortid != 0) {
            AsyncHttpHelper helper = AsyncHttpHelper.getInstance(this);
            helper.setUrl("shop", "queryBySort").setParams("sortid", sortid);
            String[] parserKeys = new String[]{"id", "fullname", "logo", "address", "contact", "level", "pointx",
                    "pointy"};
            // 解析json并将数据放入Map<String,String>
            // 里(key="id","fullname",......)，然后将map放入List<>里，调用回调方法，最后result=List<Map<String,String>>
            helper.jsonListParser(parserKeys, this);
            // The response comes back through success or failure of this activity, registered
            // above as the parser's resolver.
            helper.post(actionType);
        } else {
            showToast("sortid不能等于0");
        }
    }

    private void initNavigator() {
        // Captures sortid when the first fix arrives; the position fields are read later, at click
        // time.
        final int id = sortid;
        Log.i("Http map", "id=" + id);

        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.search_map_navigator_bar);
        navigationBar.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("sortid", id);
                bundle.putDouble("pointx", pointx);
                bundle.putDouble("pointy", pointy);
                toActivity(SearchResultAsMapActivity.this, SearchResultAsListActivity.class, bundle);
            }
        });
    }

    /**
     * Fills the single reused popView with the row at zIndex; returns null when there is no data
     * or the row is null, which the marker click turns into a toast.
     */
    private View popupView(int zIndex) {
        if (dataList == null) {
            showToast("点击泡泡的时候，发现dataList=null");
            return null;
        }

        if (popView == null) {
            popView = inflater.inflate(R.layout.activity_search_result_as_map_item_layout, null);
        }
        // 在弹出的信息窗口上，添加边框，宽度为屏幕宽度的7/8
        llResultItem = (LinearLayout) popView.findViewById(R.id.ll_search_result_map_item);
        llResultItem.setBackgroundResource(R.mipmap.kuang);
        layoutParams = (LinearLayout.LayoutParams) llResultItem.getLayoutParams();
        if (layoutParams != null) {
            // Integer division: on a 1080px-wide screen, 1080 / 8 = 135, times 7 = 945px.
            layoutParams.width = ScreenUtil.getScreenWidth(this) / 8 * 7;
            llResultItem.setLayoutParams(layoutParams);
        }

        TextView tvShopName = (TextView) popView.findViewById(R.id.tv_search_result_item_goods_name);
        ImageView imgLogo = (ImageView) popView.findViewById(R.id.img_shop_logo);
        TextView tvAddress = (TextView) popView.findViewById(R.id.tv_shop_detail_address);
        TextView tvPhone = (TextView) popView.findViewById(R.id.tv_shop_contact_phone);
        RatingBar rbLevel = (RatingBar) popView.findViewById(R.id.rb_shop_level);
        LinearLayout llCancle = (LinearLayout) popView.findViewById(R.id.ll_cancle);

        // zIndex is the list index given to the marker in addCircleMarker, so it selects the
        // matching shop.
        Map<String, String> itemMap = dataList.get(zIndex);
        if (itemMap != null) {
            tvShopName.setText(itemMap.get("fullname"));
            try {
                ImageLoader.getInstance().displayImage(Uri.parse(itemMap.get("logo")).toString(), imgLogo);
            } catch (Exception e) {
                showToast("图片加载失败");
            }
            tvAddress.setText(itemMap.get("address"));
            tvPhone.setText(itemMap.get("contact"));
            // A missing or non-numeric level shows no stars.
            try {
                rbLevel.setRating(Float.parseFloat(itemMap.get("level")));
            } catch (NumberFormatException e) {
                rbLevel.setRating(0);
            }
        } else {
            showToast("在搜索到的数据当中，没有zIndex=" + zIndex + "的这条数据");
            return null;
        }

        // The listener is set again on each call; it only hides the window and leaves the marker
        // highlighted.
        llCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBaiduMap.hideInfoWindow();
            }
        });
        return popView;
    }

    // 初始化地图
    private void initMap() {
        mMapView = (MapView) findViewById(R.id.bai_map_view);
        BaiduMapUtils.hideZoomButton(mMapView);
        BaiduMapUtils.hideBaiduLogo(mMapView);
        mBaiduMap = mMapView.getMap();

        //同步加载地图状态
        MapStatus mapStatus = new MapStatus.Builder().zoom(15).build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        mBaiduMap.setMapStatus(mapStatusUpdate);

        locate(mBaiduMap);
    }

    // 百度地图定位
    private void locate(BaiduMap baiduMap) {
        // 开启定位图层
        baiduMap.setMyLocationEnabled(true);
        // 定位初始化
        mLocClient = new LocationClient(this);
        BDLocationListener listener = new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // map view 销毁后不在处理新接收的位置
                if (location == null || mMapView == null) {
                    return;
                }
                // Direction is fixed at 100, so the location arrow does not follow the device
                // heading.
                MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
                        // 方向信息，顺时针0-360
                        .direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
                mBaiduMap.setMyLocationData(locData);
                if (isFirstLoc) {
                    isFirstLoc = false;
                    pointx = location.getLatitude();
                    pointy = location.getLongitude();
                    currentLocation = new LatLng(pointx, pointy);
                    MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(currentLocation);
                    if (mBaiduMap != null) {
                        mBaiduMap.animateMapStatus(mapStatusUpdate);
                    }
                    // The list-view button gets its listener only here, so it carries a real
                    // position to the list screen.
                    initNavigator();
                }
            }
        };
        mLocClient.registerLocationListener(listener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // bd09ll coordinates match the map's own system; a 1000 ms scan span asks for a new fix
        // every second.
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void success(Object data, int status) {
        Log.i(TAG, "search result data" + data);
        if (data != null) {
            // jsonListParser delivers a List of Maps keyed by the parser keys, hence the unchecked
            // cast.
            dataList = (List<Map<String, String>>) data;
            addCircleMarker(mBaiduMap);
        } else {
            showToast("查询数据为空,即success方法中data=null");
        }
    }

    @Override
    public void failure(int status) {
        // Replaces the map with the info text when the request fails.
        mMapView.setVisibility(View.GONE);
        tvInfo.setVisibility(View.VISIBLE);
    }

    // 往地图上添加标志(坐标）
    private void addCircleMarker(BaiduMap baiduMap) {
        if (dataList == null) {
            showToast("数据请求失败，请检查网络状态.");
            return;
        }
        if (mBaiduMap == null) {
            showToast("地图初始化失败，请检查网络状态.");
            return;
        }
        // 添加当前位置覆盖物
        if (currentLocation != null) {
            // Draws a 1000 m range circle around the user, with a light stroke and a mostly
            // transparent fill.
            OverlayOptions circleOptions = new CircleOptions().center(currentLocation).radius(1000)
                    .stroke(new Stroke(5, 0xff54c1fe)).fillColor(0x1e54c1fe);
            baiduMap.addOverlay(circleOptions);
        }

        // One descriptor is shared by all result markers and recorded for recycling.
        BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.mipmap.icon_gcoding);
        bitmapList.add(bd);

        String sPointx;
        String sPointy;
        for (int i = 0; i < dataList.size(); i++) {
            Map<String, String> itemMap = dataList.get(i);
            sPointx = itemMap.get("pointx");
            sPointy = itemMap.get("pointy"); // 坐标

            // Rows without coordinates are skipped, but i still advances, so every marker's zIndex
            // still matches its row in dataList.
            if (sPointx == null || "".equals(sPointx) || sPointy == null || "".equals(sPointy)) {
                continue;
            } else {
                // pointx is read as latitude and pointy as longitude, matching how the current
                // position is stored.
                LatLng latLng = new LatLng(Double.parseDouble(sPointx), Double.parseDouble(sPointy));
                OverlayOptions ooA = new MarkerOptions().position(latLng).icon(bd).zIndex(i);
                mBaiduMap.addOverlay(ooA);
            }
        }
        // 监听每个item点击
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // 处理标注
                final int zIndex = marker.getZIndex();
                LatLng ll = marker.getPosition();

                // The reverse-geocode result is handled by the GeoCoderListener set in onCreate.
                if (gcSearch != null) {
                    ReverseGeoCodeOption geoCodeOption = new ReverseGeoCodeOption().location(ll);
                    gcSearch.reverseGeoCode(geoCodeOption);
                }

                // Highlight swap: clicking A first records A and its plain icon, then checks A;
                // clicking B resets A's rotation, restores A's plain icon, records B and its icon,
                // then checks B.
                if (previousMarker == null) {
                    previousMarker = marker;
                }
                if (previousMarker != marker) {
                    previousMarker.setRotate(0);
                }
                if (previousIcon != null) {
                    previousMarker.setIcon(previousIcon);
                }
                previousMarker = marker;
                previousIcon = marker.getIcon();
                marker.setIcon(bitmapChecked);

                View view = popupView(zIndex);
                if (view == null) {
                    showToast("popupview创建失败");
                    // The marker stays highlighted even though no popup is shown.
                    return false;
                } else {
                    // The window is anchored at the marker position with no vertical offset.
                    mInfoWindow = new InfoWindow(view, ll, 0);
                    mBaiduMap.showInfoWindow(mInfoWindow);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            // A row without an id opens the detail page with an empty bundle.
                            Map<String, String> itemMap = dataList.get(zIndex);
                            if (itemMap.get("id") != null && !"".equals(itemMap.get("id"))) {
                                bundle.putInt("id", Integer.parseInt(itemMap.get("id")));
                                bundle.putString("name", itemMap.get("fullname"));
                            }
                            toActivity(SearchResultAsMapActivity.this, ShopDetailActivity.class, bundle);
                        }
                    });
                    return true;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Forwards lifecycle calls so the MapView can pause and resume its rendering.
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        if (mLocClient != null) {
            mLocClient.stop();
        }
        if (gcSearch != null) {
            gcSearch.destroy();
        }
        // 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
        // Nulling the view makes the location listener ignore fixes that arrive after destruction.
        mMapView = null;
        super.onDestroy();

        // Descriptors are recycled only after the map and the location client have been shut down.
        if (previousIcon != null) {
            previousIcon.recycle();
        }
        if (bitmapList != null) {
            for (BitmapDescriptor bitmapDescriptor : bitmapList) {
                bitmapDescriptor.recycle();
            }
        }
    }
}
