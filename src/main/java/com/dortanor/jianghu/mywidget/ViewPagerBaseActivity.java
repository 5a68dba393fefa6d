/*
 * Base screen that pairs a two-button RadioGroup with a ViewPager, so checking a button switches
 * the page and swiping checks the matching button. onCreate wires the radio listener before
 * initViewPager, because setCurrentPage(0) there fires that listener, which needs mViewPager
 * already assigned. Subclasses supply content through setFragments and label it with setTabTitle
 * and setNaviTitle. Until setFragments runs, the adapter reports zero pages.
 */
package com.dortanor.jianghu.mywidget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dortanor.jianghu.BaseActivity;
import com.dortanor.jianghu.R;

public class ViewPagerBaseActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    protected RadioGroup mRadioGroup;
    protected ViewPager mViewPager;
    private ViewPagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pager_base_activity);

        mRadioGroup = findViewById(R.id.radio_group);
        // Only rb_1 and rb_2 map to pages 0 and 1, and any other checked id leaves the pager where
        // it is.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rb_1:
                        mViewPager.setCurrentItem(0);
                        break;

                    case R.id.rb_2:
                        mViewPager.setCurrentItem(1);
                        break;
                }
            }
        });

        initViewPager();
    }

    private void initViewPager(){
        mViewPager = findViewById(R.id.view_pager_container);

        mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        setCurrentPage(0);

        mViewPager.setOnPageChangeListener(this);
    }

    protected void setNaviTitle(String title){
        NavigationBar naviBar = findViewById(R.id.navi_bar);
        naviBar.setTitle(title);
    }

    /**
     * 设置tab标签
     * @param title1
     * @param title2
     */
    protected void setTabTitle(String title1, String title2) {
        // Children at indexes 0 and 2 are cast to RadioButton and index 1 is skipped, so the
        // second button must stay third in the group.
        RadioButton rb = (RadioButton) mRadioGroup.getChildAt(0);
        rb.setText(title1);

        rb = (RadioButton) mRadioGroup.getChildAt(2);
        rb.setText(title2);
    }

    /**
     * 设置要显示的Fragment
     * @param fragments
     */
    protected void setFragments(Fragment[] fragments) {
        // notifyDataSetChanged makes the ViewPager ask getCount again, which now returns the array
        // length instead of 0.
        mAdapter.setFragments(fragments);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 设置要显示的页面
     * @param index
     */
    protected void setCurrentPage(int index) {
        // Selecting a page goes through the radio group, whose listener then moves the ViewPager.
        // Indexes other than 0 and 1 do nothing.
        switch (index){
            case 0:
                mRadioGroup.check(R.id.rb_1);
                break;
            case 1:
                mRadioGroup.check(R.id.rb_2);
                break;
        }
    }

    /**
     * 页面滚动时的回调
     * @param position
     * @param positionOffset
     * @param positionOffsetPixels
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Checking the button fires onCheckedChanged, which calls setCurrentItem with the page
        // already shown, so the two listeners settle instead of bouncing back and forth.
        switch (position){
            case 0:
                mRadioGroup.check(R.id.rb_1);
                break;

            case 1:
                mRadioGroup.check(R.id.rb_2);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    //内部类
    protected class ViewPagerAdapter extends FragmentPagerAdapter {
        private Fragment[] mFragments;

        public ViewPagerAdapter(FragmentManager fragmentManager){
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // A null array counts as zero pages, so the pager shows nothing before setFragments is
            // called.
            return mFragments != null ? mFragments.length:0;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance itself rather than building a new fragment.
            return mFragments[position];
        }

        public Fragment[] getFragments() {
            return mFragments;
        }

        public void setFragments(Fragment[] fragments) {
            mFragments = fragments;
        }
    }
}
