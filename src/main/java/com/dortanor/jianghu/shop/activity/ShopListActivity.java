/*
 * Shows the user's shops in a grid with an extra add-shop cell at the end, and lets the user open,
 * select and delete shops. On creation it asks the server whether the user's identity is verified
 * and fetches the shop categories into the local database. It also fetches the user's shops, shows
 * them by name, tags each row with the current user id and stores the rows locally. A background
 * thread then fetches door pictures and hands them to the UI thread. The navigation bar's right
 * button switches between open mode and delete mode by swapping the grid's item click listener.
 */
package com.dortanor.jianghu.shop.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ta.util.db.TASQLiteDatabase;
import com.dortanor.jianghu.BaseActivity;
import com.dortanor.jianghu.R;
import com.dortanor.jianghu.activity.user.UserVerifyActivity;
import com.dortanor.jianghu.c2sever.AsyncHttpHelper;
import com.dortanor.jianghu.c2sever.C2Sever;
import com.dortanor.jianghu.c2sever.Field;
import com.dortanor.jianghu.c2sever.ResultResolver;
import com.dortanor.jianghu.entity.JhShop;
import com.dortanor.jianghu.entity.ShopSort;
import com.dortanor.jianghu.mywidget.NavigationBar;
import com.dortanor.jianghu.utils.DBUtils;
import com.dortanor.jianghu.utils.JSONParser;
import com.dortanor.jianghu.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺列表界面
 */
