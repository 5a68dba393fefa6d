/*
 * Lets the user enter a WiFi name and password for the current shop and post them to the server's
 * shop updateInfo action. On success it stores the returned WiFi record in the local database and
 * closes the screen. onCreate opens the database and reads the shop id that saveContent later
 * sends. checkContent must run before the request, because it fills the trimmed name and password
 * fields that the request reads. Tapping an inherited scan result asks for a password and adds a
 * network configuration, and a nested receiver only logs connectivity changes.
 */
package com.dortanor.jianghu.shop.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.ta.common.TAStringUtils;
import com.ta.util.db.TASQLiteDatabase;
import com.dortanor.jianghu.R;
import com.dortanor.jianghu.c2sever.AsyncHttpHelper;
import com.dortanor.jianghu.c2sever.Field;
import com.dortanor.jianghu.c2sever.ResultResolver;
import com.dortanor.jianghu.entity.Wifi;
import com.dortanor.jianghu.mywidget.WifiListBaseActivity;
import com.dortanor.jianghu.utils.DBUtils;
import com.dortanor.jianghu.utils.JSONParser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses wifiResults, mWifi and mConnection, which are not declared here and so come from the
 * superclass.
 */
public class ShopWifiActivity extends WifiListBaseActivity
{

	private EditText	wifiNameEt;
	private EditText	wifiPasswordEt;
	/**
	 * Set only by checkContent, already trimmed, and read by saveContent when it builds the
	 * request.
	 */
	private String	wifiName;
	private String	wifiPassword;
	/**
	 * String form of the current state's shop id; it is sent as "shopid" and also written into the
	 * stored WiFi row.
	 */
	private String	shopIdDB;
	private TASQLiteDatabase mDB;
	
	private void showWifiList() {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDB = DBUtils.getDatabase(this);
		// Runs after mDB is assigned, because getCurrentState reads from that database.
		shopIdDB = String.valueOf(DBUtils.getCurrentState(mDB).getShopId());
		initView();
	}

	private void initView() {
		// Unhides the form section of the layout before its two fields are looked up.
		findViewById(R.id.ll_shop_wifi_form).setVisibility(View.VISIBLE);
		wifiNameEt = (EditText) findViewById(R.id.et_wifi_name);
		wifiPasswordEt = (EditText) findViewById(R.id.et_wifi_password);
	}
	/**
	 * Sends nothing when validation fails, leaving the error marks on the fields.
	 */
	public void saveContent(View view) {
		if (checkContent())
		{
			HashMap<String, String> map = new HashMap<String, String>();
			if (checkContent())
			{
				map.put("shopid", shopIdDB);
				map.put("wf.ssid", wifiName);
				map.put("wf.password", wifiPassword);
				// Posts the three parameters to the "shop" controller's "updateInfo" action, and
				// the ResultResolver receives the outcome.
				AsyncHttpHelper.getInstance(ShopWifiActivity.this).setUrl
					("shop", "updateInfo")
					.setParams(map)
					.jsonParser(new ResultResolver(){

						@Override
						public void success(Object data, int resultCode)
						{
							Log.i("AsyncHttpHelper", "Wifi\u64cd\u4f5c\u7ed3\u679c:" + data.toString());
							// Ensures the Wifi table exists before insertWifi writes to it.
							DBUtils.createDBTable(mDB, Wifi.class);
							HashMap<String, String> mapData = null;
							try
							{
								// Reads the response's "data" object into a map using the
								// Field.Wifi key list; on a JSON error it returns without
								// finishing, so the screen stays open and no toast is shown.
								mapData = JSONParser.parseMap(Field.Wifi.toStrings(), 
															  ((JSONObject)data).getJSONObject("data"));
							}
							catch (JSONException e1)
							{
								e1.printStackTrace();
								return;
							}
							if (mapData != null)
							{
								// Adds the shop id so the stored row is tied to this shop.
								mapData.put("shopid", shopIdDB);
								DBUtils.insertWifi(mDB, mapData);
							}
							// This is reached only on success. failure() tells the user, who stays on
							// this screen.
							finish();
						}
						@Override
						public void failure(int resultCode)
						{
							showToast("保存失败，请重试");
						}
					}).post();
			}
		}
		
	}

