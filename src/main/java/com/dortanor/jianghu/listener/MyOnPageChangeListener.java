/*
 * Keeps a row of radio buttons in step with a ViewPager by checking the button whose index equals
 * the selected page, so the button order must follow the page order.
 */
package com.dortanor.jianghu.listener;

import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

/**
 * Checks the radio button of the page that is selected.
 */
public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
    private final RadioButton[] buttons;

    public MyOnPageChangeListener(RadioButton[] buttons) {
        this.buttons = buttons;
    }

    @Override
    public void onPageSelected(int position) {
        // Positions outside the array are ignored, so extra pages do not throw.
        if (position >= 0 && position < buttons.length)
            buttons[position].setChecked(true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
