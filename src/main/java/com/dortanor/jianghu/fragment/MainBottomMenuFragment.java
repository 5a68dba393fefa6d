/*
 * Inflates the bottom menu layout and toggles its content panel. A tap anywhere on the root flips
 * the panel between VISIBLE and GONE, and scrollToContent forces it to GONE. The panel's
 * visibility is the only state, and getIsBottomMenuVisible reads it back. Before onCreateView runs
 * the panel is null, so the menu reports closed and scrollToContent does nothing.
 */
package com.dortanor.jianghu.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortanor.jianghu.MainActivity;
import com.dortanor.jianghu.R;

/**
 * MainActivity's bottom menu: a tap on its bar opens or closes it, scrollToContent closes it.
 */
public class MainBottomMenuFragment extends Fragment {
    private MainActivity baseActivity;
    private View menuContent;

    public void setBaseActivity(MainActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_main_bottom_menu, container, false);
        menuContent = root.findViewById(R.id.ll_bottom_menu_content);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any state other than VISIBLE, including INVISIBLE, opens the panel on a tap.
                menuContent.setVisibility(getIsBottomMenuVisible() ? View.GONE : View.VISIBLE);
            }
        });
        return root;
    }

    /** Closes the menu, showing the map. */
    public void scrollToContent() {
        if (menuContent != null)
            menuContent.setVisibility(View.GONE);
    }

    public boolean getIsBottomMenuVisible() {
        return menuContent != null && menuContent.getVisibility() == View.VISIBLE;
    }
}
