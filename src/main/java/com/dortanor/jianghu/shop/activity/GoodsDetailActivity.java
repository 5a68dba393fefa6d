/*
 * Shows the details of one goods item. onCreate takes a long "goodsid" extra when present and
 * otherwise keeps the field's default, then binds the views in init before calling doPost. doPost
 * posts the id to the goods query and names the five keys to parse. The activity is its own
 * ResultResolver: success fills the name, price, description and two images from the first
 * returned row, and failure shows a network-error toast. init must run before doPost, because
 * success writes into the views it looks up.
 */
package com.dortanor.jianghu.shop.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortanor.jianghu.BaseActivity;
import com.dortanor.jianghu.R;
import com.dortanor.jianghu.c2sever.AsyncHttpHelper;
import com.dortanor.jianghu.c2sever.ResultResolver;

import java.util.List;
import java.util.Map;

/**
 * 商品和服务详情页面
 */
public class GoodsDetailActivity extends BaseActivity implements ResultResolver{

    private ImageView imgGoodsPic;
    private TextView tvName;
    private TextView tvPrice;
    private TextView tvIntroduce;
    private ImageView imgQrCode;
    private Map<String,String> goodsData;
    /**
     * Kept when no "goodsid" extra arrives; a value of 0 stops doPost from sending anything.
     */
    private long goodsId=14;
    private String TAG="HttpGoodsDetail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);
        Bundle bundle = this.getIntent().getExtras();
        // Both missing cases, no extras at all or no "goodsid" key, only log and keep the default
        // id.
        if (bundle!=null){
            if (bundle.containsKey("goodsid")){
                goodsId=bundle.getLong("goodsid");
            }else {
                Log.i(TAG,"\u4f20\u9012\u8fc7\u6765\u7684\u53c2\u6570\u4e2d\uff0c\u6ca1\u6709goodsid\u8fd9\u4e2a\u5b57\u6bb5");
            }
        }else {
            Log.i(TAG,"\u5546\u54c1id\u6ca1\u6709\u4f20\u9012\u8fc7\u6765");
        }

        init();
        doPost();
    }

    private void init() {
        imgGoodsPic = (ImageView) findViewById(R.id.img_goods_pic);
        tvName = (TextView) findViewById(R.id.tv_goods_deatil_name);
        tvPrice = (TextView) findViewById(R.id.tv_goods_price);
        tvIntroduce = (TextView) findViewById(R.id.tv_goods_introduce);
        imgQrCode = (ImageView) findViewById(R.id.img_goods_detail_pic);
    }

    /**
     * 获取服务器数据
     */
    private void doPost() {
        Log.i(TAG,"goodsId="+goodsId);
        // With an id of zero no request is made, and the views keep their layout content.
        if (goodsId!=0){
            AsyncHttpHelper helper = AsyncHttpHelper.getInstance(GoodsDetailActivity.this);
            helper.setParams("id",String.valueOf(goodsId));
            helper.setUrl("goods","queryByid");
            // These keys name the fields taken from each JSON row; success reads exactly these
            // five.
            helper.jsonListParser(new String[]{"goodspic","goodsname","price","introduce","qrcode"},this);
            helper.post();
        }

    }

    @Override
    public void success(Object data, int status) {
        Log.i(TAG,"data="+data.toString());
        // Only the first record of the result list is displayed; an empty list leaves goodsData null.
        List<Map<String,String>> resultList= (List)data;
        // A null or empty list leaves goodsData as it was, which is null on the first load, so the
        // else branch shows its toast.
        if (resultList!=null && !resultList.isEmpty()){
             goodsData = resultList.get(0);
        }
        try {
            if (goodsData!=null){
                tvName.setText(goodsData.get("goodsname"));
                // The price is prefixed with a yuan sign, e.g. "12.5" displays as ￥12.5.
                tvPrice.setText("￥"+goodsData.get("price"));
                tvIntroduce.setText(goodsData.get("introduce"));
                Log.i(TAG,"goodspic="+goodsData.get("goodspic"));
                // ImageLoader loads each image from its URL string into the matching view.
                ImageLoader.getInstance().displayImage(goodsData.get("goodspic"),imgGoodsPic);
                ImageLoader.getInstance().displayImage(goodsData.get("qrcode"),imgQrCode);

            }else {
                showToast("goodsData=null");
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void failure(int status) {
        showToast("网络异常,数据加载失败");
    }
}
