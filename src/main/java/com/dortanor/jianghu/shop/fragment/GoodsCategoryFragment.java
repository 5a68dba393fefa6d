/*
 * Shows one shop's name, address and logo together with its list of goods categories, and lets the
 * user add, rename or delete a category through server requests. The host activity must implement
 * OnGoodsCategoryFragmentListener. It is told INIT when the view is built and MODIFY after each
 * request the server accepts. The screen is filled only by the public refreshData, which reads the
 * local database into the parallel categories and goodsSortIds. The row dialogs pass a list
 * position, and operateCategory turns that position into a sort id through goodsSortIds. The logo
 * is fetched on a worker thread and handed to the UI thread through mHandler.
 */
package com.dortanor.jianghu.shop.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ta.common.TAStringUtils;
import com.ta.util.db.TASQLiteDatabase;
import com.dortanor.jianghu.R;
import com.dortanor.jianghu.adapter.CategoryRecyclerViewAdapter;
import com.dortanor.jianghu.c2sever.AsyncHttpHelper;
import com.dortanor.jianghu.c2sever.C2Sever;
import com.dortanor.jianghu.c2sever.ResultResolver;
import com.dortanor.jianghu.entity.GoodsSort;
import com.dortanor.jianghu.entity.JhShop;
import com.dortanor.jianghu.mywidget.CircleImageView;
import com.dortanor.jianghu.utils.BitmapUtils;
import com.dortanor.jianghu.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商家商品分类管理
 */
public class GoodsCategoryFragment extends Fragment implements View.OnClickListener{
    /**
     * Argument key under which newInstance stores the shop id and onCreate reads it back.
     */
    private static final String SHOP_ID = "shopId";

    /**
     * Stays null when the fragment has no arguments; it is concatenated into the where clauses and
     * sent as the shopid request parameter.
     */
    private String shopId;
    /**
     * Null until refreshData runs; afterwards goodsSortIds[i] is the id of the category shown at
     * position i, which operateCategory reads for delete and modify.
     */
    private int[] goodsSortIds;
    /**
     * DEL, MODIFY and ADD pick the request in operateCategory. MODIFY and INIT are also sent to the
     * host activity. They share values with LOGO_IMAGE_LOAD_FINISH, but that one travels only
     * through mHandler, so the codes never meet.
     */
    private static final int DEL = 0;//分类操作
    public static final int MODIFY = 1;
    private static final int ADD = 2;
    public static final int INIT=0;
    private static final int LOGO_IMAGE_LOAD_FINISH = 1;
    /**
     * Each instance has its own logo view and bitmap, which its MyHandler sets.
     */
    private ImageView shopHeadIV;
    private CircleImageView shopLogoIV;
    private TextView shopNameTv;
    private TextView shopAddressTv;
    private EditText addCategoryEt;
    private CategoryRecyclerViewAdapter adapter;
    /**
     * The host activity, taken in onCreate; used for the layout manager, the adapter, the dialogs
     * and the HTTP helper.
     */
    private Context mContext;
    private Handler mHandler;
    private Bitmap shopLogo;//商家图标
    private OnGoodsCategoryFragmentListener mListener;
    /**
     * Starts empty, so the adapter built in initView shows no rows until refreshData runs.
     */
    private ArrayList<String> categories = new ArrayList<>();
    public interface OnGoodsCategoryFragmentListener {
        void onGoodsCategoryFragmentInteraction(int actionType);
    }

    /**
     * Stores shopId in the argument bundle so onCreate gets it back, also when the system
     * recreates the fragment through the empty constructor.
     */
    public static GoodsCategoryFragment newInstance(String shopId) {
        GoodsCategoryFragment fragment = new GoodsCategoryFragment();
        Bundle args = new Bundle();
        args.putString(SHOP_ID, shopId);
        fragment.setArguments(args);
        return fragment;
    }

