/*
 * Lists a shop's goods grouped by category in an expandable list, with a delete and an edit button
 * on each item and a button to add goods. refreshData reads categories and goods from the local
 * database into a list of group maps. Each group map holds a name and a list of child maps keyed
 * by id, name, price and tag, and refreshData installs a new adapter over it. loadImage then
 * fetches each goods picture on a worker thread and hands it to the UI thread through mHandler.
 * Adding and editing open AddGoodsActivity; a successful result, or a failed server delete, sends
 * 1 to the host. The host must implement the listener and be a BaseActivity.
 */
package com.dortanor.jianghu.shop.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ta.common.TAStringUtils;
import com.ta.util.db.TASQLiteDatabase;
import com.dortanor.jianghu.BaseActivity;
import com.dortanor.jianghu.R;
import com.dortanor.jianghu.c2sever.AsyncHttpHelper;
import com.dortanor.jianghu.c2sever.C2Sever;
import com.dortanor.jianghu.c2sever.ResultResolver;
import com.dortanor.jianghu.entity.Goods;
import com.dortanor.jianghu.entity.GoodsSort;
import com.dortanor.jianghu.shop.activity.AddGoodsActivity;
import com.dortanor.jianghu.utils.DBUtils;
import com.dortanor.jianghu.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 管理商家商品
 */
public class GoodsInfoFragment extends Fragment{
    /**
     * Argument key shared by newInstance and onCreate.
     */
    public static final String SHOP_ID = "shopId";

    private String shopId;

    /**
     * Obtained in onCreate and queried both from the UI thread and from the image loader thread.
     */
    private TASQLiteDatabase mDB;
    private FragmentActivity mContext;
    private OnGoodsInfoFragmentListener mListener;

    public interface OnGoodsInfoFragmentListener {
        void onGoodsInfoFragmentInteraction(int actionType);
    }
    /**
     * Request code for AddGoodsActivity; onActivityResult reacts only to this code.
     */
    public static final int ADD_GOODS_ACTIVITY =0;
    /**
     * Sent as the actionType extra: 1 when adding goods, 2 when editing.
     */
    private static final int ADD_GOODS_CODE=1;//新增商品
    private static final int EDIT_GOODS_CODE=2;//修改商品

