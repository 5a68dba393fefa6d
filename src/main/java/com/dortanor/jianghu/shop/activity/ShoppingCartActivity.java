/*
 * Shows the cart rows stored in the local database in a list, starting with every item selected
 * and a footer showing the item count and total price. onCreate builds the DAO and views and then
 * loads the rows into maps that the adapter displays. The select-all box sets every row's
 * selection through the adapter and takes the new total from it. Public setters and deleteGoods
 * let code outside the activity update the footer or remove a goods row. Tapping a row opens the
 * goods detail screen.
 */
package com.dortanor.jianghu.shop.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dortanor.jianghu.BaseActivity;
import com.dortanor.jianghu.R;
import com.dortanor.jianghu.dao.impl.ShoppingCartDaoImpl;
import com.dortanor.jianghu.entity.ShoppingCart;
import com.dortanor.jianghu.shop.adapter.ShoppingCartListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 购物车Activity，里面使用了ListView来显示数据。 无后台Activity
 * 
 */
public class ShoppingCartActivity extends BaseActivity implements View.OnClickListener,
	AdapterView.OnItemClickListener
{
	// 全选CheckBox
	private CheckBox checkAll;

	private ListView	listView;

	private TextView	tvCheckedNum;
	private TextView	tvTotalPrice;
	/**
	 * Starts at 0 and loadCartList adds price times buyNum for each row; for example, two of 3.5
	 * and one of 10 give 17.0.
	 */
	private double totalPrice;
	/**
	 * Starts as true so the screen opens with every item selected, matching the count and total
	 * that loadCartList sets.
	 */
	private boolean isCheckAll = true;

	/**
	 * One map per cart row with keys id, goodsid, name, price, img and buyNum; the adapter is
	 * built on this same list.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

	private ShoppingCartDaoImpl dao;
	private ShoppingCartListViewAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cart);
		// Must exist before loadCartList, which queries it.
		dao = new ShoppingCartDaoImpl(this);
		initView();
		// Must run after initView, because loadCartList writes to the list and to both text views.
		loadCartList();
	}

	/**
	 * 初始化所有的控件，除去自定义控件中的
	 * 
	 */
	private void initView()
	{
		listView = (ListView) findViewById(R.id.lv_cart_goods_list);
		listView.setOnItemClickListener(this);
		// 底部布局按钮
		checkAll = (CheckBox) findViewById(R.id.check_box_all);
		checkAll.setOnClickListener(this);
		// 设置默认全选
		checkAll.setChecked(isCheckAll);
		// 已选择商品（或商品总价）
		tvCheckedNum = (TextView) findViewById(R.id.tv_checked_num);
		tvTotalPrice = (TextView) findViewById(R.id.tv_cart_total_price);
	}

	/**
	 * 以listview形式展示购物车数据，默认调用查询全部
	 */
	private void loadCartList(){
		// A null result leaves the footer unset and the adapter null, so later select-all taps do
		// nothing.
		List<ShoppingCart> goodsList = dao.query();
		Log.i("Http cart", "goodsList=" + goodsList);

		if (goodsList != null){
			for (int i = 0; i < goodsList.size(); i++)
			{
				Map<String, Object> item = new HashMap<String, Object>();
				ShoppingCart shCart = goodsList.get(i);
				item.put("id", shCart.getId());
				item.put("goodsid", shCart.getGoods_id());
				item.put("name", shCart.getName());
				item.put("price", shCart.getPrice());
				item.put("img", shCart.getImg());
				item.put("buyNum", shCart.getBuy_num());
				// 累加每项金额
				totalPrice += shCart.getPrice() * shCart.getBuy_num();
				dataList.add(item);
			}
			// 设置已选择商品数、总金额初始化
			tvCheckedNum.setText(goodsList.size()+"");
			// The count is the full row count because every item starts selected; the total is
			// shown through String.valueOf, for example 17.0.
			tvTotalPrice.setText(String.valueOf(totalPrice));
			// 自定义的adapter
			adapter = new ShoppingCartListViewAdapter(ShoppingCartActivity.this, dataList,
				R.layout.activity_shopping_cart_listview_item_layout, new String[]
				{ "name", "buyNum", "price" }, new int[]
				{ R.id.tv_cart_goods_name, R.id.tv_cart_buy_num, R.id.tv_cart_goods_price });
			// The adapter binds name, buyNum and price to the three text views of each item
			// layout.
			listView.setAdapter(adapter);
		}
	}

	/**
	 * 设置全选状态
	 * 
	 * @param isChecked
	 */
	public void setChecked(Boolean isChecked)
	{
		// Shows a toast instead of failing when called before initView has found the box.
		if (checkAll == null)
			showToast("checkAll=" + checkAll);
		else
			checkAll.setChecked(isChecked);
	}

	/**
	 * 设置已选择商品个数
	 * 
	 * @param checkedNum
	 */
	public void setTvCheckedNum(int checkedNum)
	{
		if (tvCheckedNum == null)
			showToast("tvCheckedNum=" + tvCheckedNum);
		else
		{
			// Clears the text before setting the new count.
			tvCheckedNum.setText("");
			tvCheckedNum.setText(checkedNum + "");
		}
	}

	/**
	 * 设置总价格
	 * 
	 * @param totalPrice
	 */
	public void setTvTotalPrice(double totalPrice)
	{
		if (tvTotalPrice == null)
			showToast("tvTotalPrice=" + tvTotalPrice);
		else
			tvTotalPrice.setText(String.valueOf(totalPrice));
	}

	/**
	 * 点击全选时，将本地数据的选中状态改为是全选（true），将已选商品数改为总数。
	 * 改为不全选（false），将已选商品数改为0
	 */
	private void notifyAdapterValue()
	{
		if (adapter != null)
		{
			// The box has already toggled when this click arrives, so isChecked gives the new
			// state.
			if (checkAll.isChecked())
			{
				adapter.setAllItemsChecked(true);
				// 商品总数
				adapter.setCheckedNum(dataList.size());
				setTvCheckedNum(dataList.size());
				isCheckAll = true;
			}
			else
			{
				adapter.setAllItemsChecked(false);
				adapter.setCheckedNum(0);
				setTvCheckedNum(0);
				isCheckAll = false;
			}
			adapter.notifyDataSetChanged();
			// The total comes from the adapter's calculation, not from the totalPrice field, so it
			// follows the new selection.
			tvTotalPrice.setText(String.valueOf(adapter.calculateTotalPrice()));
		}
	}

	@Override
	public void onClick(View v)
	{
		// Only the select-all box is handled; other ids fall through.
		switch (v.getId())
		{
			case R.id.check_box_all:
				notifyAdapterValue();
				break;
			default:
				break;
		}

	}

	/**
	 * 点击跳转到商品详情界面
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
	 *  android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Bundle bundle = new Bundle();
		// An id of 0 is treated as a missing goods id, and a toast is shown instead of navigating.
		if (id != 0){
			// Passed as a long under "goodsid" to the detail screen.
			bundle.putLong("goodsid", id);
			// 跳转到商品详情界面
			toActivity(this, GoodsDetailActivity.class, bundle);
		}
		else
			showToast("goodsid=0,\u5373\u6ca1\u6709\u53d6\u5230\u5546\u54c1\u7684id");
	}
	
	/**
	 * 删除商品操作
	 * 
	 * @param goodsIdString
	 */
	public void deleteGoods(String goodsIdString)
	{
		// The toast shows the received value before it is checked.
		showToast("\u5220\u9664\u7684\u5546\u54c1\u7684id=" + goodsIdString);
		// Null or empty input is ignored; a non-numeric value is caught by the
		// NumberFormatException handler, which shows a toast and deletes nothing.
		if (goodsIdString != null && !"".equals(goodsIdString))
		{
			try
			{
				dao.delete(Integer.parseInt(goodsIdString));
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
				showToast("\u8f6c\u5316\u5f02\u5e38:" + e.getMessage());
			}
		}
	}
}
