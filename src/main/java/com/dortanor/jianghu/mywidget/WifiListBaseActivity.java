/*
 * Shows the current Wi-Fi network name and a list of scanned networks, each as a name and a signal
 * figure, through a SimpleAdapter backed by mWifiList. onCreate binds the views and builds the
 * adapter and helpers. It then loads the scan data, or, when Wi-Fi is not enabled, asks the user
 * to turn it on and finishes the activity if they decline. The activity registers itself as click
 * listener for the list and the count label, so subclasses react by overriding onClick and
 * onItemClick.
 */
package com.dortanor.jianghu.mywidget;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dortanor.jianghu.BaseActivity;
import com.dortanor.jianghu.R;
import com.dortanor.jianghu.utils.ConnectionHelper;
import com.dortanor.jianghu.utils.WifiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WifiListBaseActivity extends BaseActivity implements  AdapterView.OnItemClickListener,View.OnClickListener{
    protected TextView wifiNameTv;
    protected TextView wifiNumTv;
    protected ListView wifiLv;

    protected WifiHelper mWifi;
    protected ConnectionHelper mConnection;
    protected SimpleAdapter wifiAdapter;
    protected ArrayList<HashMap<String,Object>> mWifiList;
    protected List<ScanResult> wifiResults;
    /**
     * Map keys for each row: SimpleAdapter binds from[0] to tv_wifi_name and from[1] to
     * tv_wifi_info, so this order must match the id array.
     */
    protected String[] from = new String[]{"wifiName","wifiInfo"};



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_index_base);

        initView();
        showCurrentWifiData();
    }

    private void initView(){
        wifiNameTv = (TextView) findViewById(R.id.tv_wifi_name);
        wifiNumTv = (TextView) findViewById(R.id.tv_wifi_num);
        wifiLv = (ListView) findViewById(R.id.wifi_list);
        wifiLv.setOnItemClickListener(this);
        wifiNumTv.setOnClickListener(this);
    }

    private void showCurrentWifiData(){
        //初始化适配器
        mWifiList = new ArrayList<>();
        // The adapter holds mWifiList itself, so rows added to that list later appear after
        // notifyDataSetChanged.
        wifiAdapter = new SimpleAdapter(this, mWifiList,R.layout.wifi_list_item,
                from, new int[]{R.id.tv_wifi_name,R.id.tv_wifi_info});
        wifiLv.setAdapter(wifiAdapter);

        //wifi助手，连接助手初始化
        mWifi = new WifiHelper(this);
        mConnection = new ConnectionHelper(this);

        //判断wifi是否可以用
        if(mWifi.checkState() != WifiManager.WIFI_STATE_ENABLED){
            showWifiSettingDialog();
        }else {
            getCurrentWifiData();
        }
    }

    /**
     * 显示当前Wifi数据
     */
    private void getCurrentWifiData(){
        mWifi.startScan();
        wifiNameTv.setText(mWifi.getSSID());
        wifiResults = mWifi.getWifiList();
        wifiNumTv.setText("");

        // Rows are appended to mWifiList without clearing it, so each call adds another full set
        // of results.
        for (ScanResult result : wifiResults){
            HashMap<String,Object> wifi = new HashMap<>();//创建实例
            wifi.put(from[0],result.SSID);
            // level + 100 is added as an int before the string concatenation: a level of -45 gives
            // 55 and the text "55%".
            wifi.put(from[1],result.level+100+"%");
            mWifiList.add(wifi);
        }

        Log.i("wifiHelper",String.valueOf(mWifi.lookUpScan()));

        wifiAdapter.notifyDataSetChanged();
    }

    /**
     * 显示一个打开wifi的dialog
     */
    private void showWifiSettingDialog(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage("请先打开Wifi");
        dialog.setPositiveButton("打开Wifi", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The data is loaded right after openWifi returns, within the same click handler.
                mWifi.openWifi();
                getCurrentWifiData();
            }
        });

        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining closes the screen, since the list is only filled when Wi-Fi is on.
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
