/*
 * Lets the user register a new shop. onCreate reads every locally stored ShopSort row into two
 * parallel arrays: menuData holds the popup labels and menuIds the matching ids, so a position
 * picked in the popup maps straight to a sort id. onClick sends the type label to chooseType and
 * the verify button to saveProfile. saveProfile runs checkData first, which copies the form text
 * into the shopName, shopType and shopAddress fields that the request then reads. On a successful
 * post the returned shop is stored locally, marked as the current shop, and the user moves on to
 * ShopVerifyActivity.
 */
package com.dortanor.jianghu.shop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ta.common.TAStringUtils;
import com.ta.util.db.TASQLiteDatabase;
import com.dortanor.jianghu.BaseActivity;
import com.dortanor.jianghu.R;
import com.dortanor.jianghu.c2sever.AsyncHttpHelper;
import com.dortanor.jianghu.c2sever.C2Sever;
import com.dortanor.jianghu.c2sever.Field;
import com.dortanor.jianghu.c2sever.ResultResolver;
import com.dortanor.jianghu.entity.ShopSort;
import com.dortanor.jianghu.mywidget.MyPopupMenu;
import com.dortanor.jianghu.utils.DBUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddShopActivity extends BaseActivity {
    // 输入框
    private EditText shopNameEt;

    private EditText shopAddressEt;

    private TextView shopTypeTv;

    /**
     * Popup host view; it is handed to MyPopupMenu together with the type label each time the menu
     * opens.
     */
    private FrameLayout container;

    // 商家名称，所属分類和地址
    private String shopName;

    private String shopType;

    private String shopAddress;

    // 商家分類id
    private String shopSortId;

    // 弹出菜单数据
    private String[] menuData;

    /**
     * menuIds[i] is the ShopSort id behind label menuData[i]; both arrays are sized from the same
     * query result, so their indexes line up.
     */
    private int[] menuIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_shop);

        shopNameEt = (EditText) findViewById(R.id.et_shop_name);
        shopAddressEt = (EditText) findViewById(R.id.et_shop_address);
        shopTypeTv = (TextView) findViewById(R.id.tv_shop_type);
        container = (FrameLayout) findViewById(R.id.popup_menu_container);
        // Alpha 0 starts the container's foreground drawable fully transparent.
        container.getForeground().setAlpha(0);

        TASQLiteDatabase mDatabase = DBUtils.getDatabase(this);
        // Reads every ShopSort row with no filter or ordering; an empty table gives both arrays
        // length zero, so the popup has no entries.
        List<ShopSort> shopSortList = mDatabase.query(ShopSort.class, false, null, null, null, null, null);
        menuIds = new int[shopSortList.size()];
        menuData = new String[shopSortList.size()];
        int index = 0;
        // 初始化弹出菜单
        for (ShopSort shopSort : shopSortList) {
            menuData[index] = shopSort.getName();
            menuIds[index] = shopSort.getId();
            index++;
        }
    }

    /**
     * Dispatches clicks by view id; any other id does nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_shop_type:
                chooseType();
                break;
            case R.id.bt_verify:
                saveProfile();
                break;
        }
    }

    /**
     * 选择商家分类
     */
    private void chooseType() {
        final MyPopupMenu popupMenu = new MyPopupMenu(this, container, shopTypeTv);
        popupMenu.setMenuData(menuData);
        popupMenu.setOnItemClickListener(new MyPopupMenu.OnMenuItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The clicked position indexes the parallel arrays, e.g. position 2 takes
                // menuIds[2] and stores it as a decimal string such as "7" for the sortid
                // parameter.
                shopSortId = "" + menuIds[position];
                shopTypeTv.setText(popupMenu.getSelectItem());
            }
        });
        popupMenu.showMenu();
    }

    /**
     * 保存信息到服务器
     */
    private void saveProfile() {
        // checkData returns true only when every field is filled, so an invalid form returns early.
        boolean valid = checkData();

        if (!valid) return;
        // 组装post参数
        Map<String,String> map = new HashMap<String,String>();
        // shopSortId is set only by a popup selection, while checkData tests the type label's text
        // rather than this id.
        map.put("sortid",shopSortId);
        map.put(Field.Shop.PRE+"fullname",shopName);
        map.put(Field.Shop.PRE + "address",shopAddress);


        // Posts the map to the shop resource's Add method; jsonListParser is given the Field.Shop
        // keys and the resolver below, which receives the parsed rows.
        AsyncHttpHelper.getInstance(this)
                .setUrl("shop",C2Sever.Method.Add)
                .setParams(map)
                .jsonListParser(Field.Shop.toStrings(),new ResultResolver() {
                    @Override
                    public void success(Object results, int count) {
                        // The reply is cast to a list of string maps; the first row's "id" becomes
                        // the current shop, so a reply with no rows makes get(0) throw.
                        ArrayList<HashMap<String, String>> shopInfo = (ArrayList<HashMap<String, String>>) results;
                        // 存入本地, 设为当前店铺: ShopVerifyActivity sends this shop's licences
                        TASQLiteDatabase mDatabase = DBUtils.getDatabase(AddShopActivity.this);
                        DBUtils.insertShops(mDatabase, shopInfo);
                        // Order matters only as written here: all returned rows are inserted
                        // first, then the first row's id is recorded as the shop state.
                        DBUtils.setShopState(mDatabase, shopInfo.get(0).get("id"));
                        // 跳转到商家审核页面
                        toActivity(AddShopActivity.this,ShopVerifyActivity.class);
                    }

                    // A failed post does nothing, so the form stays filled in for another attempt.
                    @Override
                    public void failure(int count) {
                    }
                }).post();
    }


    /**
     * Checks all three fields in one pass, so every blank one shows its error at once; focusView
     * ends on the last blank EditText, so a blank address takes focus over a blank name.
     */
    private boolean checkData() {
        boolean cancel = false;
        View focusView = null;

        // Reset errors.
        shopNameEt.setError(null);
        shopAddressEt.setError(null);
        shopTypeTv.setError(null);

        // Store values at the time of the submit attempt.
        shopName = shopNameEt.getText().toString();
        shopType = shopTypeTv.getText().toString();
        shopAddress = shopAddressEt.getText().toString();

        if (TAStringUtils.isBlank(shopName)) {
            focusView = shopNameEt;
            shopNameEt.setError(getString(R.string.error_field_required));
            cancel = true;
        }
        if (TAStringUtils.isBlank(shopAddress)) {
            focusView = shopAddressEt;
            shopAddressEt.setError(getString(R.string.error_field_required));
            cancel = true;
        }
        // The type label only gets an error and never focus, so when it is the only blank field
        // focusView stays null and nothing is focused.
        if (TAStringUtils.isBlank(shopType)) {
            shopTypeTv.setError(getString(R.string.error_field_required));
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't submit and focus the
            // form field with an error.
            if (focusView != null) {
                focusView.requestFocus();
            }
            return false;
        }
        return true;
    }
}