public class ShopListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private Context mContext;
	private static final int LOAD_IMAGE_FINISH = 0;
	private static final int SAVE_DB_FINISH = 1;
	private MyGridViewAdapter mAdapter = null;
	/**
	 * Grid rows, each map holding "shopid", the name under nameKey and, once loaded, a Bitmap
	 * under imageKey. The adapter reads this same list object, so changes here show after
	 * notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> mData = null;
	private String nameKey = "nameKey";
	private String imageKey = "imageKey";
	private GridView shopGv;
	private NavigationBar naviBar;
	private RelativeLayout delBtContainerRl;
	private Button delBt;
	private TASQLiteDatabase mDataBase;
	/**
	 * Per-position flags the adapter reads to show the check mark. It is rebuilt to mData's size
	 * whenever the selection changes or is reset.
	 */
	private boolean[] mIsChecked;
	/**
	 * Set asynchronously by checkIdVerified. The add-shop cell opens AddShopActivity only while
	 * this is true; otherwise a tap re-runs the check.
	 */
	private boolean isIDVerify = false;

	/**
	 * Created on the main thread, so handleMessage and the runnables posted by the image thread
	 * run on the UI thread. LOAD_IMAGE_FINISH redraws the grid after the bitmaps are stored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_IMAGE_FINISH:
				mAdapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_list);
		mContext = this;
		mDataBase = DBUtils.getDatabase(this);
		// Verification runs alongside the table setup and the shop fetch, and isIDVerify stays
		// false until the reply arrives.
		checkIdVerified(new VerifyCallback() {
			
			@Override
			public void onVerifyResult(boolean state) {
				isIDVerify = state;
			}
		});
		// Both tables must exist before the category and shop replies insert into them.
		DBUtils.createDBTable(mDataBase, JhShop.class);
		DBUtils.createDBTable(mDataBase, ShopSort.class);
		initShopSortDBTable();
		initView();
	}
	
	/**
	 * 加载店铺分类信息表
	 */
	private void initShopSortDBTable(){
		// Fetches the category list and stores it; the failure handler does nothing, so a failed
		// request changes no rows.
		AsyncHttpHelper
		.getMultiInstance(mContext)
		.setUrl("shopsort", C2Sever.Method.List)
		.setParams(null)
		.jsonListParser(Field.ShopSort.toStrings(),
				new ResultResolver() {
					@Override
					public void success(Object data, int status) {
						@SuppressWarnings("unchecked")
						ArrayList<HashMap<String, String>> dataList = (ArrayList<HashMap<String, String>>) data;
						DBUtils
								.insertShopSorts(mDataBase, dataList);
					}

					@Override
					public void failure(int status) {
					}
				}).post();
	}
	/**
	 * Receives the verification outcome: false both on request failure and when the server reports
	 * the user as not verified.
	 */
	public interface VerifyCallback{
		void onVerifyResult(boolean state);
	}
	/**
	 * 是否已经身份认证
	 * @param verify 是否验证接口
	 */
	private void checkIdVerified(VerifyCallback verify) {
		AsyncHttpHelper
				.getMultiInstance(this)
				.setUrl("user", C2Sever.Method.Heart)
				.setParams(null)
				.jsonParserString(
						new ResultResolver() {
							@Override
							public void success(Object data, int status) {
								boolean isVerify = false;
								try {
									// Boolean.parseBoolean is true only for the text "true",
									// ignoring case. Any other "idstate" value, or a
									// JSONException, leaves isVerify false.
									isVerify = Boolean
											.parseBoolean(JSONParser
													.parseString(
															"idstate",
															new JSONObject(
																	data.toString())));

								} catch (JSONException e) {
									e.printStackTrace();
								}
								// The result is written to the local database before branching,
								// whatever its value.
								DBUtils.setIsReceiveVerifyState(mDataBase,
										isVerify);
								if (isVerify) {
									verify.onVerifyResult(true);
								} else {
									// 还未进行身份认证,弹出提示对话框
									AlertDialog.Builder dialog = new AlertDialog.Builder(
											ShopListActivity.this);
									dialog.setTitle("身份验证");
									dialog.setMessage("对不起，您还未进行身份验证。请先进行身份验证……");
									// Not cancelable, so the user must pick a button, and both
									// buttons finish this activity.
									dialog.setCancelable(false);
									dialog.setPositiveButton("身份验证",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													toActivity(
															ShopListActivity.this,
															UserVerifyActivity.class);
													finish();
												}
											});
									dialog.setNegativeButton("返回",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													finish();
												}
											});
									dialog.create().show();
									// Reported right after the dialog is shown, before the user
									// chooses a button.
									verify.onVerifyResult(false);
								}
							}

							@Override
							public void failure(int status) {
								verify.onVerifyResult(false);
							}

						}).post();

	}

	private void initView() {
		delBtContainerRl = (RelativeLayout) findViewById(R.id.rl_bt_container);
		delBt = (Button) findViewById(R.id.bt_del);
		// Deletion needs confirmation; only the positive button removes the checked shops.
		delBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				dialog.setTitle("警告")
						.setMessage("此店铺中所有的商品分类及商品将全部删除且无法恢复，请谨慎操作！");
				dialog.setNegativeButton("取消删除",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				dialog.setPositiveButton("确定删除",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								delCheckedItems();
							}

						});
				dialog.create().show();
			}
		});
		naviBar = (NavigationBar) findViewById(R.id.navi_bar);
		naviBar.setRightButtonListener(new View.OnClickListener() {
			// Toggle kept inside the listener: true means the next tap enters delete mode, false
			// means it returns to open mode.
			public boolean isPressed = true;

			@Override
			public void onClick(View v) {
				naviBar.setRightButtonPressed(isPressed);
				delBtContainerRl.setVisibility(isPressed ? View.VISIBLE
						: View.GONE);
				delBt.setText("点击选择店铺");
				// In delete mode the button stays unclickable until a shop is tapped; onItemClick
				// then enables it.
				delBt.setClickable(!isPressed);
				delBt.setPressed(isPressed);
				if (isPressed) {
					// The tap that opened a shop left it checked, so selection starts empty.
					shopGv.clearChoices();
					shopGv.setClickable(isPressed);
					shopGv.setOnItemClickListener(ShopListActivity.this);
				} else {
					shopGv.setClickable(isPressed);
					shopGv.setOnItemClickListener(openShopListener);
				}
				// Leaving delete mode drops the grid's selection and hides every check mark.
				if (!isPressed) {
					shopGv.clearChoices();
					resetCheckedItems();
				}
				isPressed = !isPressed;

			}
		});
		initGridView();
	}

	/**
	 * Kept so that leaving delete mode can restore the open-shop click behaviour set in
	 * initGridView.
	 */
	private AdapterView.OnItemClickListener openShopListener;

	/**
	 * 初始化GridView
	 */
	private void initGridView() {
		shopGv = (GridView) findViewById(R.id.gv_shop_list);
		mData = new ArrayList<HashMap<String, Object>>();
		mAdapter = new MyGridViewAdapter(mContext, mData);
		shopGv.setAdapter(mAdapter);
		// Opening a shop records its id as the current shop state in the database, then starts
		// ShopIndexActivity.
		shopGv.setOnItemClickListener(openShopListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, Object> mapData = mData.get(position);
				DBUtils.setShopState(mDataBase, mapData.get("shopid")
						.toString());
				toActivity(mContext, ShopIndexActivity.class);

			}
		});

		final String[] fields = Field.Shop.toStrings();
		// Fetches the current user's shops; the reply is parsed into one map per shop, keyed by
		// the Shop field names.
		AsyncHttpHelper
				.getMultiInstance(this)
				.setUrl("shop", "listByUserid")
				.setParams(null)
				.jsonListParser(fields, new ResultResolver() {
					@Override
					public void success(Object data, int status) {
						Log.i("AsyncHttpHelper", "准备存入数据库" + data.toString());
						// 加载GridView数据
						loadGridViewData((ArrayList<HashMap<String, String>>) data);
						// 添加用户id到数据库数据中
						String userId = DBUtils
								.getCurrentState(mDataBase).getUserId()
								+ "";
						// Same list object as data. The grid maps were already copied out by
						// loadGridViewData, so only the rows written to the database carry
						// "userid".
						ArrayList<HashMap<String, String>> dataList = (ArrayList<HashMap<String, String>>) data;
						for (int i = 0; i < dataList.size(); i++) {
							dataList.get(i).put("userid", userId);
						}
						DBUtils.insertShops(mDataBase, dataList);
						// 加载图片到GridView: the image thread reads these rows, so it starts after the
						// user id is added
						loadImageToGridView(dataList);

					}

					@Override
					public void failure(int status) {
					}
				}).post();

	}

	/**
	 * 加载GridView数据
	 * 
	 * @param dataList
	 *            JSON解析后的数据
	 */
	private void loadGridViewData(ArrayList<HashMap<String, String>> dataList) {
		// Copies only "id" and "fullname" into new grid maps, one per reply row and in reply
		// order.
		for (HashMap<String, String> mapData : dataList) {
			HashMap<String, Object> gridViewDataMap = new HashMap<String, Object>();
			gridViewDataMap.put("shopid", mapData.get("id"));
			gridViewDataMap.put(nameKey, mapData.get("fullname"));
			mData.add(gridViewDataMap);
		}
		// An empty reply leaves mIsChecked as it was.
		if (mData.size() > 0) {
			mIsChecked = new boolean[mData.size()];
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 
	 * @param dataList
	 *            添加图片
	 */
	private void loadImageToGridView(
			final ArrayList<HashMap<String, String>> dataList) {
		// The shops as loaded, in dataList's order: a delete that shrinks mData meanwhile moves
		// no picture to another shop.
		final ArrayList<HashMap<String, Object>> gridViewData = new ArrayList<HashMap<String, Object>>(mData);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the UI thread and decodes the bitmaps; they go into the maps shared with
				// the adapter on the UI thread, before the refresh sent through mHandler.
				for (int i = 0; i < gridViewData.size(); i++) {
					final HashMap<String, Object> gridViewDataMap = gridViewData.get(i);
					// The indexes line up: mData was new and empty when loadGridViewData appended
					// one map per reply row, in order.
					HashMap<String, String> mapData = dataList.get(i);
					// A null bitmap leaves imageKey unset in effect, and getView then shows the
					// default picture.
					final Bitmap bitmap = Util.getbitmap(mapData.get("doorpic"));
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							gridViewDataMap.put(imageKey, bitmap);
						}
					});
				}
				// Sent after every put runnable was posted, so the Handler's queue runs all the
				// puts before this refresh.
				mHandler.sendEmptyMessage(LOAD_IMAGE_FINISH);
			}
		}).start();

	}

	/**
	 * 删除选中的GridViewItem
	 */
	private void delCheckedItems() {
		// Checked positions come from the grid; entries whose value is false are skipped.
		SparseBooleanArray checkedItems = shopGv.getCheckedItemPositions();
		ArrayList<HashMap<String, Object>> selectedItems = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < checkedItems.size(); i++) {
			if (checkedItems.valueAt(i)) {
				selectedItems.add(mData.get(checkedItems.keyAt(i)));
			}
		}
		// 先收集再删除，避免下标错位
		mData.removeAll(selectedItems);

		mAdapter.notifyDataSetChanged();
		// Choices and flags are cleared because the remaining shops have moved into the removed
		// positions.
		shopGv.clearChoices();
		resetCheckedItems();
		// Builds the server parameter as ids joined by "/"; for example, selected shops 3 and 7
		// give "3/7".
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < selectedItems.size(); i++) {
			String id = (String) selectedItems.get(i).get("shopid");
			if (i < selectedItems.size() - 1) {
				ids.append(id).append("/");
			} else {
				ids.append(id);
			}
			// Each shop row is deleted locally by id, one at a time, without waiting for the
			// server.
			boolean isDel = mDataBase.delete(JhShop.class,
					"id=" + id);
			if (isDel) {
				showToast("本地数据库删除成功");
			}

		}
		// One request carries all ids. It uses getInstance and has no result handler.
		AsyncHttpHelper
				.getInstance(this)
				.setUrl("shop", C2Sever.Method.Del)
				.setParams("shopid", ids)
				.jsonParser(null).post();

	}

	/**
	 * 重置是否被选中
	 */
	private void resetCheckedItems() {
		// Fresh all-false flags sized to the current list hide every check mark on the next
		// redraw.
		mIsChecked = new boolean[mData.size()];
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Delete-mode click: it turns the button into a live delete button, then rebuilds the flags
	 * from the grid's checked positions.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		delBt.setText("删除");
		delBt.setClickable(true);
		delBt.setPressed(false);
		selectDelItems();

	}

	/**
	 * Rebuilds mIsChecked from scratch, so positions unchecked since the last call are cleared
	 * too.
	 */
	public void selectDelItems() {
		SparseBooleanArray checkedItems = shopGv.getCheckedItemPositions();
		mIsChecked = new boolean[mData.size()];
		for (int i = 0; i < checkedItems.size(); i++) {
			if (checkedItems.valueAt(i)) {
				mIsChecked[checkedItems.keyAt(i)] = true;
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Grid adapter over mData with one extra last cell for the add-shop footer.
	 */
	private class MyGridViewAdapter extends BaseAdapter {
		private final Context mContext;
		private final ArrayList<HashMap<String, Object>> mListData;
		private TextView shopName;
		private ImageView shopImage;
		private ImageView checkedIv;

		public MyGridViewAdapter(Context context,
				ArrayList<HashMap<String, Object>> data) {
			mContext = context;
			mListData = data;
		}

		public void notifyDataSetChanged(
				ArrayList<HashMap<String, Object>> newlist) {
			mListData.clear();
			mListData.addAll(newlist);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// One more than the shop count: with 3 shops, positions 0 to 2 are shops and position
			// 3 is the footer.
			return mListData.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return mListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call; convertView is not reused.
			View view = View.inflate(mContext, R.layout.shop_list_item, null);
			// The footer is used for the extra position, and also when the list is empty, where
			// position 0 is the only cell.
			if (mListData == null || mListData.size() < 1
					|| position >= mListData.size()) {
				view = addFooter(view);
			} else {
				shopName = (TextView) view.findViewById(R.id.tv_shop_name);
				shopImage = (ImageView) view.findViewById(R.id.iv_shop_head);
				checkedIv = (ImageView) view.findViewById(R.id.iv_selected);
				HashMap<String, Object> itemData = (HashMap<String, Object>) getItem(position);
				try {
					shopName.setText(itemData.get(nameKey).toString());
					if (itemData.get(imageKey) != null) {
						shopImage.setImageBitmap(((Bitmap) itemData
								.get(imageKey)));
					} else {
						shopImage.setImageDrawable(getResources().getDrawable(
								R.mipmap.add_shop_default));
					}
					// Flags are read by list position. Any exception in this block is printed, and
					// the partly filled view is still returned.
					checkedIv.setVisibility(mIsChecked[position] ? View.VISIBLE
							: View.INVISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return view;
		}

		@SuppressWarnings("deprecation")
		private View addFooter(View itemView) {
			View view = View.inflate(mContext, R.layout.add_shop_item, null);
			RelativeLayout container = (RelativeLayout) itemView
					.findViewById(R.id.rl_container);
			// shopImage holds the picture of the last shop cell bound by getView; it is null
			// before any shop cell is drawn.
			if (shopImage != null) {
				int height = shopImage.getHeight();
				view.setMinimumHeight(height);
				Log.i("ShopList", "高度为：" + height);
			}
			container.removeAllViews();
			container.addView(view);
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Until verification has come back true, a tap re-runs the server check, which
					// may show the verification dialog, instead of opening AddShopActivity.
					if (isIDVerify) {
						toActivity(mContext, AddShopActivity.class);
					} else {
						checkIdVerified(new VerifyCallback() {
							
							@Override
							public void onVerifyResult(boolean state) {
								isIDVerify = state;
							}
						});
						
					}
				}
			});
			return itemView;
		}
	}
}
