/*
 * Reads a latitude and longitude from the intent extras and asks the server's shop ListWifi method
 * for shared Wi-Fi points near them. It caches the returned rows in the local WifiCache table and
 * shows how many there are. The header click opens WifMapActivity. A list item tap opens a dialog
 * whose connect button only shows a toast.
 */
package com.dortanor.jianghu.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ta.util.db.TASQLiteDatabase;
import com.dortanor.jianghu.c2sever.AsyncHttpHelper;
import com.dortanor.jianghu.c2sever.C2Sever;
import com.dortanor.jianghu.c2sever.Field;
import com.dortanor.jianghu.c2sever.ResultResolver;
import com.dortanor.jianghu.entity.WifiCache;
import com.dortanor.jianghu.mywidget.WifiListBaseActivity;
import com.dortanor.jianghu.utils.DBUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConnectWifiActivity extends WifiListBaseActivity {

    private double lat;
    private double lon;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so lat and lon are set before the base class
        // builds the screen. With no extras both stay 0.0. Longitude comes from the key "long".
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            lat = bundle.getDouble("lat");
            lon = bundle.getDouble("long");
        }
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate because the success callback writes to wifiNumTv.
        getSharedWifiInfo();
	}

	@Override
	public void onClick(View v) {
		toActivity(this, WifMapActivity.class);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("连接共享Wifi");
		builder.setPositiveButton("连接共享Wifi",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showToast("正在开发连接Wifi中");
						}
					});
		builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

    private void getSharedWifiInfo() {
        TASQLiteDatabase db = DBUtils.getDatabase(this);
        // The table must exist before the async callback inserts rows into it.
        DBUtils.createDBTable(db, WifiCache.class);

        Map<String, String> map = new HashMap<>();
        // Latitude goes out as pointx and longitude as pointy, both as decimal strings; for
        // example, 31.2 becomes "31.2".
        map.put("pointx", String.valueOf(lat));
        map.put("pointy", String.valueOf(lon));

        AsyncHttpHelper.getInstance(this)
                .setUrl("shop", C2Sever.Method.ListWifi)
                .setParams(map)
                .jsonListParser(Field.WifiCache.toStrings(), new ResultResolver() {
                    @Override
                    public void success(Object data, int status) {
                        ArrayList<HashMap<String, String>> dataList = (ArrayList<HashMap<String, String>>)data;
                        // A null or empty list leaves the cache and the label unchanged. Five rows
                        // give the label "查看附近的5个免费热点位置". Failures are ignored.
                        if (dataList != null && !dataList.isEmpty()) {
                            DBUtils.insertWifiCaches(db, dataList);
                            wifiNumTv.setText("查看附近的" + dataList.size() + "个免费热点位置");
                        }
                    }

                    @Override
                    public void failure(int status) {

                    }
                }).post();
    }
}
