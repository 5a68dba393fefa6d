/*
 * Shows one shop's details: name, address, phone, door and logo pictures, rating, introduction,
 * verification mark and open status. The shop id from the arguments is read in onCreate. Once the
 * view exists, doPost requests the shop detail with status 1 and names the fields to parse, and
 * the reply comes back to success on this fragment. success takes the first row of the parsed list
 * and fills the views that init found. A failure changes nothing on screen.
 */
package com.dortanor.jianghu.shop.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortanor.jianghu.BaseActivity;
import com.dortanor.jianghu.R;
import com.dortanor.jianghu.c2sever.AsyncHttpHelper;
import com.dortanor.jianghu.c2sever.ResultResolver;
import com.dortanor.jianghu.mywidget.CircleImageView;
import com.dortanor.jianghu.utils.ViewUtils;

import java.util.List;
import java.util.Map;

public class ShopMessageFragment extends Fragment implements ResultResolver {
    /**
     * Views found in init and filled in success, so success must not run before onCreateView.
     */
    private TextView tvShopName,// 店铺名称
            tvAddress,//地址
            tvTel,// 店铺电话
            tvIsVerify,// 商户是否认证
            tvComment,//商家评价
            tvCommentNum,//评价人数
            tvIntro;//简介
    private ImageView imgDoor,// 店铺门店图标
                      imgIsVerify;
    private CheckBox cbStatus;//营业状态
    private CircleImageView imgLogo;//商家logo

    private BaseActivity baseActivity;
    private int shopId;
    private View view;

    /**
     * The shop id goes into the arguments, so each instance, also one the system restores, shows
     * its own shop. The activity used is the one the fragment is attached to.
     */
    public static final ShopMessageFragment newInstance(BaseActivity activity,
            int shopid) {
        ShopMessageFragment fragment = new ShopMessageFragment();
        Bundle bundle = new Bundle(2);
        bundle.putInt("shopid", shopid);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The first row of the last detail reply; null until a reply arrives.
     */
    private Map<String, String> shopData;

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
        view = inflater.inflate(R.layout.fragment_shop_message, container,
                false);
        init(view);

        return view;
    }

    private void init(View v) {
        tvShopName = (TextView) v.findViewById(R.id.tv_shop_detail_shop_name);
        tvAddress = (TextView) v.findViewById(R.id.tv_fragment_shop_address);
        tvTel = (TextView) v.findViewById(R.id.tv_fragment_shop_tel);
        imgDoor = (ImageView) v.findViewById(R.id.img_big_icon);
        imgLogo = (CircleImageView) v.findViewById(R.id.img_shop_icon);
        tvIsVerify = (TextView) v.findViewById(R.id.tv_is_verify);
        imgIsVerify = (ImageView) v.findViewById(R.id.img_is_verify);
        tvComment = (TextView) v.findViewById(R.id.tv_shop_comment);
        tvCommentNum = (TextView) v.findViewById(R.id.tv_comment_person_num);
        tvIntro = (TextView) v.findViewById(R.id.tv_intro);
        cbStatus = (CheckBox) v.findViewById(R.id.cb_status);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loads only after init has found the views that success writes to.
        doPost(1);
    }

    /**
     * Sends nothing when shopId is 0; the status 1 sent here is the one success accepts.
     */
    private void doPost(int status) {
        if (shopId != 0) {
            AsyncHttpHelper helper = AsyncHttpHelper.getInstance(baseActivity);
            helper.setParams("shopid", String.valueOf(shopId));
            helper.setUrl("shop", "detail");
            // Each row of the reply is parsed into a map that holds only these keys.
            helper.jsonListParser(new String[] { "id", "fullname", "address",
                    "tel", "logo", "doorpic", "feedbackcount", "feedbackrate",
                    "feedbackgrade", "isauth", "introduce", "status" }, this);
            helper.post(status);
        }
    }

    @Override
    public void success(Object data, int status) {
        Log.i("Http", "data=" + data + ",status=" + status);

        if (data == null) {
            ViewUtils.showToast("数据获取失败", baseActivity);
        } else if (status == 1) {
            try {
                // 只有一个
                List<Map<String, String>> shopList = (List<Map<String, String>>) data;
                if (shopList != null) {
                    // Only the first row is used. An empty list throws here, and the catch then
                    // leaves every view as it was.
                    shopData = shopList.get(0);
                }
                Log.i("Http", "shopData=" + shopData.toString());
                // 设置数据
                tvShopName.setText(shopData.get("fullname"));
                tvAddress.setText(shopData.get("address"));
                tvTel.setText(shopData.get("tel"));
                // Both pictures load through the shared ImageLoader instance, which uses the
                // doorpic and logo values as image URIs.
                ImageLoader.getInstance().displayImage(shopData.get("doorpic"),
                        imgDoor); // 显示门店图片
                ImageLoader.getInstance().displayImage(shopData.get("logo"),
                        imgLogo); // 显示店铺logo
                // The rating view shows feedbackrate and the count view shows feedbackcount, both
                // as raw text.
                tvComment.setText(shopData.get("feedbackrate"));
                tvCommentNum.setText(shopData.get("feedbackcount"));
                tvIntro.setText(shopData.get("introduce"));
                // 认证标志 shows only for a shop whose isauth is true.
                int verify = Boolean.parseBoolean(shopData.get("isauth")) ? View.VISIBLE : View.GONE;
                // parseBoolean gives false for a missing value or for any text other than true in
                // any case, so both marks are hidden then.
                imgIsVerify.setVisibility(verify);
                tvIsVerify.setVisibility(verify);
                // 营业状态
                String shopStatus = shopData.get("status");
                // Status 1 leaves the box unchecked and 0 checks it; any other value keeps the
                // box's current state.
                if ("1".equals(shopStatus)) {
                    cbStatus.setChecked(false);
                } else if ("0".equals(shopStatus)) {
                    cbStatus.setChecked(true);
                }
                ViewUtils.showToast(shopData.get("fullname"), baseActivity);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A failed request leaves the views as they were.
     */
    @Override
    public void failure(int status) {
    }
}
