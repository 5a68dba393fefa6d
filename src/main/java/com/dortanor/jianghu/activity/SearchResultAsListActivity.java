/*
 * Shows the shops of one category as a list, nearest first. onCreate reads sortid and a position
 * from the extras, and onStart posts a queryBySort request while nothing has loaded yet. success
 * gives every shop that has coordinates a distance from the current position, bubble-sorts them by
 * it and binds them to the list. The navigation bar's right button opens the map view for the same
 * sortid, and tapping a row opens ShopDetailActivity.
 */
package com.dortanor.jianghu.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.dortanor.jianghu.BaseActivity;
import com.dortanor.jianghu.R;
import com.dortanor.jianghu.adapter.SearchResultListViewAdapter;
import com.dortanor.jianghu.c2sever.AsyncHttpHelper;
import com.dortanor.jianghu.c2sever.ResultResolver;
import com.dortanor.jianghu.mywidget.NavigationBar;
import com.dortanor.jianghu.shop.activity.ShopDetailActivity;
import com.dortanor.jianghu.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 类描述:列表显示
 */
public class SearchResultAsListActivity extends BaseActivity implements
		ResultResolver {
	/**
	 * Null until the first reply; onStart requests again while it is null or empty.
	 */
	private List<Map<String, String>> dataList = null;
	private ListView lvResultList;
	/**
	 * Only shops that have both coordinates are copied here, and this is the list shown.
	 */
	private List<Map<String, String>> sortedDataList = new ArrayList<Map<String, String>>();

	private int sortid;
	private double pointx;
	private double pointy;
	private LatLng currentLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result_as_list);

		Bundle argument = getIntent().getExtras();
		if (argument != null) {
			if (argument.containsKey("sortid")) {
				sortid = argument.getInt("sortid");
			}
			if (argument.containsKey("pointx")) {
				pointx = argument.getDouble("pointx");
			}
			if (argument.containsKey("pointy")) {
				pointy = argument.getDouble("pointy");
			}
		}
		// The position is built only when both values are non-zero, with pointx as LatLng's first
		// argument; otherwise it stays null.
		if (pointx != 0 && pointy != 0) {
			currentLocation = new LatLng(pointx, pointy);
		}
		Log.i("Http result", "sortid=" + sortid + ",pointx=" + pointx
				+ ",pointy=" + pointy);
		initNavigator();
		lvResultList = (ListView) findViewById(R.id.lv_result_list);
	}

	private void initNavigator() {
		// Copied into a final local so the listener can use the sortid read in onCreate.
		final int id = sortid;
		((NavigationBar) findViewById(R.id.search_list_navigator_bar)).setRightButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				// Passed on as a string, though it arrived as an int.
				b.putString("sortid", String.valueOf(id));
				toActivity(SearchResultAsListActivity.this,
						SearchResultAsMapActivity.class, b);
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		if (dataList == null || dataList.isEmpty()) {
			doPost(1);
		}
	}

	/**
	 * 描述:执行Http连接
	 * 
	 * @param actionType
	 */
	private void doPost(int actionType) {
		// With no sortid extra the value is 0, nothing is posted and the list stays empty.
		if (sortid != 0) {
			AsyncHttpHelper helper = AsyncHttpHelper.getInstance(this);
			helper.setUrl("shop", "queryBySort");
			helper.setParams("sortid", sortid);
			// 添加解析关键字
			helper.jsonListParser(new String[] { "id", "fullname", "logo",
					"address", "contact", "level", "pointx", "pointy",
					"feedbackrate" }, this);
			helper.post(actionType);
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void success(Object data, int actionType) {
		Log.i("HttpSearchResult", "search result data" + data.toString());
		dataList = (List<Map<String, String>>) data;
		sortByDistance();
	}

	@Override
	public void failure(int actionType) {
		showToast("数据加载失败");
	}

	/**
	 * 描述:距离排序
	 */
	private void sortByDistance() {
		if (dataList == null || dataList.isEmpty()) {
			return;
		}
		// A shop missing either coordinate is left out of the sorted list.
		for (int i = 0; i < dataList.size(); i++) {
			Map<String, String> dataItem = dataList.get(i);
			String sPointx = dataItem.get("pointx");
			String sPointy = dataItem.get("pointy");
			if (sPointx != null && !"".equals(sPointx) && sPointy != null
					&& !"".equals(sPointy)) {
				LatLng latLng = new LatLng(Double.parseDouble(sPointx),
						Double.parseDouble(sPointy));
				// The distance is formatted by NumberUtils.doubleFormat and kept as a string in
				// the shop's own map.
				dataItem.put("distance", NumberUtils.doubleFormat(DistanceUtil
						.getDistance(currentLocation, latLng)));
				sortedDataList.add(dataItem);
			}
		}
		if (!sortedDataList.isEmpty()) {
			// Bubble sort: each pass swaps neighbours whose left distance is larger, so 300, 120,
			// 50 becomes 120, 50, 300 and then 50, 120, 300. Pairs with an empty distance are not
			// swapped.
			for (int i = 0; i < sortedDataList.size(); i++) {
				for (int j = 0; j < sortedDataList.size() - 1; j++) {
					Map<String, String> map1 = sortedDataList.get(j);
					Map<String, String> map2 = sortedDataList.get(j + 1);
					String dis1 = map1.get("distance");
					String dis2 = map2.get("distance");
					if (dis1 != null && !"".equals(dis1) && dis2 != null
							&& !"".equals(dis2)) {
						if (Integer.parseInt(dis1) > Integer.parseInt(dis2)) {
							sortedDataList.set(j, map2);
							sortedDataList.set(j + 1, map1);
						}
					}
				}
			}
			setResultListAdapter(sortedDataList);
		}
	}

	/**
	 * data is final so the click listener indexes the same list the adapter shows.
	 */
	private void setResultListAdapter(final List<Map<String, String>> data) {

		SearchResultListViewAdapter adapter = new SearchResultListViewAdapter(
				this, data,
				R.layout.activity_search_result_as_list_item,
				new String[] { "fullname" },
				new int[] { R.id.tv_goods_name });
		adapter.setCurrentLocation(currentLocation);
		lvResultList.setAdapter(adapter);
		lvResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle b = new Bundle();
				Map<String, String> dataMap = data.get(position);
				// id and name go in only when the shop has an id; otherwise ShopDetailActivity
				// receives an empty bundle.
				if (dataMap.get("id") != null
						&& !"".equals(dataMap.get("id"))) {
					b.putInt("id",
							Integer.parseInt(dataMap.get("id")));
					b.putString("name", dataMap.get("fullname"));
				}
				toActivity(SearchResultAsListActivity.this,
						ShopDetailActivity.class, b);
			}
		});
	}
}
