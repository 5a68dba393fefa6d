/*
 * Runs the app's main screen: a Baidu map centred on the device that shows either nearby shops or
 * nearby users as markers, along with a slide-in left menu, a drop-down menu of shop categories
 * and a bottom menu fragment. Location fixes arrive through the LocationClient listener. The first
 * fix centres the map and sends a SHOP_QUERY, and later fixes either retry that query or redraw
 * the markers. Each request goes through the shared AsyncHttpHelper with a status code, and
 * success() switches on that code to store the returned list and draw it. dataList, lookStatus and
 * currentLocation are shared by the location callback, the marker and popup code and the click
 * handlers, and lookStatus decides whether shops (1) or users (0) are shown.
 */
package com.dortanor.jianghu;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.utils.DistanceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ta.util.db.TASQLiteDatabase;
import com.dortanor.jianghu.activity.ConnectWifiActivity;
import com.dortanor.jianghu.activity.SearchResultAsMapActivity;
import com.dortanor.jianghu.activity.UserSettingsActivity;
import com.dortanor.jianghu.c2sever.AsyncHttpHelper;
import com.dortanor.jianghu.c2sever.ResultResolver;
import com.dortanor.jianghu.entity.User;
import com.dortanor.jianghu.fragment.MainBottomMenuFragment;
import com.dortanor.jianghu.listener.GeoCoderListener;
import com.dortanor.jianghu.listener.MainActivityLeftMenuOnTouchListener;
import com.dortanor.jianghu.shop.activity.ShopDetailActivity;
import com.dortanor.jianghu.shop.activity.ShopListActivity;
import com.dortanor.jianghu.utils.BaiduMapUtils;
import com.dortanor.jianghu.utils.DBUtils;
import com.dortanor.jianghu.utils.HeartHelper;
import com.dortanor.jianghu.utils.KeyBoardUtils;
import com.dortanor.jianghu.utils.NumberUtils;
import com.dortanor.jianghu.utils.ScreenUtil;
import com.dortanor.jianghu.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves both as the click listener for the screen's views and as the ResultResolver given to
 * AsyncHttpHelper, so every server reply for this screen lands in success() or failure() here.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, ResultResolver {
    private static final int SCANNING_REQUEST_CODE = 1;
    private static final int SHOP_SORT = 1;
    private static final int SHOP_QUERY = 2;
    private static final int USER_QUERY = 3;

    private LocationClient mLocClient;
    /**
     * Only getIsMenuVisible and setIsMenuVisible touch this flag; no code in this class sets it.
     */
    private boolean isMenuVisible;
    private MainBottomMenuFragment bottomMenuFragment;
    private BaiduMap mBaiduMap;
    private MapView mMapView;
    private View menu, content;
    /**
     * This is the same LayoutParams object the menu view holds; setMenuParams changes its
     * leftMargin and reapplies it to slide the menu.
     */
    private RelativeLayout.LayoutParams menuParams ;
    private int leftEdge; // 左侧边界
    private int rightEdge = 0;  //右侧边界
    /**
     * SHOP_SORT, SHOP_QUERY and USER_QUERY are passed to post() and come back as the status in
     * success(), which dispatches on them, so they must stay distinct. SCANNING_REQUEST_CODE
     * shares the value 1 with SHOP_SORT but is only compared against activity request codes.
     */
    private int screenWidth;

    private GridView gvSort;
    private EditText edtSearch;
    LinearLayout llSearchMenu;
    private TextView tvUserShop1,tvUserShop2;
    private GeoCoder gcSearch;
    private int lookStatus = 1;             //1=查看商家 0=查看用户
    private int searchMenuState = 0;            //0=隐藏  1=出现

    /**
     * Holds the most recent fix and is replaced on every location callback, while currentLocation
     * moves only on the first fix and when the shop markers are redrawn.
     */
    private LatLng locationLatLng;
    private View popView;
    /**
     * Holds the shop rows from the last SHOP_QUERY reply. Each shop marker's zIndex is its row
     * index in this list, which the marker click and popupView use to find the row.
     */
    private List<Map<String,String>> dataList;
    private LatLng currentLocation;

    private boolean isFirstLoc = true; // 是否首次定位
    private int locationFixCount = 0;

    private final String TAG = "MainActivity";
    /**
     * Read from the stored current state in onCreate and used only for the User lookup there.
     */
    private int userId;
    /**
     * Starts as an empty list rather than null because addUserMarker calls size() on it without a
     * null check.
     */
    private List<Map<String,String>> userDataList = new ArrayList<>();

    /**
     * Stays empty until a SHOP_SORT reply arrives; onStart requests the categories while it is
     * empty.
     */
    private List<Map<String,String>> shopSort = new ArrayList<>();
    /**
     * Shops with status "1" get bdRed and shops with status "0" get bdGray; bdUser marks every
     * user marker.
     */
    BitmapDescriptor bdRed = BitmapDescriptorFactory.fromResource(R.mipmap.icon_gcoding);
    BitmapDescriptor bdGray = BitmapDescriptorFactory.fromResource(R.mipmap.marker_icon_01);
    BitmapDescriptor bdUser = BitmapDescriptorFactory.fromResource(R.mipmap.marker_icon_04);
    private List<BitmapDescriptor> descriptors = new ArrayList<>();
    private Bitmap shopLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //获取视图控件
        initValues();
        initBaiduMap();

        // The fragment receives this activity before it is placed into ll_main_bottom_menu; the
        // map click listener later calls scrollToContent on it.
        bottomMenuFragment = new MainBottomMenuFragment();
        bottomMenuFragment.setBaseActivity(this);
        getFragmentManager().beginTransaction().replace(R.id.ll_main_bottom_menu, bottomMenuFragment).commit();

        // Looks up the row for the stored current user id. The heartbeat push starts only if that
        // row exists and its verify state is 0.
        TASQLiteDatabase mDB = DBUtils.getDatabase(this);
        userId = DBUtils.getCurrentState(mDB).getUserId();
        List<User> userList = mDB.query(User.class, false, "userid=" + userId, null, null, null, null);
        if (0 < userList.size()){
            User user = userList.get(0);
            if (0 == user.getVerifyState())
                HeartHelper.getInstance(this).startHeartMessagePush(1000);
        }
        // onDestroy recycles the descriptors held in this list.
        descriptors.add(bdRed);
        descriptors.add(bdGray);
        descriptors.add(bdUser);
    }

    private void initValues() {
        screenWidth = ScreenUtil.getScreenWidth(this);
        content = findViewById(R.id.content);
        menu = findViewById(R.id.menu);
        // The menu is made as wide as the screen, and its leftMargin starts at leftEdge, which is
        // minus that width, so it sits wholly off the left side. For example, on a 1080 px screen
        // the width is 1080 and the margin is -1080, while a margin of rightEdge (0) shows the
        // menu fully.
        menuParams = (RelativeLayout.LayoutParams) menu.getLayoutParams();
        // 动态获取到menu的宽度为屏幕宽度
        menuParams.width = screenWidth;
        leftEdge = -menuParams.width;
        menuParams.leftMargin = leftEdge;
        // 将获取到的屏幕的宽度赋值给contetn
        content.getLayoutParams().width = screenWidth;
        // The touch listener is built with this activity, which gives it the public menu getters
        // and setters at the end of the class.
        menu.setOnTouchListener(new MainActivityLeftMenuOnTouchListener(this));

        edtSearch = (EditText) findViewById(R.id.edt_search);
        tvUserShop1 = (TextView) findViewById(R.id.tv_search_user_or_shop_1);
        tvUserShop2 = (TextView) findViewById(R.id.tv_search_user_or_shop_2);
        llSearchMenu = (LinearLayout) findViewById(R.id.ll_choose_menu);
        gvSort = (GridView) findViewById(R.id.gv_sort_item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNING_REQUEST_CODE:
                if(resultCode == RESULT_OK){
                    Bundle bundle = data.getExtras();
                }

                break;
            default:
                break;
        }
    }


    private void initBaiduMap() {
        // 地图初始化
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();

        // Tapping the map itself closes both the bottom menu and the search menu. POI taps return
        // false and are left to the map.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                bottomMenuFragment.scrollToContent();
                setSearchMenuVisibility(0);
            }
            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });
        // 设置缩放级别
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(16).build()));
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // 定位初始化
        mLocClient = new LocationClient(getApplicationContext());
        mLocClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                //mMapView 销毁后不在处理新接收的位置
                if (location == null || mMapView == null)
                    return;
                // The direction is a fixed 100, not a sensor heading.
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                                // 此处设置开发者获取到的方向信息，顺时针0-360
                        .direction(100).latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();
                // 设置定位数据
                mBaiduMap.setMyLocationData(locData);

                locationLatLng = new LatLng(location.getLatitude(),
                        location.getLongitude());

                // isFirstLoc turns false here, so this branch runs once per activity: it centres
                // the map on the fix, records the fix as the drawn position and sends the first
                // shop query.
                if (isFirstLoc) {
                    isFirstLoc = false;
                    locationFixCount++;
                    currentLocation = locationLatLng;
                    MapStatusUpdate u = MapStatusUpdateFactory
                            .newLatLng(locationLatLng);
                    if (null != mBaiduMap) {
                        mBaiduMap.animateMapStatus(u);
                    }
                    doPost(location.getLatitude(), location.getLongitude(),SHOP_QUERY);
                    Log.i(TAG, "isFirstLoc=" + isFirstLoc);
                }
                if (dataList == null || dataList.isEmpty()) {
                    // The first fix raises locationFixCount to 1, and this check raises it again.
                    // While no shops have arrived, fixes two and three only count (2 and 3), and
                    // from the third fix on, every fix re-sends SHOP_QUERY. This gives the first
                    // request two fixes to return before it is retried.
                    if (locationFixCount++ > 2) {
                        doPost(location.getLatitude(), location.getLongitude(),SHOP_QUERY);
                    }
                } else {
                    //如果位置偏移达到50米则重新添加Marker
                    if (locationLatLng != null && currentLocation != null) {
                        // currentLocation is where the shop markers were last drawn. Once the
                        // user is 50 m or more away, and shops are shown, they are redrawn there.
                        double distance = DistanceUtil.getDistance(locationLatLng, currentLocation);
                        int distanceI = NumberUtils.doubleFormatToInt(distance);
                        // The redraw happens only in shop view, because addMarker clears the map
                        // and in user view it would wipe out the user markers.
                        if (50 <= distanceI && 1 == lookStatus) {
                            currentLocation = locationLatLng;
                            addMarker(dataList);
                            Log.i(TAG, "\u8ddd\u79bb\u8d85\u8fc720\u7c73");
                        }
                    }
                }
            }
        });

        //通过LocationClientOption设置LocationClient相关参数
        LocationClientOption option = new LocationClientOption();
        // The bd09ll coordinate type matches the LatLng values passed to DistanceUtil and the map.
        // The scan span of 1000 makes the client report fixes repeatedly instead of once.
        option.setOpenGps(true); // 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(1000);

        //设置locationClientOption
        mLocClient.setLocOption(option);

        //开始定位
        mLocClient.start();
        // Reverse-geocode results from addMarker, the marker click and addUserMarker all go to
        // this GeoCoderListener, which is built with the map and this activity.
        gcSearch = GeoCoder.newInstance();
        gcSearch.setOnGetGeoCodeResultListener(new GeoCoderListener(mBaiduMap,this));
        BaiduMapUtils.hideZoomButton(mMapView);     //隐藏缩放按钮
        BaiduMapUtils.hideBaiduLogo(mMapView);  //隐藏百度Logo
    }

    /**
     * pointx carries latitude and pointy carries longitude, which matches addMarker building
     * LatLng(pointx, pointy). Each case configures the shared helper (URL, parameters, column list
     * and resolver) before post, and the argument to post comes back as the status in success().
     * The columns name the keys that each row map will hold.
     */
    private void doPost(double pointx, double pointy, int actionType){
        switch (actionType){
            case SHOP_QUERY:
                AsyncHttpHelper helper = AsyncHttpHelper.getInstance(this);
                Log.i(TAG,"pointx=" + pointx + ",pointy="+pointy);
                helper.setUrl("shop", "listByXY");
                // Only the shop query shows the progress bar; the user query sends without it.
                helper.showProgressBar();
                Map<String,String> map = new HashMap<>();
                map.put("pointx", String.valueOf(pointx));
                map.put("pointy", String.valueOf(pointy));
                map.put("id", "10");
                helper.setParams(map);
                String[] columns = new String[]{"id","fullname","logo","address","contact","level","pointx","pointy","status"};
                helper.jsonListParser(columns,this);
                helper.post(actionType);
                break;
            case USER_QUERY:
                helper = AsyncHttpHelper.getInstance(this);
                Log.i(TAG,"pointx=" + pointx + ",pointy="+pointy);
                helper.setUrl("user", "listByXY");
                map = new HashMap<>();
                map.put("pointx", String.valueOf(pointx));
                map.put("pointy", String.valueOf(pointy));
                helper.setParams(map);
                columns = new String[]{"id","pointx","pointy"};
                helper.jsonListParser(columns,this);
                helper.post(actionType);
                break;
        }
    }

    /**
     * This overload handles requests that need no position. Only SHOP_SORT is handled, and any
     * other value sends nothing.
     */
    private void doPost(int actionType){
        switch (actionType){
            case SHOP_SORT:
                AsyncHttpHelper helper= AsyncHttpHelper.getInstance(this);
                helper.setUrl("shopsort","list");
                helper.setParams("id","14");
                String[] columns = new String[]{"id","name"};
                helper.jsonListParser(columns,this);
                helper.post(actionType);
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Categories are fetched only while none are loaded, so returning to the screen does not
        // request them again. A null or empty reply leaves nothing loaded, so the next onStart
        // tries again.
        if (null == shopSort || shopSort.isEmpty()){
            doPost(SHOP_SORT);
        }
        // Reapplies the stored search-menu state; the category click sets that state to 0 before
        // leaving the screen, so the menu is hidden on return.
        setSearchMenuVisibility(searchMenuState);

    }

    @Override
    public void success(Object data, int status) {
        // The data is cast to a list of row maps whose keys are the columns passed to
        // jsonListParser for the same status.
        switch (status){
            case SHOP_SORT:
                shopSort = (List<Map<String, String>>) data;
                Log.i(TAG,"shopSort=" + shopSort.toString());
                if(shopSort != null && shopSort.size()>0){
                    // Each grid cell shows the row's "name", and a click sends that row's "id" as
                    // sortid.
                    SimpleAdapter simpleAdapter = new SimpleAdapter(this,shopSort,R.layout.main_activity_gradview_item,new String[]{"name"}, new int[]{R.id.tv_shop_sort_name});
                    gvSort.setAdapter(simpleAdapter);
                    gvSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            String sortid = shopSort.get(position).get("id");
                            Bundle argument = new Bundle();
                            argument.putString("sortid",sortid);
                            toActivity(MainActivity.this,SearchResultAsMapActivity.class,argument);
                            // onStart re-applies searchMenuState, so resetting it here hides the
                            // search menu on return.
                            searchMenuState = 0;
                        }
                    });
                }else {
                    showToast("\u6ca1\u6709\u67e5\u5230\u4efb\u4f55\u5206\u7c7b");
                }
                break;
            case SHOP_QUERY:
                // The list is stored before drawing, so the marker click and popupView, which read
                // the field, see the same list whose indexes became the zIndexes.
                dataList = (List<Map<String,String>>) data;
                addMarker(dataList);
                break;
            case USER_QUERY:
                // addUserMarker reads the field instead of taking a parameter, so the field must
                // be assigned before the call.
                userDataList = (List<Map<String, String>>) data;
                addUserMarker();
                break;
        }
    }

    @Override
    public void failure(int status) {
        // Every failed request shows the same toast, whatever its status.
        showToast("\u7f51\u7edc\u5f02\u5e38\uff01");
    }

    /**
     * A null list returns silently, and an empty list only shows a toast and leaves the current
     * overlays in place. Otherwise the map is cleared and one marker is added per row that has
     * coordinates.
     */
    private void addMarker(List<Map<String,String>> dataList){
        if (null == dataList) return;
        if (0 == dataList.size()) {
            showToast("\u9644\u8fd1\u8fd8\u6ca1\u6709\u5546\u5bb6\u5165\u9a7b");
            return;
        }

        if (null != mBaiduMap)
            mBaiduMap.clear();

        Log.i(TAG, "dataList=" + dataList);
        Map<String,String> itemMap;
        // The array keeps row indexes: a row with a missing coordinate leaves a null slot, which
        // getNearestPoint and the null check before the info window skip.
        LatLng[] latLngs = new LatLng[dataList.size()];
        View view;
        for (int i=0; i<dataList.size(); i++){
            itemMap = dataList.get(i);
            String sPointx = itemMap.get("pointx");
            String sPointy = itemMap.get("pointy");
            if (sPointx == null || "".equals(sPointx) || sPointy == null || "".equals(sPointy)) {
                showToast("MainActivity\u6ca1\u6709\u83b7\u53d6\u5230\u7ecf\u7eac\u5ea6");
                continue;
            }
            LatLng latLng = new LatLng(Double.parseDouble(sPointx), Double.parseDouble(sPointy));
            latLngs[i] = latLng;

            String status = itemMap.get("status");
            OverlayOptions ooA = null;

            Log.i(TAG,"status="+status);
            if ("0".equals(status)){
                ooA = new MarkerOptions().position(latLng)
                        .icon(bdGray).zIndex(i);
            } else if ("1".equals(status)){
                ooA = new MarkerOptions().position(latLng).icon(bdRed)
                        .zIndex(i);
            }
            // 将标记添加到地图上
            mBaiduMap.addOverlay(ooA);
        }

        // Once a fix is known, the info window opens over the shop nearest to it. For example,
        // with rows at 300 m, a null row and 120 m, shopIndex is 2.
        if (null != locationLatLng){
            //显示距离最近的商家信息窗
            int shopIndex = getNearestPoint(locationLatLng,latLngs);
            if (null != gcSearch){
                gcSearch.reverseGeoCode(new ReverseGeoCodeOption()
                        .location(locationLatLng));
            }

            view = popupView(shopIndex);
            if (null != view && null != latLngs[shopIndex]) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle arguments = new Bundle();
                        Map<String, String> dataMap = dataList.get(shopIndex);
                        if (null != dataMap.get("id") && !"".equals(dataMap.get("id"))) {
                            arguments.putInt("id", Integer.parseInt(dataMap.get("id")));
                            arguments.putString("name", dataMap.get("fullname"));
                        }
                        toActivity(MainActivity.this, ShopDetailActivity.class, arguments);
                    }
                });

                InfoWindow mInfoWindow = new InfoWindow(view, latLngs[shopIndex], 0);
                mBaiduMap.showInfoWindow(mInfoWindow);
            }
        }


        // The marker click listener is replaced on every call, so only the latest list's handler
        // runs.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            /**
             * 地图 Marker 覆盖物点击事件监听函数
             * @param marker 被点击的 marker
             */
            @Override
            public boolean onMarkerClick(final Marker marker) {
                // In user view, marker taps are consumed and no shop popup opens.
                if (0 == lookStatus)
                    return true;
                // 获得marker的位置坐标
                LatLng ll = marker.getPosition();
                // The zIndex is the row index assigned in the loop above, so it selects the
                // matching row of dataList.
                final int zIndex = marker.getZIndex();
                if (null != gcSearch) {
                    gcSearch.reverseGeoCode(new ReverseGeoCodeOption()
                            .location(ll));

                }
                // popupView returns the single shared view, refilled with this row's fields.
                final View view = popupView(zIndex);
                if (null == view) {
                    showToast("popupView\u521b\u5efa\u5931\u8d25!");
                    return false;
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle arguments = new Bundle();
                        Map<String, String> dataMap = dataList.get(zIndex);
                        if (null != dataMap.get("id") && !"".equals(dataMap.get("id"))) {
                            arguments.putInt("id", Integer.parseInt(dataMap.get("id")));
                            arguments.putString("name", dataMap.get("fullname"));
                        }
                        toActivity(MainActivity.this, ShopDetailActivity.class, arguments);
                    }
                });

                InfoWindow mInfoWindow = new InfoWindow(view, ll, 0);
                // 显示InfoWindow
                mBaiduMap.showInfoWindow(mInfoWindow);
                // Returning true consumes the click after the window is shown.
                return true;
            }
        });

    }


    private void addUserMarker(){
        // An empty list only shows a toast and leaves the existing overlays.
        if (0 == userDataList.size()) {
            showToast("\u9644\u8fd1\u8fd8\u6ca1\u6709\u7528\u6237");
        } else {
            if (null != mBaiduMap)
                mBaiduMap.clear();
            if (null != gcSearch) {
                gcSearch.reverseGeoCode(new ReverseGeoCodeOption()
                        .location(locationLatLng));
            }
            for (int i=0; i<userDataList.size(); i++){
                Map<String,String> itemMap = userDataList.get(i);
                String sPointx = itemMap.get("pointx");
                String sPointy = itemMap.get("pointy");
                // A row with a missing coordinate ends the whole method, so no rows after it are
                // drawn.
                if (sPointx == null || "".equals(sPointx) || sPointy == null || "".equals(sPointy)) {
                    showToast("MainActivity\u6ca1\u6709\u83b7\u53d6\u5230\u7ecf\u7eac\u5ea6");
                    return;
                }
                // Each user gets five bdUser markers: one at its own point and four at fixed
                // degree offsets. For example, (30.0, 120.0) also gets markers at (30.001,
                // 120.001), (29.9989, 120.0021), (29.99799, 119.99799) and (30.0023, 120.0003).
                LatLng latLng = new LatLng(Double.parseDouble(sPointx), Double.parseDouble(sPointy));
                OverlayOptions ooA = new MarkerOptions().position(latLng)
                        .icon(bdUser);
                mBaiduMap.addOverlay(ooA);
                LatLng latLng1 = new LatLng(Double.parseDouble(sPointx) + 0.001, Double.parseDouble(sPointy) + 0.001);
                OverlayOptions ooA1 = new MarkerOptions().position(latLng1)
                        .icon(bdUser);
                mBaiduMap.addOverlay(ooA1);
                LatLng latLng2 = new LatLng(Double.parseDouble(sPointx) - 0.0011, Double.parseDouble(sPointy) + 0.0021);
                OverlayOptions ooA2 = new MarkerOptions().position(latLng2)
                        .icon(bdUser);
                mBaiduMap.addOverlay(ooA2);
                LatLng latLng3 = new LatLng(Double.parseDouble(sPointx) - 0.00201, Double.parseDouble(sPointy) - 0.00201);
                OverlayOptions ooA3 = new MarkerOptions().position(latLng3)
                        .icon(bdUser);
                mBaiduMap.addOverlay(ooA3);
                LatLng latLng4 = new LatLng(Double.parseDouble(sPointx) + 0.0023, Double.parseDouble(sPointy) + 0.0003);
                OverlayOptions ooA4 = new MarkerOptions().position(latLng4)
                        .icon(bdUser);
                mBaiduMap.addOverlay(ooA4);
            }
        }
    }

    /**
     * 共有几个点时调用
     * @param latLngs  需要显示的点坐标
     * @return 距离currentLatLng最近的点在latLngs中的位置
     */
    private int getNearestPoint(LatLng currentLatLng, LatLng[] latLngs){
        // Index 0 is the default result, so an array without any point returns 0. The first
        // non-null point's distance is the baseline, and a later point wins only if it is strictly
        // closer. For example, distances 120, 80 and 80 return 1.
        double nearestDistance = 0;
        int nearestIndex = 0;
        LatLng latLng;
        for (int i = 0; i < latLngs.length; i++) {
            latLng = latLngs[i];
            if (null == latLng)
                continue;
            double dis = DistanceUtil.getDistance(currentLatLng, latLng); // 获取两点距离
            if (i == 0 || null == latLngs[nearestIndex]){
                nearestIndex = i;
                nearestDistance = dis;
            } else {
                if (nearestDistance > dis){
                    nearestIndex = i;
                    nearestDistance = dis;
                }
            }
        }
        return nearestIndex;
    }

    private View popupView(int zIndex){
        // The view is inflated once and reused, so each call overwrites the previous shop's texts,
        // image and cancel listener.
        if (null ==popView) {
            popView = View.inflate(this, R.layout.activity_search_result_as_map_item_layout, null);
        }

        LinearLayout llResultItem = (LinearLayout) popView.findViewById(R.id.ll_search_result_map_item);
        llResultItem.setBackgroundResource(R.mipmap.kuang);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llResultItem.getLayoutParams();
        if (null != layoutParams) {
            // The division happens first: a 1080 px screen gives 1080 / 8 = 135, then 135 * 7 =
            // 945 px.
            layoutParams.width = ScreenUtil.getScreenWidth(this) / 8 * 7;
            llResultItem.setLayoutParams(layoutParams);
        }

        TextView tvShopName = (TextView) popView.findViewById(R.id.tv_search_result_item_goods_name);
        ImageView imgLogo = (ImageView) popView.findViewById(R.id.img_shop_logo);
        TextView tvAddress = (TextView) popView.findViewById(R.id.tv_shop_detail_address);
        TextView tvPhone = (TextView) popView.findViewById(R.id.tv_shop_contact_phone);
        RatingBar rbLevel = (RatingBar) popView.findViewById(R.id.rb_shop_level);
        LinearLayout llCancle = (LinearLayout) popView.findViewById(R.id.ll_cancle);

        // Returns null while no shop list has arrived. addMarker then skips the info window, and
        // the marker click shows a toast.
        if (null != dataList) {
            final Map<String, String> data = dataList.get(zIndex);
            tvShopName.setText(data.get("fullname"));
            try {
                // If displayImage throws, the error becomes a toast and the other fields are still
                // filled.
                ImageLoader.getInstance().displayImage(data.get("logo"), imgLogo);
            } catch (Exception e) {
                e.printStackTrace();
                showToast("\u56fe\u7247\u52a0\u8f7d\u5931\u8d25" + e.getMessage());
            }
            tvAddress.setText(data.get("address"));
            tvPhone.setText(data.get("contact"));

            // A missing or non-numeric level shows no stars.
            try {
                rbLevel.setRating(Float.parseFloat(data.get("level")));
            } catch (NumberFormatException e) {
                rbLevel.setRating(0);
            }
            llCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cancel button hides only the info window; the markers stay on the map.
                    mBaiduMap.hideInfoWindow();
                }
            });
            return popView;
        }

        return null;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_user_head_icon:
                // Before the left menu opens, the bottom menu, the search menu and the keyboard
                // are closed so none of them stays over it.
                if (bottomMenuFragment.getIsBottomMenuVisible()){
                    bottomMenuFragment.scrollToContent();
                }
                if (1 == searchMenuState){
                    searchMenuState = 0;
                    setSearchMenuVisibility(searchMenuState);
                }
                KeyBoardUtils.closeKeybord(edtSearch,this);
                // A new listener is created here just to call scrollToMenu, and the same is done
                // for scrollToContent at ll_alpha.
                new MainActivityLeftMenuOnTouchListener(this).scrollToMenu();
                break;
            case R.id.ll_scan_icon:
                showToast("\u4e8c\u671f\u5b9e\u73b0");
                break;
            case R.id.edt_search:
                // Flips the state between 0 and 1 and applies it at once.
                searchMenuState = 0==searchMenuState ? 1:0;
                setSearchMenuVisibility(searchMenuState);

                break;
            case R.id.ll_wifi:
                Bundle params = new Bundle();
                // Before the first location fix the list opens without a position.
                if (currentLocation != null) {
                    params.putDouble("long",currentLocation.longitude);
                    params.putDouble("lat",currentLocation.latitude);
                }
                toActivity(this,ConnectWifiActivity.class,params);
                break;
            case R.id.ll_search_user:
                // The map is cleared before switching views. changeShowData then either redraws
                // from the cached list or asks the server.
                if (null != mBaiduMap)
                    mBaiduMap.clear();
                switch (lookStatus){
                    // Each branch sets the two labels and flips lookStatus, so the labels change
                    // every time the view changes.
                    case 0://显示商家数据
                        changeShowData(dataList,SHOP_QUERY);
                        tvUserShop1.setText("\u7528");
                        tvUserShop2.setText("\u6237");
                        lookStatus = 1;
                        break;
                    case 1://显示用户数据
                        changeShowData(userDataList,USER_QUERY);
                        tvUserShop1.setText("\u5546");
                        tvUserShop2.setText("\u5bb6");
                        lookStatus = 0;
                        break;
                }
                break;
            case R.id.rl_user_setting:
                toActivity(this, UserSettingsActivity.class);
                break;
            case R.id.rl_open_shop:
                toActivity(this, ShopListActivity.class);
                break;
            case R.id.ll_alpha:
                MainActivityLeftMenuOnTouchListener touchListener = new MainActivityLeftMenuOnTouchListener(this);
                touchListener.scrollToContent();
                break;
        }
    }

    /**
     * With cached rows the data is redrawn. With none, the server is queried at the latest fix,
     * and nothing happens before the first fix arrives.
     */
    private void changeShowData(List<Map<String,String>> data,int actionType){
        if (null != data && 0 != data.size()){
            if (USER_QUERY == actionType){
                addUserMarker();
            }else if (SHOP_QUERY == actionType){
                addMarker(data);
            }
        } else {
            if (null != locationLatLng) {
                doPost(locationLatLng.latitude, locationLatLng.longitude, actionType);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        if (mLocClient != null)
            mLocClient.stop();
        if (null != gcSearch)
            gcSearch.destroy();

        // 销毁地图
        mMapView.onDestroy();
        // Setting mMapView to null makes the location callback return early for any fix that still
        // arrives.
        mMapView = null;
        super.onDestroy();
        // The descriptors are recycled last, after the map and super.onDestroy.
        if (0 != descriptors.size()){
            for (BitmapDescriptor descriptor:descriptors){
                descriptor.recycle();
            }
        }
    }

    @Override
    protected void onResume() {
        // The MapView is told of each resume and pause before the superclass call.
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Both states close the keyboard; a value other than 0 or 1 changes nothing.
     */
    private void setSearchMenuVisibility(int state){
        switch (state){
            case 0:
                KeyBoardUtils.closeKeybord(edtSearch,this);
                llSearchMenu.setVisibility(View.GONE);
                break;
            case 1:
                KeyBoardUtils.closeKeybord(edtSearch,this);
                llSearchMenu.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Writes the new margin and reassigns the params so the layout updates. A margin of leftEdge
     * hides the menu and rightEdge (0) shows it fully.
     */
    public void setMenuParams(int leftMargin){
        menuParams.leftMargin = leftMargin;
        menu.setLayoutParams(menuParams);
    }

    public int getLeftMargin(){
        return menuParams.leftMargin;
    }

    public int getLeftEdge() {
        return leftEdge;
    }

    public int getRightEdge() {
        return rightEdge;
    }

    public boolean getIsMenuVisible() {
        return isMenuVisible;
    }

    public void setIsMenuVisible(boolean isVisible) {
        this.isMenuVisible = isVisible;
    }

    public RelativeLayout.LayoutParams getMenuParams() {
        return menuParams;
    }

    public View getMenu() {
        return menu;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    @Override
    public void onBackPressed() {
        // Only the positive button finishes the activity, and every button dismisses the dialog.
        ViewUtils.showExitDialog(this,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        MainActivity.this.finish();
                        break;
                }
                dialog.dismiss();
            }
        });
    }
}
