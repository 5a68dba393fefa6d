/*
 * Edits the current shop's contact details. checkContent trims all four inputs into fields and
 * requires a telephone number that is non-blank and passes TAStringUtils.isPhoneNumberValid.
 * saveContent then reads the shop's local row and builds the update map: the telephone always goes
 * in, and the QQ, weixin and wangwang values only when filled in. It sets the same values on the
 * row. The row is written to the database only in the success callback, after which the screen
 * closes; a failed request leaves both the database and the screen as they were.
 */
package com.dortanor.jianghu.shop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ta.common.TAStringUtils;
import com.ta.util.db.TASQLiteDatabase;
import com.dortanor.jianghu.BaseActivity;
import com.dortanor.jianghu.R;
import com.dortanor.jianghu.c2sever.AsyncHttpHelper;
import com.dortanor.jianghu.c2sever.Field;
import com.dortanor.jianghu.c2sever.ResultResolver;
import com.dortanor.jianghu.entity.JhShop;
import com.dortanor.jianghu.utils.DBUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 设置商家联系方式页面
 */
public class ShopContactActivity extends BaseActivity{

    private EditText telNumEt;
    private EditText QQnumEt;
    private EditText weixinEt;
    private EditText wangwangEt;

    private String telNum;
    private String QQnum;
    private String weixin;
    private String wangwang;

    private String shopId;
    private TASQLiteDatabase mDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_contact);
        mDB = DBUtils.getDatabase(this);
        shopId = String.valueOf(DBUtils.getCurrentState(mDB).getShopId());

        telNumEt = (EditText) findViewById(R.id.et_tel_num);
        QQnumEt = (EditText) findViewById(R.id.et_qq);
        weixinEt = (EditText) findViewById(R.id.et_weixin);
        wangwangEt = (EditText) findViewById(R.id.et_wangwang);
    }

    /**
     * Rebuilt on each saveContent call, so keys from an earlier attempt never carry over.
     */
    private HashMap<String,String> map;
    /**
     * 保存设置的数据
     */
    public void saveContent(View view) {
        map = new HashMap<String, String>();
        if(checkContent()) {
            // The row is loaded before the request so the callback can write back the edited
            // object; get(0) needs the current shop's row to exist locally.
            List<JhShop> shopList = mDB.query(JhShop.class, false, "id="+shopId, null, null, null, null);
            final JhShop shop = shopList.get(0);
            String pre = Field.Shop.PRE;
            map.put("shopid",shopId);
            map.put(pre+"tel",telNum);
            shop.setTel(telNum);
            // Blank optional fields are left out of the request and the row keeps its old value,
            // so clearing one of them here does not erase it.
            if(!TAStringUtils.isBlank(QQnum)) {
                map.put(pre + "qq", QQnum);
                shop.setQq(QQnum);
            }
            if(!TAStringUtils.isBlank(weixin)) {
                map.put(pre + "weixin", weixin);
                shop.setWeixin(weixin);
            }
            if(!TAStringUtils.isBlank(wangwang)) {
                map.put(pre + "wangwang", wangwang);
                shop.setWangwang(wangwang);
            }

            //同步服务器
            AsyncHttpHelper.getInstance(this)
                    .setUrl("shop", "updateInfo")
                    .setParams(map)
                    .jsonParser(new ResultResolver() {
                        @Override
                        public void success(Object results, int count) {
                            // The local write waits for the server's success reply.
                            mDB.update(shop, "id="+shopId);
                            ShopContactActivity.this.finish();
                        }

                        @Override
                        public void failure(int count) {

                        }
                    })
                    .post();
        }
    }

    /**
     * Only the telephone is checked; the other three fields are optional. Trimming first means "
     * " counts as blank and " 123 " is checked as "123".
     */
    private boolean checkContent() {
        boolean valid = true;

        // Reset errors.
        telNumEt.setError(null);

        // Store values at the time of the verify attempt.
        telNum = telNumEt.getText().toString().trim();
        QQnum = QQnumEt.getText().toString().trim();
        weixin = weixinEt.getText().toString().trim();
        wangwang = wangwangEt.getText().toString().trim();

        if(TAStringUtils.isBlank(telNum)) {
            // 电话号码为空
            telNumEt.requestFocus();
            telNumEt.setError(getString(R.string.error_field_required));
            valid = false;
        } else if (!TAStringUtils.isPhoneNumberValid(telNum)) {
            telNumEt.requestFocus();
            telNumEt.setError(getString(R.string.error_invalid_phone));
            valid = false;
        }

        return valid;
    }
}