    /**
     * goodsSortNames[i] and goodsSortIds[i] describe the same sort, and group i of the list is that
     * sort.
     */
    private String[] goodsSortNames;//商品分类
    private int[] goodsSortIds;
    /**
     * labelNames[i] pairs with the color resource labelColors[i]; both arrays are filled in
     * onCreateView.
     */
    private String[] labelNames;
    private int[] labelColors;
    private ExpandableListView xpListView;
    /**
     * Keys of the maps in mXpListData: groups hold groupNameKey and childDataListKey, and children
     * hold idKey, nameKey, priceKey, labelKey and, once loaded, imageKey.
     */
    private static final String groupNameKey = "groupName";//分类
    private static final String childDataListKey = "childDataList";//分类下的商品
    private static final String imageKey = "image";
    private static final String nameKey = "name";
    private static final String priceKey = "price";
    private static final String labelKey="labelKey";
    private static final String idKey="id";
    /**
     * Replaced as a whole on each refreshData; the adapter and the loader thread keep the list
     * they were given.
     */
    private ArrayList<HashMap<String, Object>> mXpListData;
    private BaseExpandableListAdapter xpAdapter;
    private static final int LOAD_IMAGE_FINISH=1;
    /**
     * Created with the fragment, so it uses the looper of the constructing thread; the runnables
     * that loadImage posts and its LOAD_IMAGE_FINISH messages share one queue and run in the order
     * sent.
     */
    private Handler mHandler = new Handler() {//更新商品图片
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOAD_IMAGE_FINISH:
                    // Redraws the list after a picture was stored in its child map.
                    xpAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    public static GoodsInfoFragment newInstance(String shopId) {
        GoodsInfoFragment fragment = new GoodsInfoFragment();
        Bundle args = new Bundle();
        args.putString(SHOP_ID, shopId);
        fragment.setArguments(args);
        return fragment;
    }

    public GoodsInfoFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            shopId = getArguments().getString(SHOP_ID);
        }
        mContext = getActivity();
        // The host must be a BaseActivity, otherwise this cast throws.
        mDB = DBUtils.getDatabase((BaseActivity) mContext);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_goods_info, container, false);
        // Built here because getString needs the fragment attached; showLabel matches tags against
        // these strings.
        labelNames = new String[]
                {getString(R.string.label_name1),getString(R.string.label_name2),
                        getString(R.string.label_name3),getString(R.string.label_name4)};
        labelColors= new int[]
                {R.color.label_blue,R.color.label_green,R.color.label_red,R.color.label_yellow};
        //添加商品
        view.findViewById(R.id.bt_add_goods).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle param = new Bundle();
                param.putInt("actionType",ADD_GOODS_CODE);
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult.
                startActivityForResult(new Intent(mContext, AddGoodsActivity.class).putExtras(param),
                        ADD_GOODS_ACTIVITY);
            }
        });
        // refreshData sets the adapter on this view, so it must run only after onCreateView.
        xpListView = (ExpandableListView) view.findViewById(R.id.xp_list_view);
        return view;
    }
    /**
     * 从数据库刷新数据
     */
    public void refreshData() {
        // Fills goodsSortNames and goodsSortIds first; group i below is built from index i of
        // both.
        getGoodsSort(mDB);
        //商品数据
        mXpListData = new ArrayList<>();
        for (int i = 0; i < goodsSortNames.length; i++) {
            HashMap<String, Object> groupMap = new HashMap<>();//分类
            groupMap.put(groupNameKey, goodsSortNames[i]);
            // Example: shop 5 and sort 9 give the clause shopid=5 and sortid=9; each category
            // costs one query on the calling thread.
            String whereGoods = "shopid=" + shopId + " and sortid=" + goodsSortIds[i];
            List<Goods> goodsesBySort = mDB.query(Goods.class, false, whereGoods, null, null, null, null);
            ArrayList<HashMap<String, Object>> childData = new ArrayList<>();
            for (int n = 0; n < goodsesBySort.size(); n++) {//分类下面的商品
                HashMap<String, Object> childMap = new HashMap<>();
                Goods goods = goodsesBySort.get(n);
                // The id is stored as the object getId returns; loadImage compares against it with
                // equals, and getChildId reads it through its string form.
                childMap.put(idKey,goods.getId());
                childMap.put(nameKey, goods.getGoodsName());
                childMap.put(priceKey, goods.getPrice());
                childMap.put(labelKey, goods.getTag());
                childData.add(childMap);
            }
            groupMap.put(childDataListKey, childData);
            mXpListData.add(groupMap);
        }
        // A fresh adapter is installed on every refresh instead of notifying the old one.
        xpAdapter = new GoodsManagerAdapter(mContext, mXpListData);
        xpListView.setAdapter(xpAdapter);
        //加载商品图片
        loadImage();
    }

    /**
     * 加载商品图片
     */
    private void loadImage() {
        // Each sort of this refresh is queried again in the same order as refreshData, even when a
        // later refresh replaces the lists. Each picture goes to the child with its goods' id, on
        // the UI thread, which draws the list and removes deleted children. One message is sent
        // per goods item, so 5 items cause 5 list refreshes.
        final ArrayList<HashMap<String, Object>> xpListData = mXpListData;
        final int[] sortIds = goodsSortIds;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // groupPosition advances with the group loop, so sortIds[groupPosition] is the
                // sort that the current group was built from.
                int groupPosition = 0;
                for (HashMap<String, Object> groupMap : xpListData) {//取出每个分类
                    String whereGoods = "shopid=" + shopId + " and sortid=" + sortIds[groupPosition];
                    List<Goods> goodsesBySort = mDB.query(Goods.class, false, whereGoods, null, null, null, null);
                    groupPosition++;
                    final ArrayList<HashMap<String, Object>> childData = (ArrayList<HashMap<String, Object>>) groupMap.get(childDataListKey);
                    for (final Goods goods : goodsesBySort) {//分类下面的商品
                        // Fetched on the worker thread; a null result is still stored, so that row
                        // then shows no image.
                        final Bitmap bitmap = Util.getbitmap(goods.getGoodsPic1());
                        // The map update runs on the handler's thread, so child maps change only
                        // on the thread where the adapter reads them; children are matched by
                        // goods id, not by position.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                for (HashMap<String, Object> childMap : childData) {
                                    if (childMap.get(idKey).equals(goods.getId())) {
                                        childMap.put(imageKey, bitmap);
                                    }
                                }
                            }
                        });
                        // Queued after the runnable above, so notifyDataSetChanged already sees
                        // the new image.
                        mHandler.sendEmptyMessage(LOAD_IMAGE_FINISH);
                    }
                }
            }
        }).start();
    }


    /**
     * 数据库商品分类
     */
    private void getGoodsSort(TASQLiteDatabase dataBase) {
        String whereGoodsSort = "shopid=" + shopId;
        List<GoodsSort> goodsSortList = dataBase.query(GoodsSort.class, false, whereGoodsSort, null, null, null, null);
        // Both arrays are sized to the result and filled in query order, which keeps names and ids
        // aligned.
        goodsSortNames = new String[goodsSortList.size()];//所有分类
        goodsSortIds = new int[goodsSortList.size()];
        int index = 0;
        for (GoodsSort sort : goodsSortList) {
            goodsSortNames[index] = sort.getName();
            goodsSortIds[index] = sort.getId();
            index++;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Throws at attach time when the host does not implement the listener.
            mListener = (OnGoodsInfoFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the delete-failure callback skips the host after detach.
        mListener = null;
    }

    /**
     * Reads the group maps of mXpListData directly; mChildDataList is scratch state that
     * getChildrenCount and getChild overwrite with the child list of the group asked for last.
     */
    private class GoodsManagerAdapter extends BaseExpandableListAdapter {
        private String groupName;
        private ArrayList<HashMap<String, Object>> mDataList;//商品数据
        private ArrayList<HashMap<String, Object>> mChildDataList;//某个分类数据
        private Context mContext;

        GoodsManagerAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
            this.mContext = context;
            this.mDataList = data;
        }

        @Override
        public int getGroupCount() {
            return mDataList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            mChildDataList = (ArrayList<HashMap<String, Object>>) mDataList.get(groupPosition).get(childDataListKey);
            return mChildDataList.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mDataList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            mChildDataList = (ArrayList<HashMap<String, Object>>) mDataList.get(groupPosition).get(childDataListKey);
            // A missing or empty child list yields null instead of an index error.
            if (mChildDataList == null || mChildDataList.size() == 0) return null;
            Log.i("child","child位置为："+childPosition+"childData的长度size为："+mChildDataList.size());
            return mChildDataList.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Group ids are plain positions.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Example: a stored id 42 becomes the string 42 and then 42L; a blank string maps to
            // 0.
            String goodsId = String.valueOf(((HashMap<String, Object>) getChild(groupPosition, childPosition)).get(idKey));
            return TAStringUtils.isBlank(goodsId) ? 0 : Long.parseLong(goodsId);
        }

        @Override
        public boolean hasStableIds() {
            // Ids are declared unstable, so the list does not rely on them to keep rows across
            // data changes.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.fragment_goods_manager_group_item, null);
            }
            TextView groupNameTv = (TextView) convertView.findViewById(R.id.tv_group_name);
            // groupName is overwritten on every call and is used only for this row.
            groupName = mDataList.get(groupPosition).get(groupNameKey).toString();
            groupNameTv.setText(groupName);
            return convertView;
        }
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.fragment_goods_manager_child_item, null);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.image_view);
            TextView labelTv =(TextView) convertView.findViewById(R.id.tv_label);

            TextView nameTv = (TextView) convertView.findViewById(R.id.tv_name);
            TextView priceTv = (TextView)convertView.findViewById(R.id.tv_price);
            ImageButton delIb=(ImageButton) convertView.findViewById(R.id.ib_del);
            ImageButton editIb=(ImageButton) convertView.findViewById(R.id.ib_edit);
            // The map for the row at this position; the listeners below capture the positions, not
            // the map.
            final HashMap<String, Object> childMap = (HashMap<String, Object>) getChild(groupPosition, childPosition);
            // The image key is absent until loadImage reaches this child; a reused row drops the
            // picture of the goods it showed before.
            if(childMap.containsKey(imageKey)){
                imageView.setImageBitmap((Bitmap) childMap.get(imageKey));
            }else{
                imageView.setImageDrawable(null);
            }
            nameTv.setText(childMap.get(nameKey)+"");
            priceTv.setText(childMap.get(priceKey)+"");
            String label = (String) childMap.get(labelKey);
            // The tag is cast to String, so labelKey must hold a String or null.
            showLabel(labelTv, label);

            delIb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                    dialog.setMessage("确定删除吗?");
                    dialog.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // getChildId must run first: it reads the id before the entry is
                            // removed, and through getChild it points mChildDataList at this row's
                            // group, which the remove below relies on. The row leaves the list at
                            // once, before the server replies.
                            delGoods(getChildId(groupPosition, childPosition));
                            mChildDataList.remove(childPosition);
                            notifyDataSetChanged();
                        }
                    });
                    dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.create().show();

                }
            });
            editIb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Records the goods id through DBUtils before AddGoodsActivity starts with the
                    // edit action type.
                    DBUtils.setGoodsState(mDB, String.valueOf(getChildId(groupPosition, childPosition)));
                    Intent addGoodsIntent = new Intent(mContext, AddGoodsActivity.class);
                    addGoodsIntent.putExtra("actionType", EDIT_GOODS_CODE);
                    startActivityForResult(addGoodsIntent, ADD_GOODS_ACTIVITY);
                }
            });

            return convertView;
        }

        /**
         * A tag matching none of labelNames, including null, leaves the label view blank.
         */
        private void showLabel(TextView tv, String tag){
            // Resets first because rows are reused; without it a row would keep the label of the
            // goods it showed before.
            tv.setBackgroundResource(0);
            tv.setText("");
            for (int i = 0; i < labelNames.length; i++) {
                // Example: a tag equal to labelNames[2] gets labelColors[2] as its background and
                // shows the tag text.
                if(labelNames[i].equals(tag)){
                    tv.setBackgroundResource(labelColors[i]);
                    tv.setText(tag);
                }
            }
        }
        /**
         * 删除商品
         */
        private void delGoods(long id) {
            // Sends the goods id in a server delete request; success does nothing more, since the
            // row is already gone locally.
            AsyncHttpHelper.getInstance(mContext).setUrl("goods", C2Sever.Method.Del)
                    .setParams("id", id)
                    .jsonParser(new ResultResolver() {
                        @Override
                        public void success(Object object, int status) {

                        }

                        @Override
                        public void failure(int status) {
                            // The goods is still on the server: the list is loaded again and shows it.
                            Toast.makeText(mContext, "删除失败，请重试", Toast.LENGTH_SHORT).show();
                            if (mListener != null) {
                                mListener.onGoodsInfoFragmentInteraction(1);
                            }
                        }
                    }).post();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The add and the edit path start with this request code. On RESULT_OK the host gets 1 so
        // it can reload.
        if(requestCode==ADD_GOODS_ACTIVITY && resultCode== Activity.RESULT_OK){
            // 1 is the same code that is sent after a failed delete.
            mListener.onGoodsInfoFragmentInteraction(1);
            Log.i("activityResult","通知activity刷新");
        }

    }
}
