/*
 * Backs the cart list with item maps holding "id", "goodsid", "name", "price", "img" and "buyNum".
 * Two side maps keyed by each item's Integer "id" hold a checked flag and a buy count, and
 * checkedNum counts the checked items. The constructor starts every item checked. The checkbox,
 * minus and plus listeners of each row update this state and refresh the list. They then push the
 * select-all state, checked count and calculateTotalPrice result to the ShoppingCartActivity
 * through notifyActivityValue. The context passed in must be a ShoppingCartActivity, because the
 * constructor casts it.
 */
package com.dortanor.jianghu.shop.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortanor.jianghu.R;
import com.dortanor.jianghu.shop.activity.ShoppingCartActivity;
import com.dortanor.jianghu.utils.ViewUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购物车界面 数据列表适配器(ListView)
 * 
 * 
 */
public class ShoppingCartListViewAdapter extends SimpleAdapter {
	private String TAG = "ShoppingCartListViewAdapter";
	/**
	 * 每项的CheckBox状态
	 */
	private Map<Integer, Boolean> itemCheckedStatusMap = new HashMap<Integer, Boolean>();

	/**
	 * 每项的Buy_num
	 */
	private Map<Integer, Integer> itemBuyNumMap = new HashMap<Integer, Integer>();

	/**
	 * Receives deleteGoods calls and the select-all, checked-count and total-price updates.
	 */
	private ShoppingCartActivity context;

	/**
	 * The same list handed to the superclass, so removing an item here also changes what getCount
	 * and getItem return.
	 */
	private List<Map<String, Object>> dataList; // 数据源
	/**
	 * Compared with getCount to decide whether every item is checked; the setter lets callers
	 * overwrite it directly.
	 */
	private int checkedNum; // 选中商品的数量

