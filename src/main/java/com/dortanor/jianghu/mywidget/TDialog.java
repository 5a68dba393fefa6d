/*
 * Dialog body view that inflates t_dialog into itself and exposes a title and two buttons. The
 * title and button setters return the same instance, so calls can be chained. The button methods
 * skip their work when the button was not found in the inflated layout.
 */
package com.dortanor.jianghu.mywidget;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortanor.jianghu.R;

public class TDialog extends LinearLayout
{
	private TextView tvTitle;

	private Button btnLeft;
	private Button btnRight;

	public TDialog(Context context)
	{
		super(context);
		LayoutInflater.from(context).inflate(R.layout.t_dialog, this);
		tvTitle = (TextView) findViewById(R.id.tv_dialog_title);
		btnLeft = (Button) findViewById(R.id.btn_left_button);
		btnRight = (Button) findViewById(R.id.btn_right_button);
	}

	/**
	 * 设置左侧按钮的点击监听器
	 * 
	 * @param listener
	 *            左侧按钮的点击监听器
	 */
	public void setLeftBtnOnClickListener(OnClickListener listener)
	{
		// A null button means the layout has no such id. The listener is then only logged as not
		// set.
		if (btnLeft != null)
		{
			btnLeft.setOnClickListener(listener);
		}
		else
		{
			Log.i("TDialog", "左侧按钮对象获取失败");
		}
	}

	/**
	 * 设置右侧按钮的点击监听器
	 * 
	 * @param listener
	 *            右侧按钮的点击监听器
	 */
	public void setRightBtnOnClickListener(OnClickListener listener)
	{
		if (btnRight != null)
		{
			btnRight.setOnClickListener(listener);
		}
		else
		{
			Log.i("TDialog", "右侧按钮对象获取失败");
		}
	}

	/**
	 * 设置Dialog显示的标题
	 * 
	 * @param title
	 *            标题名
	 */
	public TDialog setTitle(String title)
	{
		tvTitle.setText(title);
		// Returning this lets a caller chain setTitle, setLeftButton and setRightButton on one
		// instance.
		return this;
	}

	/**
	 * 设置左侧按钮的标题
	 * 
	 * @param leftBtnText
	 *            左侧按钮的标题名
	 * @param listener
	 *            左侧按钮的点击监听器
	 * 
	 */
	public TDialog setLeftButton(String leftBtnText,
			android.view.View.OnClickListener listener)
	{
		// When the button is missing, both the text and the listener are skipped, with no log
		// line.
		if (btnLeft != null)
		{
			btnLeft.setText(leftBtnText);
			btnLeft.setOnClickListener(listener);
		}
		return this;
	}

	/**
	 * 设置右侧按钮的标题
	 * 
	 * @param rightBtnText
	 *            右侧按钮的标题名
	 * @param listener
	 *            右侧按钮的点击监听器
	 */
	public TDialog setRightButton(String rightBtnText,
			android.view.View.OnClickListener listener)
	{
		if (btnRight != null)
		{
			btnRight.setText(rightBtnText);
			btnRight.setOnClickListener(listener);
		}
		return this;
	}
}
