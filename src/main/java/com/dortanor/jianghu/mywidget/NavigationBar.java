/*
 * Custom title bar built from the navigation_bar layout, with a title, a left back button and an
 * optional right button that shows either text or an image. The three-argument constructor first
 * reads the XML attributes into fields, then inflates the layout and applies those fields to the
 * child views. Finally it wires the left button to finish the hosting Activity. Click listeners
 * are attached through one helper that acts only on buttons that are currently visible, so a
 * button's visibility must be set before its listener is registered.
 */
package com.dortanor.jianghu.mywidget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ta.common.TAStringUtils;
import com.dortanor.jianghu.R;

public class NavigationBar extends RelativeLayout
{

	private static final String TAG = "导航栏";

	private String titleText;

	private String rightBtText;

	/**
	 * 0 means no image was given. If no text was given either, the right button is not shown
	 * during construction.
	 */
	private int rightBtResId = 0;

	/**
	 * Stays true when the XML leaves showLeftButton unset.
	 */
	private boolean isShowleftBt = true;

	private TextView rightTextBt;

	private LinearLayout leftButtonLL;

	private LinearLayout rightButtonLL;

	private ImageView rightImageBt;

	public NavigationBar(Context context)
	{
		this(context, null);
	}

	public NavigationBar(final Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);

	}

	public NavigationBar(final Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);


		// Attributes are read before inflation because they are only stored in fields here. They
		// are applied once the child views exist.
		getAttrs(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.navigation_bar, this);

		setTitle(titleText);

		leftButtonLL = (LinearLayout) findViewById(R.id.ll_bar_back);
		rightTextBt = (TextView) findViewById(R.id.tv_right_text);
		rightImageBt = (ImageView) findViewById(R.id.img_right_button);
		rightButtonLL = (LinearLayout) findViewById(R.id.ll_right_button);
		// The right button is shown only when the XML gave a text, an image, or both.
		if (rightBtText != null || rightBtResId != 0)
		{
			showRightButton(rightBtText, rightBtResId);
		}
		
		showLeftButton(isShowleftBt);
		
		// The default back action casts the context to Activity, so this view needs an Activity
		// context. If showLeftButton was false, the button is gone and this listener is not
		// attached.
		setLeftButtonListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				((Activity) context).finish();
			}
		});

	}

	/**
	 * 设置后退按钮的显示状态
	 * 
	 * @param isShowleftBt 显示状态，true：显示
	 */
	public void showLeftButton(boolean isShowleftBt)
	{
		leftButtonLL.setVisibility(isShowleftBt ? View.VISIBLE : View.GONE);
	}

	private void getAttrs(Context context, AttributeSet attrs)
	{
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.NavigationBar);

		// Only attributes that are present in the XML are visited, so unset ones keep their field
		// defaults.
		for (int i = 0; i < ta.getIndexCount(); i++)
		{
			int attr = ta.getIndex(i);
			switch (attr)
			{
				case R.styleable.NavigationBar_barTitle:
					titleText = ta.getString(attr);
					break;
				case R.styleable.NavigationBar_rightButtonText:
					rightBtText = ta.getString(attr);
					break;
				case R.styleable.NavigationBar_rightImage:
					rightBtResId = ta.getResourceId(attr, rightBtResId);
					break;
				case R.styleable.NavigationBar_showLeftButton:
					isShowleftBt = ta.getBoolean(attr, isShowleftBt);
					break;
				default:
					break;
			}
		}
		ta.recycle();
	}

	/**
	 * 设置导航栏的标题
	 * 
	 * @param barTitle
	 *            标题
	 */
	public void setTitle(String barTitle)
	{
		((TextView) findViewById(R.id.tv_bar_title)).setText(barTitle);
	}

	/**
	 * 设置右侧按钮，由于按钮可以是文字框也可以是图片，默认情况下是两个都可以显示 但是调用此方法后，只能显示其中之一，
	 * 
	 * 
	 * @param tvRightText
	 *            当此参数为文本文字时，将显示文本框，而隐藏图片
	 * @param resourceId
	 *            当文本参数为null时，显示图片按钮，而隐藏文本框
	 */
	public void showRightButton(String tvRightText, int resourceId)
	{
		rightButtonLL.setVisibility(VISIBLE);
		// Text takes priority. A blank text shows the image with resourceId; otherwise the image
		// is hidden even when resourceId is set. For example, (null, icon) shows the icon, while
		// ("Save", icon) shows only "Save".
		if (TAStringUtils.isBlank(tvRightText))
		{
			rightTextBt.setVisibility(GONE);
			rightImageBt.setVisibility(VISIBLE);
			rightImageBt.setImageResource(resourceId);
		}
		else
		{
			rightImageBt.setVisibility(GONE);
			rightTextBt.setVisibility(VISIBLE);
			rightTextBt.setText(tvRightText);
		}
	}

	/**
	 * 设置右侧按钮的点击监听器，监听器会根据右侧按钮的显示状态而设置到按钮上
	 * 
	 * @param listener
	 *            右侧按钮的点击监听器
	 */
	public void setRightButtonListener(OnClickListener listener)
	{
		setButtonListener(rightButtonLL, listener);
	}

	/**
	 * 设置左侧按钮的点击监听器
	 * 
	 * @param listener
	 *            左侧按钮的点击监听器
	 */
	public void setLeftButtonListener(OnClickListener listener)
	{
		setButtonListener(leftButtonLL, listener);
	}

	private void setButtonListener(LinearLayout buttonLL,
			OnClickListener listener)
	{
		// A listener given while the button is not visible is dropped with a log line, not stored
		// for later. A null listener leaves any earlier listener in place.
		if (buttonLL.getVisibility() == View.VISIBLE)
		{
			if (listener != null)
			{
				buttonLL.setOnClickListener(listener);
			}
		}
		else
		{
			Log.i(TAG, "按钮没有显示，无法设置按钮的点击事件");
		}
	}

	/**
	 * 当此按钮被按下的时候，把背景设置成指定背景
	 * 
	 * @param pressed
	 *            是否按下的标志，当为true时，表示按下，false为抬起
	 */
	public void setRightButtonPressed(boolean pressed)
	{
		// Resource id 0 clears the background when the button is released.
		rightButtonLL.setBackgroundResource(pressed ? R.color.white_blue : 0);
	}
}