	/**
	 * 构造器
	 */
	public ShoppingCartListViewAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		this.dataList = (List<Map<String, Object>>) data;
		this.context = (ShoppingCartActivity) context;
		// Every item starts checked, so three items give checkedNum 3 and three true flags.
		checkedNum = data.size();
		for (int i = 0; i < data.size(); i++) {
			// "id" and "buyNum" must be Integers for these casts; two items with the same id would
			// share one entry in each map.
			itemCheckedStatusMap.put((Integer) data.get(i).get("id"), true);
			itemBuyNumMap.put((Integer) data.get(i).get("id"),
					(Integer) data.get(i).get("buyNum"));

		}
		Log.i(TAG, "adapter初始化");
	}

	@Override
	public Object getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		String goodsId = dataList.get(position).get("goodsid").toString();
		long id = 0;
		if (goodsId != null && !"".equals(goodsId)) {
			// An empty "goodsid" gives id 0; non-numeric text makes parseLong throw.
			id = Long.parseLong(goodsId);
		}
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.activity_shopping_cart_listview_item_layout, null);
			holder = new ViewHolder();
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkbox_cart);
			holder.imgIcon = (ImageView) convertView
					.findViewById(R.id.img_cart_goods_icon);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_cart_goods_name);
			holder.tvPrice = (TextView) convertView
					.findViewById(R.id.tv_cart_goods_price);
			holder.btnSub = (ImageButton) convertView
					.findViewById(R.id.img_cart_sub);
			holder.tvBuyNum = (TextView) convertView
					.findViewById(R.id.tv_cart_buy_num);
			holder.btnAdd = (ImageButton) convertView
					.findViewById(R.id.img_cart_add);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// This is the live element of dataList, so the "buyNum" the buttons write into it is what
		// calculateTotalPrice later reads.
		final Map<String, Object> itemDataMap = (Map<String, Object>) getItem(position);
		if (itemDataMap != null) {
			Log.i(TAG, "item Id=" + itemDataMap.get("id"));
			holder.checkBox.setChecked(itemCheckedStatusMap
					.get(itemDataMap.get("id")));

			holder.tvName.setText(itemDataMap.get("name").toString());
			// The shown count comes from itemBuyNumMap, not from the map's own "buyNum".
			holder.tvBuyNum
					.setText("" + itemBuyNumMap.get(itemDataMap.get("id")));
			holder.tvPrice.setText("" + itemDataMap.get("price"));
			ImageLoader.getInstance().displayImage(
					itemDataMap.get("img").toString(), holder.imgIcon);
		}
		// ===================================商品列表CheckBox选项监听==============================================
		// boolean是否勾选商品选项
		final boolean isChecked = holder.checkBox.isChecked();
		Log.i(TAG, "isChecked=" + isChecked);
		// The state and id stored on the checkbox at bind time drive the click toggle;
		// notifyDataSetChanged rebinds rows so the tags stay current.
		holder.checkBox.setTag(R.id.is_checked, isChecked);
		holder.checkBox.setTag(R.id.item_id, itemDataMap.get("id")); // int
																		// 每项商品的id
		holder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Boolean isChecked = (Boolean) v.getTag(R.id.is_checked);
				int itemId = (Integer) v.getTag(R.id.item_id);
				Log.i(TAG, "onClick isChecked=========" + isChecked);
				// Example: three items all checked, unchecking one sets its flag false and
				// checkedNum to 2, which differs from getCount 3, so the activity gets false, 2
				// and the total of the other two.
				if (isChecked) { // 已经选中商品
					Log.i(TAG, "onClick itemId=" + itemId);
					itemCheckedStatusMap.put(itemId, false); // 未选中商品
					// Both branches keep checkedNum within 0 to getCount.
					if (checkedNum > 0) {
						checkedNum--;
						Log.i(TAG, "checkedNum--====" + checkedNum);
					}
				} else {
					itemCheckedStatusMap.put(itemId, true);
					if (checkedNum < getCount()) {
						checkedNum++;
						Log.i(TAG, "checkedNum++====" + checkedNum);
					}
				}
				notifyDataSetChanged();
				if (checkedNum == getCount()) {
					notifyActivityValue(true, checkedNum,
							calculateTotalPrice()); // 通知Activity是否全选了(关联)且选中商品的总数量
				} else {
					notifyActivityValue(false, checkedNum,
							calculateTotalPrice());
				}

			}
		});
		// =================================减少按钮监听===========================================
		holder.btnSub.setOnClickListener(new View.OnClickListener() {

			/**
			 * 减少(移除)购物车的购买数量,并删除数据库中的购物车商品数据
			 */
			private void updateBuyNum() {
				// Example: a count of 2 drops to 1 in both the side map and the item map; at 1 it
				// drops to 0 and the item is deleted.
				int buyNum = itemBuyNumMap.get(itemDataMap.get("id"));
				if (buyNum > 0) {
					itemBuyNumMap.put((Integer) itemDataMap.get("id"),
							--buyNum);
					itemDataMap.put("buyNum", buyNum);
				}
				if (buyNum == 0) { // 如果buyNum=0,从购物车删除该商品,若已选中则选中商品数量-1
					// position is the row position captured at bind time; the activity deletes the
					// item by its "goodsid" and the item is then removed from the list.
					Map<String, Object> itemData = dataList.get(position);
					if (itemData != null) {
						context.deleteGoods(itemData.get("goodsid").toString());
					} // 如果未购买商品则删除购物车商品
					dataList.remove(position);
					if (Boolean.TRUE.equals(itemCheckedStatusMap.get(itemDataMap.get("id")))) {
						checkedNum--;
					}
				}
				// 当减少或增加商品购买数量时的监听器,通知Activity是否全选与选中商品数量
				if (checkedNum == getCount()) {
					notifyActivityValue(true, checkedNum,
							calculateTotalPrice()); // 通知Activity是否全选了(关联)且选中商品的总数量
				} else {
					notifyActivityValue(false, checkedNum,
							calculateTotalPrice());
				}
				notifyDataSetChanged();
			}

			@Override
			public void onClick(View v) {
				updateBuyNum();
			}
		});
		final ViewHolder finalHolder = holder;
		// =========================增加按钮监听==========================================
		holder.btnAdd.setOnClickListener(new View.OnClickListener() {

			private void updateBuyNum() {
				int buyNum = itemBuyNumMap.get(itemDataMap.get("id"));
				// Only a positive count is incremented, so a count of 0 stays 0.
				if (buyNum > 0) {
					itemBuyNumMap.put((Integer) itemDataMap.get("id"),
							++buyNum);
					itemDataMap.put("buyNum", buyNum);
				}
				notifyDataSetChanged();
				// An unchecked item does not affect the total, so the activity is told only when
				// this row's checkbox shows checked.
				if (finalHolder.checkBox.isChecked()) {
					if (checkedNum == getCount()) {
						notifyActivityValue(true, checkedNum,
								calculateTotalPrice()); // 通知Activity是否全选了(关联)且选中商品的总数量
					} else {
						notifyActivityValue(false, checkedNum,
								calculateTotalPrice());
					}
				}
			}

			@Override
			public void onClick(View v) {
				updateBuyNum();
			}
		});
		return convertView;
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	public int getCheckedNum() {
		return checkedNum;
	}

	public void setCheckedNum(int checkedNum) {
		this.checkedNum = checkedNum;
	}

	/**
	 * 设置是否全选商品
	 * 
	 * @param checked
	 *            是否全选
	 */
	public void setAllItemsChecked(boolean checked) {

		// Only the flags change here; checkedNum and the displayed rows stay as they were until
		// setCheckedNum and a refresh are called.
		for (int i = 0; i < dataList.size(); i++) {
			itemCheckedStatusMap.put((Integer) dataList.get(i).get("id"),
					checked);
		}
	}

	/**
	 * 计算选中商品的总价格
	 */
	public double calculateTotalPrice() {
		double totalPrice = 0;
		// A null list shows a toast and returns 0.
		if (dataList == null) {
			ViewUtils.showToast("dataList数据源为空", context);
		} else {
			for (int i = 0; i < dataList.size(); i++) {
				Map<String, Object> itemData = dataList.get(i);
				// Sums price times buyNum over checked items, for example 8.5 x2 plus 3.0 x1 gives
				// 20.0; "price" must be a Double, and each id needs a flag in the map.
				if (itemCheckedStatusMap.get(itemData.get("id"))) { // 该项商品已经被选中
					double price = (Double) itemData.get("price");
					int buyNum = (Integer) itemData.get("buyNum");
					totalPrice += (buyNum * price);
				}
			}
		}
		return totalPrice;
	}

	/**
	 * 通知activity去改变显示
	 * 
	 * @param isAllChecked
	 *            是否全选
	 * @param checkedNum
	 *            选中商品总数量
	 * @param totalPrice
	 *            选中商品总价格
	 */
	public void notifyActivityValue(boolean isAllChecked, int checkedNum,
			double totalPrice) {
		// Pushes the select-all state, the checked count and the total price to the activity, in
		// that order.
		context.setChecked(isAllChecked);
		context.setTvCheckedNum(checkedNum);
		context.setTvTotalPrice(totalPrice);
	}

	/**
	 * 视图容器
	 * 
	 * 
	 */
	static class ViewHolder {
		CheckBox checkBox; // 是否勾选商品
		ImageView imgIcon; // 商品图标
		TextView tvName; // 商品名
		TextView tvPrice; // 商品单价
		ImageButton btnSub; // 减少购买的商品数量
		TextView tvBuyNum; // 商品购物车购买的商品数量
		ImageButton btnAdd; // 增加购买的商品数量
	}
}