    public GoodsCategoryFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            shopId = getArguments().getString(SHOP_ID);
        }
        mContext = getActivity();
        // Created on the thread running onCreate, the main thread, so handleMessage runs where
        // views may be touched.
        mHandler = new MyHandler();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_goods_category, container, false);
        Log.i("l1","onCreateView---fragment");
        initView(view);
        // mListener is already set here because onAttach runs before onCreateView; the host is
        // told INIT once per view creation.
        mListener.onGoodsCategoryFragmentInteraction(INIT);
        return view;
    }

    /**
     * 初始化界面
     */
    private void initView(View view) {
        shopLogoIV = (CircleImageView) view.findViewById(R.id.iv_shop_logo);
        shopNameTv = (TextView) view.findViewById(R.id.tv_shop_name);
        shopAddressTv = (TextView) view.findViewById(R.id.tv_shop_address);
        Button addCategoryBt = (Button) view.findViewById(R.id.bt_add_goods_category);
        addCategoryBt.setOnClickListener(this);
        addCategoryEt = (EditText) view.findViewById(R.id.et_add_category);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter receives the current categories list; refreshData later supplies its
        // replacement through replaceData.
        adapter = new CategoryRecyclerViewAdapter(mContext, categories);
        adapter.setOnItemClickListener(new CategoryRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("商品分类操作");
                builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // DEL needs only the position; the name is unused, so null is passed.
                        operateCategory(DEL, position, null, new ResultResolver() {
                            @Override
                            public void success(Object object, int status) {
                                // The list here is left as is. It changes only when the host calls
                                // refreshData again; a reply after onDetach has no host to tell.
                                if (mListener != null) {
                                    mListener.onGoodsCategoryFragmentInteraction(MODIFY);
                                }
                            }

                            @Override
                            public void failure(int status) {
                            }
                        });
                    }
                });
                builder.setNegativeButton("修改", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Opens the rename dialog, prefilled with the current name at the same
                        // position.
                        modifyCategory(position);
                    }
                });
                builder.create().show();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * 刷新状态
     */
    public void refreshData(TASQLiteDatabase dataBase) {
        // shopId goes straight into the where text; with shop id 12 this reads id=12.
        String where = "id=" + shopId;
        List<JhShop> shopList = dataBase.query(JhShop.class, false, where, null, null, null, null);
        // Expects at least one matching shop row, because an empty result makes get(0) throw
        // IndexOutOfBoundsException; only the first row is used.
        final JhShop shop = shopList.get(0);
        shopNameTv.setText(shop.getFullname());
        shopAddressTv.setText(shop.getAddress());
        String whereGoods = "shopid=" + shopId;
        // Categories keep the order the query returns, and that order sets the row order on
        // screen.
        List<GoodsSort> goodsSortList = dataBase.query(GoodsSort.class, false, whereGoods, null, null, null, null);
        // A new list replaces categories. The adapter was built with the old list, so the new one
        // is passed in through replaceData. categories[i] and goodsSortIds[i] describe the same sort.
        categories = new ArrayList<>();
        goodsSortIds = new int[goodsSortList.size()];
        int index = 0;
        for (GoodsSort goodsSort : goodsSortList) {
            String name = goodsSort.getName();
            // index always equals the current size, so this appends, and names and ids stay
            // aligned by position.
            categories.add(index, name);
            goodsSortIds[index] = goodsSort.getId();
            index++;
        }
        adapter.replaceData(categories);
        //loadImage
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread; a null bitmap leaves the current logo unchanged and
                // sends no message.
                Bitmap bitmap = Util.getbitmap(shop.getLogo());
                if (bitmap != null) {
                    shopLogo = BitmapUtils.fitBitmap(bitmap, 70);
                    // shopLogo is written before the message is sent, so the UI thread reads the
                    // fitted bitmap when it handles LOGO_IMAGE_LOAD_FINISH.
                    mHandler.sendEmptyMessage(LOGO_IMAGE_LOAD_FINISH);
                }
            }
        }).start();
    }
    /**
     * 添加商品分类
     */
    public void addCategory(View view) {
        final String etContent = addCategoryEt.getText().toString();
        // Blank input sends nothing; the field is marked with the required-field error and focused
        // instead.
        if (!TAStringUtils.isBlank(etContent)) {
            operateCategory(ADD, -1, etContent, new ResultResolver() {
                @Override
                public void success(Object object, int status) {
                    // The field is cleared only after the server accepts the new category, so a
                    // failure keeps the typed name.
                    addCategoryEt.setText("");
                    if (mListener != null) {
                        mListener.onGoodsCategoryFragmentInteraction(MODIFY);
                    }
                }

                @Override
                public void failure(int status) {
                }
            });
        } else {
            addCategoryEt.setError(getString(R.string.error_field_required));
            addCategoryEt.requestFocus();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails here, at attach time, with a
            // ClassCastException.
            mListener = (OnGoodsCategoryFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that replies arriving after detach skip the callback; the success handlers
        // check for null.
        mListener = null;
    }

    //修改分类
    private void modifyCategory(final int index) {
        final EditText editText = new EditText(mContext);
        // index must be a valid position in categories so that the dialog shows the name being
        // renamed.
        editText.setText(categories.get(index));
        new AlertDialog.Builder(mContext)
                .setTitle("请修改此分类")
                .setView(editText)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String etContent = editText.getText().toString();
                        // Only non-blank text is sent; otherwise the field gets the required-field
                        // text as its hint and no request is made.
                        if(!TAStringUtils.isBlank(etContent)){
                            operateCategory(MODIFY, index, etContent, new ResultResolver() {
                                @Override
                                public void success(Object object, int status) {
                                    if (mListener != null) {
                                        mListener.onGoodsCategoryFragmentInteraction(MODIFY);
                                    }
                                }

                                @Override
                                public void failure(int status) {

                                }
                            });
                        }else{
                            editText.setHint(getString(R.string.error_field_required));
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    //商家分类操作
    private void operateCategory(int action, int index, String name, ResultResolver listener) {
        // Stays null for an unknown action, since the default branch sets nothing.
        String method = null;
        Map<String, String> params = new HashMap<>();
        // Category names go under the gs. prefix, while shopid and id are sent without it.
        String namePrefix="gs.";
        params.put("shopid", shopId);
        // Example: MODIFY at position 2 with the name Tea sends shopid, id=goodsSortIds[2] and
        // gs.name=Tea with the Update method; ADD sends only shopid and gs.name and ignores index,
        // which callers pass as -1.
        switch (action) {
            case DEL:
                params.put("id", String.valueOf(goodsSortIds[index]));
                method = C2Sever.Method.Del;
                break;
            case MODIFY:
                params.put("id", String.valueOf(goodsSortIds[index]));
                params.put(namePrefix+"name", name);
                method = C2Sever.Method.Update;
                break;
            case ADD:
                params.put(namePrefix+"name", name);
                method = C2Sever.Method.Add;
                break;
            default:
                break;
        }
        // Builds the request from the goodssort target and the chosen method, adds the params and
        // posts it; listener is given to jsonParser, so its success or failure callback handles
        // the reply.
        AsyncHttpHelper.getInstance(mContext).setUrl("goodssort", method).setParams(params).jsonParser(listener).post();
    }

    /**
     * This handler belongs to its fragment and shows that fragment's logo.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOGO_IMAGE_LOAD_FINISH:
                    // Shows the bitmap that the loader thread stored in shopLogo.
                    shopLogoIV.setImageBitmap(shopLogo);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the add button registers this fragment as its click listener, so every click that
        // arrives here adds a category.
        addCategory(v);
    }
}
