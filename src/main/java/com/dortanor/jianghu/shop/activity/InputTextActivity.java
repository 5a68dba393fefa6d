/*
 * Edits one free-text field of the current shop. The intent extras give an optional title and hint
 * and the server key to write, and the shop id comes from the current state in the local database.
 * saveContent rejects blank text. Otherwise it posts the key and text to the shop update endpoint,
 * writes the same text into the local JhShop row, then opens ShopSettingActivity with the shop id
 * and finishes. No result handler is passed, so the local update and the screen change follow
 * straight after the post call, whatever the server answers.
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
import com.dortanor.jianghu.entity.JhShop;
import com.dortanor.jianghu.mywidget.NavigationBar;
import com.dortanor.jianghu.utils.DBUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 输入文本页面
 */
public class InputTextActivity extends BaseActivity{

    /**
     * The two key values that saveToDB recognises when choosing which JhShop column to set.
     */
    private static final String preAddress = Field.Shop.PRE+"address";
    private static final String preIntro = Field.Shop.PRE+"introduce";
    private EditText content;
    private String key;
    private String shopId;
    private TASQLiteDatabase mDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_text);
        mDB = DBUtils.getDatabase(this);
        shopId = String.valueOf(DBUtils.getCurrentState(mDB).getShopId());

        Bundle data=this.getIntent().getExtras();
        // A null default means an absent title or hint leaves the bar or field as laid out.
        String title=data.getString("title", null);
        String hint=data.getString("hint", null);
        // Used both as the request parameter name and to choose the local column.
        key = data.getString("key",null);

        content = (EditText)findViewById(R.id.et_content);

        if (title != null) {
            ((NavigationBar)findViewById(R.id.navi_bar)).setTitle(title);
        }

        if(hint != null) {
            content.setHint(hint);
        }
    }

    /**
     * 保存输入的内容并跳转到商家设置页面
     */
    public void saveContent(View view) {
        String contentText = content.getText().toString();

        // 检验拿到的数据
        if(TAStringUtils.isBlank(contentText)) {
            content.requestFocus();
            content.setError(getString(R.string.error_field_required));
        } else {
            saveToServer(contentText);
            saveToDB(contentText);
            Bundle args = new Bundle();
            args.putString("shopid", shopId);
            toActivity(this, ShopSettingActivity.class, args);
            this.finish();
        }
    }

    /**
     * A key other than the address or introduce key sets no column but still writes the row back
     * unchanged.
     */
    private void saveToDB(String contentText) {
        // The current shop's row is read and updated (its id equals shopId).
        List<JhShop> shopList = mDB.query(JhShop.class, false, "id="+shopId, null, null, null, null);
        // Requires the current shop's row to exist locally; an empty result makes get(0) throw.
        JhShop shop = shopList.get(0);

        // 存入相应字段
        if(key.equals(preAddress)) shop.setAddress(contentText);
        else if(key.equals(preIntro)) shop.setIntroduce(contentText);
        mDB.update(shop, "id="+shopId);
    }

    private void saveToServer(final String contentText) {
        // 保存Map中的内容到服务器
        HashMap<String,String> map = new HashMap<String,String>();
        map.put("shopid", shopId);
        // The caller's key is the parameter name as given, e.g. the introduce key sends the text
        // under Field.Shop.PRE plus "introduce".
        map.put(key, contentText);
        AsyncHttpHelper.getInstance(this)
                .setUrl("shop", "updateInfo")
                .setParams(map)
                .jsonParser(null)
                .post();
    }
}
