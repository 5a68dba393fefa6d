/*
 * Shows a list of strings as a grid inside a drop-down PopupWindow that hangs below topView. The
 * constructor inflates the grid and builds the window. setMenuData must be called before showMenu,
 * because it creates the adapter that showMenu refreshes. A click on a grid cell records its
 * position, passes it to the registered OnMenuItemClickListener and closes the window.
 * getSelectItem later reads the string at that recorded position, and every dismissal sets the
 * container's foreground alpha to 0.
 */
package com.dortanor.jianghu.mywidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.dortanor.jianghu.R;

import java.util.ArrayList;
import java.util.List;

public class MyPopupMenu
{
	private Context mContext;

	private FrameLayout containerView;

	private PopupWindow popupWindow;

	private ArrayAdapter<String> adapter;

	private GridView gridView;

	private View popupMenuView;

	private View topView;

	private List<String> menuData;

	/**
	 * Position of the last clicked cell. It starts at 0, so getSelectItem returns the first item
	 * until a click happens.
	 */
	private int itemIndex;

	public MyPopupMenu(Context context, FrameLayout containerView, View topView)
	{
		mContext = context;
		this.topView = topView;
		this.containerView = containerView;
		popupMenuView = LayoutInflater
				.from(mContext)
				.inflate(
						R.layout.popup_menu_layout, null);
		gridView = (GridView) popupMenuView
				.findViewById(R.id.gv_popup_menu);

		initPopupWindow();

	}

	public void setMenuData(List<String> data)
	{
		// The adapter is built over this same list, and showMenu calls notifyDataSetChanged before
		// each display.
		this.menuData = data;
		initGridView();
	}

	public void setMenuData(String[] data)
	{
		// Copies the array into a new list, so later changes to the caller's array are not shown.
		menuData = new ArrayList<String>();
		for (String menuItem : data)
		{
			menuData.add(menuItem);
		}
		initGridView();

	}

	/**
	 * 设置PopupMenu的页项点击处理监听器
	 * 
	 * @param listener
	 */
	public void setOnItemClickListener(final OnMenuItemClickListener listener)
	{
		// The grid holds only one listener, so calling this again replaces the previous one.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Stored before the callback runs, so getSelectItem already returns the clicked
				// string inside onItemClick.
				itemIndex = position;
				listener.onItemClick(position);
				popupWindow.dismiss();
			}
		});

	}

	/**
	 * PopupMenu的页项点击处理接口
	 * 
	 * 
	 */
	public static interface OnMenuItemClickListener
	{
		/**
		 * 当PopupMenu中的选项点击时面调用
		 * 
		 * @param itemIndex 点击的页项下标
		 */
		public void onItemClick(int itemIndex);
	}

	@SuppressLint("InflateParams")
	private void initGridView()
	{
		adapter = new ArrayAdapter<String>(mContext,
				R.layout.popup_menu_item, R.id.gv_menu_tv,
				menuData);
		gridView.setAdapter(adapter);
	}

	private void initPopupWindow()
	{
		popupWindow = new PopupWindow(popupMenuView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A non-null background lets the window react to outside touches and the back key by
		// dismissing.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				if (containerView != null)
				{
					// Runs on every dismissal path: item click, outside touch, showMenu toggling
					// or dismissPopupMenu.
					containerView.getForeground().setAlpha(0);
				}
			}
		});
	}

	public void showMenu()
	{
		adapter.notifyDataSetChanged();
		// Acts as a toggle: calling it while the menu is shown closes it instead of reopening it.
		if (popupWindow.isShowing())
		{
			popupWindow.dismiss();
		}
		else
		{
			popupWindow.setOutsideTouchable(true);
			popupWindow.setTouchable(true);
			// Drops the menu 10 pixels below the anchor, with no horizontal shift.
			popupWindow.showAsDropDown(topView, 0, 10);
		}
	}

	public void dismissPopupMenu()
	{
		if (popupWindow.isShowing())
		{
			popupWindow.dismiss();
		}

	}

	public PopupWindow getPopupWindow()
	{
		return popupWindow;
	}

	/**
	 * 获取最后一次点击的页项
	 * 
	 * @return 当前选择的Item
	 */
	public String getSelectItem()
	{
		// Throws IndexOutOfBoundsException when the menu list is empty.
		return menuData.get(itemIndex);
	}
}
