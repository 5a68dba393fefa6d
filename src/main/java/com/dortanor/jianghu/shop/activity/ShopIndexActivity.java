/*
 * Shows the home screen of the shop whose id is kept in the locally stored current state. onCreate
 * reads that id, then initHeadView loads the shop row from the local database, sets the title,
 * loads the door picture on a background thread and links the open/closed checkbox to the server.
 * initGridView then builds the function menu. The background thread hands the finished picture to
 * the UI thread through MyHandler, using the static shopHead and shopHeadIV fields.
 */
package com.dortanor.jianghu.shop.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.ta.util.db.TASQLiteDatabase;
import com.dortanor.jianghu.BaseActivity;
import com.dortanor.jianghu.R;
import com.dortanor.jianghu.c2sever.AsyncHttpHelper;
import com.dortanor.jianghu.c2sever.Field;
import com.dortanor.jianghu.c2sever.ResultResolver;
import com.dortanor.jianghu.entity.JhShop;
import com.dortanor.jianghu.mywidget.NavigationBar;
import com.dortanor.jianghu.mywidget.NoScrollGridView;
import com.dortanor.jianghu.utils.BitmapUtils;
import com.dortanor.jianghu.utils.DBUtils;
import com.dortanor.jianghu.utils.Util;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 店铺首页
 */
public class ShopIndexActivity extends BaseActivity {
	/**
	 * Local row for the current shop. It is null when no row matches, and then the title, header
	 * image and checkbox are left as inflated.
	 */
	private JhShop shop;
	/**
	 * Static because the static nested MyHandler can reach only static fields of the activity.
	 */
	private static ImageView shopHeadIV;
	private static Bitmap shopHead;
	private MyHandler mHandler;
	private String shopId;
	private TASQLiteDatabase mDB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_index);
		// Created on the main thread, so its messages are handled there and handleMessage may
		// update views.
		mHandler = new MyHandler();
		mDB = DBUtils.getDatabase(this);
		shopId = String.valueOf(DBUtils.getCurrentState(mDB).getShopId());
		initHeadView();
		initGridView();
	}

	/**
	 * 头部区域初始化
	 */
	private void initHeadView() {
		// shopId is the String form of the numeric id, so the clause reads, for example, id=12.
		List<JhShop> shopList = mDB.query(JhShop.class, false,
				"id=" + shopId, null, null, null, null);
		if (shopList.size() > 0) {
			shop = shopList.get(0);
			((NavigationBar) findViewById(R.id.navi_bar)).setTitle(shop.getFullname());
			shopHeadIV = (ImageView) findViewById(R.id.iv_shop_head);
			new Thread(new Runnable() {
				@Override
				public void run() {
					WindowManager windowsManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					Bitmap shopPic = Util.getbitmap(shop.getDoorpic());
					// When no picture is returned, no message is sent and the header image stays
					// as in the layout.
					if (shopPic != null) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						shopPic.compress(Bitmap.CompressFormat.JPEG, 70,
								baos);
						// The scaled picture is passed the display width and published through the
						// static field before the message is sent, so the handler reads the
						// finished bitmap.
						shopHead = BitmapUtils.fitBitmap(shopPic,
								windowsManager.getDefaultDisplay()
										.getWidth());
						mHandler.sendEmptyMessage(MyHandler.LOAD_HEAD_IMAGE_FINISH);
					}
				}
			}).start();
			final CheckBox shopStateCb = (CheckBox) findViewById(R.id.cb_shop_state);
			// Status 1 shows as checked; any other value shows as unchecked.
			shopStateCb.setChecked(shop.getStatus() == 1);
			shopStateCb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, String> shopParam = new HashMap<String, String>();
					// By the time onClick runs the box has already toggled, so its current state
					// is the status being requested: checking it sends 1 and unchecking sends 0.
					shopParam.put("shopid", shopId);
					shopParam.put(Field.Shop.PRE + "status",
							String.valueOf((shopStateCb.isChecked() ? 1 : 0)));
					AsyncHttpHelper.getInstance(ShopIndexActivity.this)
							.setUrl("shop", "updateInfo").setParams(shopParam)
							.jsonParser(new ResultResolver() {
								@Override
								public void success(Object data, int status) {
									// The box keeps the state the click gave it, and the local row
									// stores it for the next visit.
									shop.setStatus(shopStateCb.isChecked() ? 1 : 0);
									mDB.update(shop, "id=" + shopId);
								}

								@Override
								public void failure(int status) {
									// The box is set back, so it shows the status the server kept.
									shopStateCb.setChecked(!shopStateCb.isChecked());
									showToast("操作失败，请重试");
								}
							}).post();
				}
			});
		}
	}

	/**
	 * 功能菜单区域初始化
	 */
	private void initGridView() {
		int[] iconIds = new int[] { R.mipmap.shop_setting,
				R.mipmap.shop_manage, R.mipmap.order_manage,
				R.mipmap.comment_manage, R.mipmap.friend_manage,
				R.mipmap.shop_activity, R.mipmap.discount_coupon,
				R.mipmap.publish_task, R.mipmap.receive_task };
		String[] itemTexts = new String[] { "店铺设置", "店铺管理", "订单管理", "评论管理",
				"好友管理", "店铺活动", "优惠券", "发布任务", "接收任务" };
		NoScrollGridView gridView = (NoScrollGridView) findViewById(R.id.no_scroll_gridview);
		gridView.setClickable(true);
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;
		// itemTexts must have as many entries as iconIds, since both are read at the same index.
		for (int i = 0; i < iconIds.length; i++) {
			// Each entry maps "img" and "title" to the icon and text views of one grid cell
			// through the SimpleAdapter below.
			map = new HashMap<String, Object>();
			map.put("img", iconIds[i]);
			map.put("title", itemTexts[i]);
			dataList.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, dataList,
				R.layout.activity_shop_index_gridview_item, new String[] {
						"img", "title" }, new int[] { R.id.img_item_icon,
						R.id.tv_item_text });
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions follow the order of iconIds and itemTexts. Only the first two entries
				// open a screen; taps on the other seven do nothing.
				switch (position) {
				case 0:
					Bundle arg = new Bundle();
					// The settings screen receives the id as a String under the key "shopid".
					arg.putString("shopid", ShopIndexActivity.this.shopId);
					toActivity(ShopIndexActivity.this, ShopSettingActivity.class, arg);
					break;
				case 1:
					toActivity(ShopIndexActivity.this, ShopManagerActivity.class);
				}
			}
		});
	}

	private static class MyHandler extends Handler {
		/**
		 * Sent by the loader thread once shopHead is ready; the handler then shows it in
		 * shopHeadIV.
		 */
		private static final int LOAD_HEAD_IMAGE_FINISH = 1;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_HEAD_IMAGE_FINISH:
				shopHeadIV.setImageBitmap(shopHead);
				break;
			}
		}
	}
}
