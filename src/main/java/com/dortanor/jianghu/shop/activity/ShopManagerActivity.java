/*
 * Hosts two paged fragments, goods categories and goods info, for the shop recorded as current in
 * the local database. Each refresh asks the server for that shop's data, writes it to the local
 * database, then tells the fragment to reload. Categories load when their fragment first reports
 * creation, on every return to page 0 and after each edit. Goods load on the first selection of
 * page 1 and whenever the info fragment asks for a refresh.
 */
package com.dortanor.jianghu.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.ta.common.TAStringUtils;
import com.ta.util.db.TASQLiteDatabase;
import com.dortanor.jianghu.R;
import com.dortanor.jianghu.c2sever.AsyncHttpHelper;
import com.dortanor.jianghu.c2sever.C2Sever;
import com.dortanor.jianghu.c2sever.Field;
import com.dortanor.jianghu.c2sever.ResultResolver;
import com.dortanor.jianghu.entity.Goods;
import com.dortanor.jianghu.entity.GoodsSort;
import com.dortanor.jianghu.mywidget.ViewPagerBaseActivity;
import com.dortanor.jianghu.shop.fragment.GoodsCategoryFragment;
import com.dortanor.jianghu.shop.fragment.GoodsInfoFragment;
import com.dortanor.jianghu.utils.DBUtils;
import com.dortanor.jianghu.utils.JSONParser;
import com.dortanor.jianghu.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopManagerActivity extends ViewPagerBaseActivity implements
		GoodsInfoFragment.OnGoodsInfoFragmentListener,
		GoodsCategoryFragment.OnGoodsCategoryFragmentListener {

	private GoodsCategoryFragment mCategoryFragment;
	private GoodsInfoFragment mInfoFragment;

	/**
	 * 标志位，记录是否是第一次进入
	 */
	private boolean isFirst = true;
	/**
	 * 标志位，记录是否添加商品类型
	 */
	private boolean isEdited = true;
	
	/**
	 * 数据库对象
	 */
	private TASQLiteDatabase mDB;
	
	/**
	 * shopID
	 */
	private int shopId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setNaviTitle(getString(R.string.shop_manager));
		setTabTitle(getString(R.string.goods_category),
				getString(R.string.goods_info));
		
		mDB = DBUtils.getDatabase(this);
		shopId = DBUtils.getCurrentState(mDB).getShopId();
		
		// Both fragments receive the shop id as a string argument.
		mCategoryFragment = GoodsCategoryFragment.newInstance(String.valueOf(shopId));
		mInfoFragment = GoodsInfoFragment.newInstance(String.valueOf(shopId));

		setFragments(new Fragment[]{mCategoryFragment, mInfoFragment});

	}


	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);

		switch (position) {
		case 0:// 商品分类
				refreshCategoryFragment();
			break;
		case 1:// 商品信息
			if (isEdited) {// 添加了新的类型
				refreshInfoFragment();
				
				isEdited = false;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onGoodsCategoryFragmentInteraction(int operationCode) {

		switch (operationCode) {

		case GoodsCategoryFragment.INIT:// fragment创建完成

			if (isFirst) {// 第一次加载，填写数据请求数据
				isFirst = false;

				refreshCategoryFragment();//刷新GoodsCategoryFragment
			}
			break;
		// Every category edit reloads the categories from the server.
		case GoodsCategoryFragment.MODIFY:// 添加商品类型

			refreshCategoryFragment();//刷新GoodsCategoryFragment
			break;
		default:
			break;
		}
	}

	@Override
	public void onGoodsInfoFragmentInteraction(int operationCode) {
		Log.i("activityResult", "activity接受刷新");
		refreshInfoFragment();
	}

	/**
	 * 刷新InfoFragment
	 */
	private void refreshInfoFragment() {
		// Each parsed row's "goods" value is itself a JSON array string, which updateInfoDataInDB
		// unpacks.
		AsyncHttpHelper
		.getMultiInstance(this)
		.setUrl("goods", C2Sever.Method.List)
		.setParams(
				"shopid", Integer.valueOf(shopId))
		.jsonListParser(new String[]{"goods"},
				new ResultResolver() {
					@Override
					public void success(Object data, int status) {

						updateInfoDataInDB((ArrayList<HashMap<String, String>>) data);// 更新数据库中的信息

						// The fragment reloads only after the database write, so it sees the new
						// goods.
						mInfoFragment.refreshData();// 刷新GoodsInfoFragment
					}

					@Override
					public void failure(int status) {

					}
				}).post();
	}

	/**
	 * 根据返回的信息更新数据库中的商品
	 * 
	 * @param dataList
	 *            从服务器中请求的商品信息
	 */
	public void updateInfoDataInDB(
			ArrayList<HashMap<String, String>> dataList) {

		ArrayList<HashMap<String, String>> dataListDB = new ArrayList<HashMap<String, String>>();// 获取的数据经过处理后准备添加到数据库中
		
		for(HashMap<String, String> map: dataList){
			// Each outer row carries a JSON array of goods. A row that fails to parse is skipped,
			// and the goods from the other rows are still saved.
			String jsonarr = map.get("goods");
			
			try {
				ArrayList<HashMap<String, String>> dataListInner = (ArrayList<HashMap<String, String>>) JSONParser.parseList(
						Field.Goods.toStrings(), new JSONArray(jsonarr));
				
				for(HashMap<String, String> dataDB: dataListInner){
					// Every good is tagged with the current shop id before insert.
					dataDB.put("shopid", String.valueOf(shopId));
					dataListDB.add(dataDB);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// The goods table is ensured just before the insert.
		DBUtils.createDBTable(mDB, Goods.class);//初始化商品表
		DBUtils.insertGoods(mDB, dataListDB);
	}

	/**
	 * 刷新GoodsCategoryFragment
	 */
	private void refreshCategoryFragment() {
		// Shows the current shop id on every category refresh.
		ViewUtils.showToast("shopID：" + shopId, this);

		AsyncHttpHelper
				.getMultiInstance(this)
				.setUrl("goodssort", C2Sever.Method.List)
				.setParams(
						"shopid", Integer.valueOf(shopId))
				.jsonParser(new ResultResolver() {
					@Override
					public void success(Object data, int status) {

						// The reply's "data" field holds the categories as an array string.
						updateCategoryDataInDB((JSONObject) data, shopId);// 对数据库中的商品类型进行更新

						mCategoryFragment.refreshData(mDB);// 刷新数据
					}

					@Override
					public void failure(int status) {
					}
				}).post();
	}

	/**
	 * 根据返回的信息更新数据库中是商品类型
	 * 
	 * @param data
	 *            从服务器中请求的商品类型信息
	 * @param shopId
	 *            商铺ID
	 */
	private void updateCategoryDataInDB(JSONObject data, int shopId) {
		try {
			String jsonStr = data.getString("data");

			// A blank "data" field skips the database update, but the fragment still reloads from
			// the database afterwards.
			if (!TAStringUtils.isBlank(jsonStr)) {

				JSONArray jarr = new JSONArray(jsonStr);
				ArrayList<HashMap<String, String>> dataList = (ArrayList<HashMap<String, String>>) JSONParser
						.parseList(Field.GoodsSort.toStrings(), jarr);
				
				DBUtils.createDBTable(mDB, GoodsSort.class);//初始化商品类型表
				DBUtils.insertGoodsSorts(mDB, dataList, shopId);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only forwards to the base class.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
