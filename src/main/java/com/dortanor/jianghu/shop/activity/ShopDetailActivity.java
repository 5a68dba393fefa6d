/*
 * Shows a shop's detail screen as two swipeable pages, shop information and goods, which the user
 * picks by swiping or with a two-button radio group. onCreate reads the shop id and name from the
 * launching intent and titles the navigation bar. It then calls init, which builds both fragments
 * for that id and links the pager to the radio group.
 */
package com.dortanor.jianghu.shop.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dortanor.jianghu.BaseActivity;
import com.dortanor.jianghu.R;
import com.dortanor.jianghu.adapter.MyFragmentPagerAdapter;
import com.dortanor.jianghu.listener.MyOnPageChangeListener;
import com.dortanor.jianghu.mywidget.NavigationBar;
import com.dortanor.jianghu.shop.fragment.GoodsMessageFragment;
import com.dortanor.jianghu.shop.fragment.ShopMessageFragment;

import java.util.ArrayList;
import java.util.List;

public class ShopDetailActivity extends BaseActivity {

    private String shopName;
    private int shopId;
    private RadioGroup rgDetailNavigator;
    private List<Fragment> fragmentList = new ArrayList<Fragment>();
    private ViewPager viewPager;
    private RadioButton[] radioButtons = new RadioButton[2];
    private int[] rbIds = new int[]{R.id.rb_shop_message, R.id.rb_goods_message};
    public static final int SHOP_INFO = 1;
    public static final int GOODS_INFO = 2;
    private NavigationBar navigationBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail);
        // Both extras are optional. Without "id", shopId stays 0 and is still passed to the
        // fragments. If present, "id" must hold an Integer, or the cast throws.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("id")) {
                shopId = (Integer) bundle.get("id");
            }
            if (bundle.containsKey("name")) {
                shopName = (String) bundle.get("name");
            }
        }
        Log.i("Http", "shop detail shopId=" + shopId + ",name=" + shopName);
        navigationBar = (NavigationBar) findViewById(R.id.nb_shop_deatail_shop_name);
        // A null or empty name falls back to the fixed default title.
        if (shopName != null && !"".equals(shopName)) {
            navigationBar.setTitle(shopName);
        } else {
            navigationBar.setTitle("店铺首页");
        }
        init();

    }

    private void init() {
        ShopMessageFragment shopMessage = ShopMessageFragment.newInstance(this,shopId);
        GoodsMessageFragment goodsMessage = GoodsMessageFragment.newInstance(this,shopId);
        // The order here must match rbIds, because a button's index in rbIds is used as the page
        // index: button 0 shows the shop page and button 1 the goods page.
        fragmentList.add(shopMessage);
        fragmentList.add(goodsMessage);

        viewPager = (ViewPager) findViewById(R.id.vp_shop_detail_container);
        rgDetailNavigator = (RadioGroup) findViewById(R.id.rg_shop_detail_navigator);

        for (int i = 0; i < rbIds.length; i++) {
            radioButtons[i] = (RadioButton) findViewById(rbIds[i]);
        }
        // Checking the first button matches page 0, which is made current below.
        radioButtons[0].setChecked(true);

        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener(radioButtons));
        // Checking a button moves the pager to the page at that button's position in rbIds.
        rgDetailNavigator.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                viewPager.setCurrentItem(getRbNumberById(checkedId));
            }
        });
    }

    /**
     * 根据指定id获取按钮的序号，找不到时返回0
     */
    private int getRbNumberById(int id) {
        int index = 0;
        // Linear search over the two ids. For example, R.id.rb_goods_message gives 1, and any id
        // not in rbIds falls through to 0, the first page.
        for (int i = 0; i < rbIds.length; i++) {
            if (rbIds[i] == id) {
                return i;
            }
        }
        return index;
    }
}
