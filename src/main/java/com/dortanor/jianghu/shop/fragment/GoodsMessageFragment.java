/*
 * Shows a shop's goods, grouped by sort, in an expandable list that it loads from the server once
 * the view exists. The shop id from the arguments is read in onCreate. doPost sends it with
 * request status 2 and names the fields to parse, and the reply comes back to success or failure
 * on this fragment. success turns each sort row, whose goods field holds JSON array text, into a
 * group map with its own goods list, then sets a new adapter and expands every group. An empty
 * reply or a failure hides the list and shows the info text instead.
 */
package com.dortanor.jianghu.shop.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dortanor.jianghu.BaseActivity;
import com.dortanor.jianghu.R;
import com.dortanor.jianghu.c2sever.AsyncHttpHelper;
import com.dortanor.jianghu.c2sever.ResultResolver;
import com.dortanor.jianghu.shop.activity.GoodsDetailActivity;
import com.dortanor.jianghu.shop.activity.ShoppingCartActivity;
import com.dortanor.jianghu.shop.adapter.ExpandableListViewAdapter;
import com.dortanor.jianghu.utils.JSONParser;
import com.dortanor.jianghu.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class GoodsMessageFragment extends Fragment implements ResultResolver {
    private String TAG = "HttpGoodsMessage";
    private ExpandableListView expandableListView;
    /**
     * One map per sort group, holding sortid, sortname and goods (a list of goods maps); success
     * fills it and hands it to the adapter.
     */
    private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    /**
     * The host activity, cast in onCreate; it is used for the HTTP helper, toasts and starting
     * activities.
     */
    private BaseActivity baseActivity;
    /**
     * Zero means no shop, and doPost then sends nothing.
     */
    private int shopId;
    private Button btnIntoShoppingCart; // 进入购物车按钮
    private View view; // 缓存视图
    private TextView tvInfo;

    /**
     * The shop id goes into the arguments, so each instance, also one the system restores, loads
     * its own shop. The activity used is the one the fragment is attached to.
     */
    public static final GoodsMessageFragment newInstance(
            BaseActivity activity, int shopid) {
        GoodsMessageFragment fragment = new GoodsMessageFragment();
        Bundle bundle = new Bundle(2);
        bundle.putInt("shopid", shopid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseActivity = (BaseActivity) getActivity();
        // Requires the fragment to be built with newInstance, which puts the shopid argument that
        // is read here.
        shopId = getArguments().getInt("shopid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_goods_message, container,
                false);
        initView(view);

        return view;
    }

    /**
     * Finds the list, the cart button and the info text, and wires their clicks; it must run
     * before success or failure, which use these views.
     */
    private void initView(View v) {
        expandableListView = (ExpandableListView) v
                .findViewById(R.id.el_goods_list);
        expandableListView
                .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent,
                            View v, int groupPosition, long id) {
                        // 消费分组点击，分组保持展开
                        return true;
                    }
                });

        expandableListView
                .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                    @Override
                    public boolean onChildClick(ExpandableListView parent,
                            View v, int groupPosition, int childPosition,
                            long id) {
                        // 去商品详情
                        ViewUtils.showToast("点击有效 ,id=" + id, baseActivity);				
						Bundle params = new Bundle();
						// The row id the list reports for the clicked child is passed on as the
						// goods id.
						params.putLong("goodsid",id);
						ViewUtils.toActivity(baseActivity, GoodsDetailActivity.class, params);
                        return false;
                    }
                });
        btnIntoShoppingCart = (Button) v.findViewById(R.id.btn_into_shopping_cart);
        btnIntoShoppingCart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the cart with no extra parameters.
				ViewUtils.toActivity(baseActivity, ShoppingCartActivity.class, null);
			}
		});
		tvInfo = (TextView) v.findViewById(R.id.tv_fragment_info);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loads only after the views exist, so success and failure can touch them; each newly
        // created view loads again.
        doPost(2);
    }

    /**
     * status tags the request, and success acts only on status 2, the value onViewCreated passes.
     */
    private void doPost(int status) {
        Log.i(TAG, "shopId=" + shopId);
        if (shopId != 0) {
            AsyncHttpHelper helper = AsyncHttpHelper.getInstance(baseActivity);
            helper.setParams("shopid", String.valueOf(shopId));
            helper.setUrl("goods", "list");
            // The reply is parsed into a list of maps that hold only these keys for each row, and
            // this fragment receives the result.
            helper.jsonListParser(new String[] { "sortid", "sortname", "goods" },
                    this);
            helper.post(status);
        }
    }

    @Override
    public void success(Object data, int status) {
        Log.i(TAG, "data=" + data + ",status=" + status);

        String[] goodsKey = { "id", "goodsname", "goodspic", "price",
                "isrecommend", "feedbackcount", "sellcount", "feedbackrate" }; // goods里面的key
        // A null result only shows a toast and leaves the list as it was.
        if (data == null) {
            ViewUtils.showToast("在success方法中，判断data=null", baseActivity);
        } else if (status == 2) {
            try {
                // 网络请求返回的主数据
                List<Map<String, String>> list = (List<Map<String, String>>) data;
                // No sorts: hide the list and show the info text, the same state that failure
                // sets.
                if(list.size() == 0){
                    expandableListView.setVisibility(View.GONE);
                    tvInfo.setVisibility(View.VISIBLE);
                }else{
                    // A recreated view loads again, so the groups of the last load are dropped first.
                    dataList.clear();
                    for (int i = 0; i < list.size(); i++) {
                        // 大分组内部数据
                        Map<String, Object> dataMap = new HashMap<String, Object>();

                        // 获取分类列数据
                        Map<String, String> dataItem = list.get(i);
                        dataMap.put("sortid", dataItem.get("sortid"));
                        dataMap.put("sortname", dataItem.get("sortname"));

                        // 获取商品信息数据
                        String goodsJsonString = dataItem.get("goods");
                        // goods arrives as JSON array text. Bad JSON throws into the catch, which
                        // keeps the groups already added to dataList but sets no adapter.
                        JSONArray array = new JSONArray(goodsJsonString);
                        // Each goods object becomes a map of the goodsKey fields.
                        List<HashMap<String, String>> goodsList = JSONParser.parseList(goodsKey, array);
                        dataMap.put("goods", goodsList);

                        // 多个大分组
                        dataList.add(dataMap);
                        Log.i(TAG, "dataMap=" + dataMap);
                    }
                    // 设置适配器， 并初始化分组标签显示
                    expandableListView.setAdapter(new ExpandableListViewAdapter(
                            baseActivity, dataList));
                    // Expands every group; together with the group click handler, this keeps all
                    // goods visible.
                    for (int i = 0; i < dataList.size(); i++) {
                        expandableListView.expandGroup(i);
                    }
                }
            } catch (Exception e) {
                Log.i(TAG, "出错了,e=" + e.getMessage());
                e.printStackTrace();
            }
        }

    }

    @Override
    public void failure(int status) {
        // Any failed request hides the list and shows the info text.
        expandableListView.setVisibility(View.GONE);
        tvInfo.setVisibility(View.VISIBLE);
    }
}