	/**
	 * Returns true only when both trimmed fields are non-blank. As a side effect it stores the
	 * trimmed values that saveContent sends.
	 */
	private boolean checkContent() {
		boolean valid = true;

		// Clears old error marks so only the current problems are shown.
		wifiNameEt.setError(null);
		wifiPasswordEt.setError(null);

		wifiName = wifiNameEt.getText().toString().trim();
		wifiPassword = wifiPasswordEt.getText().toString().trim();

		// Both checks run without an early return, so both blank fields get marked; the password
		// field requests focus last and keeps it.
		if (TAStringUtils.isBlank(wifiName))
		{
			wifiNameEt.requestFocus();
			wifiNameEt.setError(getString(R.string.error_field_required));
			valid = false;
		}

		if (TAStringUtils.isBlank(wifiPassword))
		{
			wifiPasswordEt.requestFocus();
			wifiPasswordEt.setError(getString(R.string.error_field_required));
			valid = false;
		}

		return valid;
	}
	/**
	 * Inner receiver that reads connectivity state on each broadcast and only logs it.
	 */
	public class NetworkReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo net = cm.getActiveNetworkInfo();// 获取当前活动的网络信息
			// getActiveNetworkInfo gives null when there is no active network.
			if (net == null)
			{
				Log.i("@@NetworkReceiver", "\u65e0\u7f51\u7edc\u8fde\u63a5");
			}
			else
			{
				Log.i("@@NetworkReceiver", "\u7f51\u7edc\u8fde\u63a5\u7c7b\u578b\u4e3a" + net.getTypeName());
			}
			NetworkInfo.State wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState(); // 获取wifi的连接情况
			// SUSPENDED or UNKNOWN states match neither branch and log nothing.
			if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING)
			{
				Log.i("NetworkReceiver", "\u8fde\u63a5wifi");
				WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = mWifiManager.getConnectionInfo();
				// Logs the BSSID, hidden flag, IP (converted from its int form by
				// formatIpAddress), link speed joined to the MAC, RSSI, SSID and supplicant state.
				Log.i("NetworkReceiver", "\u8fde\u63a5wifi\u7684\u4fe1\u606f\uff1a\n" + "\n" +
					 "\u83b7\u53d6BSSID\u5c5e\u6027\uff08\u6240\u8fde\u63a5\u7684WIFI\u8bbe\u5907\u7684MAC\u5730\u5740\uff09\uff1a" + info.getBSSID() + "\n\n" + 
					 "\u83b7\u53d6SSID \u662f\u5426\u88ab\u9690\u85cf\uff1a" + info.getHiddenSSID() + "\n\n" + 
					 "\u83b7\u53d6IP \u5730\u5740\uff1a" + Formatter.formatIpAddress(info.getIpAddress()) + "\n\n" + 
					 "\u83b7\u53d6\u8fde\u63a5\u7684\u901f\u5ea6\uff1a" + info.getLinkSpeed() + info.getMacAddress() + "\n\n" + 
					 "\u83b7\u53d6802.11n \u7f51\u7edc\u7684\u4fe1\u53f7\uff1a" + info.getRssi() + "\n\n" + 
					 "\u83b7\u53d6SSID\uff08\u6240\u8fde\u63a5\u7684WIFI\u7684\u7f51\u7edc\u540d\u79f0\uff09\uff1a" + info.getSSID() + "\n\n" + 
					 "\u83b7\u53d6\u5177\u4f53\u5ba2\u6237\u7aef\u72b6\u6001\u7684\u4fe1\u606f\uff1a" + info.getSupplicantState());
			}
			else if((wifi == NetworkInfo.State.DISCONNECTED || wifi == NetworkInfo.State.DISCONNECTING)){
				Log.i("NetworkReceiver", "\u65ad\u5f00wifi");
			}
		}

		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The tapped position indexes the inherited scan result list.
		final ScanResult wifi = wifiResults.get(position);
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		final EditText passwordEt = new EditText(this);
		dialog.setTitle("\u8bf7\u8f93\u5165Wifi\u5bc6\u7801:");
		dialog.setView(passwordEt);
		dialog.setPositiveButton("\u8fde\u63a5", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// If the chosen access point is the one now connected, that network is
				// disconnected before the new configuration is added.
				if (mWifi.getBSSID().equals(wifi.BSSID)){
					mWifi.disconnectWifi(mWifi.getNetworkId());
				}
				String wifiPw = passwordEt.getText().toString();
				// Builds the configuration from the scanned SSID, the password as typed (not
				// trimmed), and the type of mConnection's network info.
				WifiConfiguration config = mWifi.createWifiConfig(wifi.SSID, wifiPw, mConnection.getNetInfo().getType());
				mWifi.addNetwork(config);
			}
		});
		dialog.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		dialog.create().show();
	}	
}
