/*
 * Runs a one-time guide with a login page, or skips it. On create it opens the local database and
 * makes sure the User and CurrentState tables exist. It then reads the "isFirst" preference: if
 * the value is true it shows a five-page pager, otherwise it opens LoginActivity and finishes. The
 * first four pages are image frames. The fifth page holds the QQ, WeChat and Taobao login rows,
 * whose clicks start a login with a LoginHandler callback. A row of dots tracks the current page.
 */
package com.dortanor.jianghu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ta.util.db.TASQLiteDatabase;
import com.dortanor.jianghu.BaseActivity;
import com.dortanor.jianghu.MainActivity;
import com.dortanor.jianghu.R;
import com.dortanor.jianghu.adapter.GuideViewPagerAdapter;
import com.dortanor.jianghu.c2sever.authlogin.QQLoginHelper;
import com.dortanor.jianghu.c2sever.authlogin.TaoBaoLoginHelper;
import com.dortanor.jianghu.entity.CurrentState;
import com.dortanor.jianghu.entity.User;
import com.dortanor.jianghu.listener.OpenIdLoginListener;
import com.dortanor.jianghu.utils.DBUtils;
import com.dortanor.jianghu.utils.UserSharedPreference;
import com.dortanor.jianghu.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener
{
	private ViewPager viewPager;
	private ArrayList<View> viewList;
	private LinearLayout llQQ, llWeixin, llTaobao, llPointContainer;
	/**
	 * Preference key for the guide. Both onClick and onDestroy write false under it, so once the
	 * guide has closed, later launches take the LoginActivity branch.
	 */
	private final String IS_FIRST = "isFirst";

	private TASQLiteDatabase mDataBase;
	private TaoBaoLoginHelper tbHelper;
	private GuideViewPagerAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The tables are created before the branch, so initDataStorage can write User and
		// CurrentState rows later.
		mDataBase = DBUtils.getDatabase(this);
		DBUtils.createDBTable(mDataBase, User.class);
		DBUtils.createDBTable(mDataBase, CurrentState.class);
		// The helper is fetched on both paths because onActivityResult forwards every result to
		// it.
		tbHelper = TaoBaoLoginHelper.getInstance(this);

		if (UserSharedPreference.getBooleanValue(this, IS_FIRST))
		{
			setContentView(R.layout.activity_welcome);
			initViewPager();
		} else
		{
			toActivity(this, LoginActivity.class);
			finish();
		}

	}

	/**
	 * Holds one dot per page, with the same index as the page. initViewPager fills it and the page
	 * listener repaints it.
	 */
	private ImageView[] imgPoints;

	public void initViewPager()
	{
		viewPager = (ViewPager) findViewById(R.id.vp_welcome_guide_img);
		llPointContainer = (LinearLayout) findViewById(R.id.ll_guide_point_container);

		viewList = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(this);
		// The first four pages inflate the same layout and differ only in the image that
		// initPagerView sets.
		View frameView1 = inflater.inflate(R.layout.activity_welcome_transparent_image, null);
		initPagerView(frameView1, R.mipmap.welcome_guide_1);
		View frameView2 = inflater.inflate(R.layout.activity_welcome_transparent_image, null);
		initPagerView(frameView2, R.mipmap.welcome_guide_2);
		View frameView3 = inflater.inflate(R.layout.activity_welcome_transparent_image, null);
		initPagerView(frameView3, R.mipmap.welcome_guide_3);
		View frameView4 = inflater.inflate(R.layout.activity_welcome_transparent_image, null);
		initPagerView(frameView4, R.mipmap.welcome_guide_4);
		View frameView5 = inflater.inflate(R.layout.activity_welcome_transparent_layer, null);
		// The login rows are wired while the last page is built, before it goes into the adapter.
		initLastView(frameView5);

		viewList.add(frameView1);
		viewList.add(frameView2);
		viewList.add(frameView3);
		viewList.add(frameView4);
		viewList.add(frameView5);

		pagerAdapter = new GuideViewPagerAdapter(viewList);
		viewPager.setAdapter(pagerAdapter);
		// The dot count comes from viewList, so adding a page adds a dot: five pages give five
		// dots.
		imgPoints = new ImageView[viewList.size()];
		ImageView imgPoint = null;
		for (int i = 0; i < imgPoints.length; i++)
		{
			imgPoint = (ImageView) inflater.inflate(R.layout.activity_welcome_guide_point_img, null);
			// Only the first dot starts red because the pager opens on page 0. The other dots keep
			// the layout's own image.
			if (i == 0)
			{
				imgPoint.setImageResource(R.mipmap.guide_point_red);
			}
			llPointContainer.addView(imgPoint);
			imgPoints[i] = imgPoint;
		}

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// Repaints every dot on each selection. For example, position 2 makes dot 2 red
				// and dots 0, 1, 3 and 4 white.
				for (int i = 0; i < imgPoints.length; i++)
				{
					if (i == position)
					{
						imgPoints[i].setImageResource(R.mipmap.guide_point_red);
					} else
					{
						imgPoints[i].setImageResource(R.mipmap.guide_point_white);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
	}

	public void initPagerView(View frameView, int drawable)
	{
		ImageView image = (ImageView) frameView.findViewById(R.id.image_guide);
		image.setImageResource(drawable);
	}

	public void initLastView(View view)
	{
		llQQ = (LinearLayout) view.findViewById(R.id.ll_qq_login);
		llWeixin = (LinearLayout) view.findViewById(R.id.ll_wei_xin_login);
		llTaobao = (LinearLayout) view.findViewById(R.id.ll_tao_bao_login);
		llQQ.setOnClickListener(this);
		llWeixin.setOnClickListener(this);
		llTaobao.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		LoginHandler loginHandler = new LoginHandler();
		switch (v.getId())
		{
		case R.id.ll_qq_login:
			showToast("点击有效");
			QQLoginHelper.getInstance(this).login(loginHandler);
			break;
		// WeChat starts no login, but still reaches the flag write and finish below.
		case R.id.ll_wei_xin_login:
			break;
		case R.id.ll_tao_bao_login:
			tbHelper.login(loginHandler);
			break;
		default:
			break;
		}
		// Runs for every click, whichever row it was, right after the login call returns.
		UserSharedPreference.saveBooleanValue(this, IS_FIRST, false);
		finish();
	}

	/**
	 * Expects the keys "id", "mobphone" and "code". A missing or non-numeric "id" makes parseInt
	 * throw a NumberFormatException. On success it stores the row, marks that user id as current,
	 * saves the user locally and opens MainActivity.
	 */
	private void initDataStorage(HashMap<String, String> data)
	{
		DBUtils.insertUser(mDataBase, data);
		User user = new User();
		user.setUserid(Integer.parseInt(data.get("id")));
		user.setPhoneNum(data.get("mobphone"));
		user.setTimeStamp(data.get("code"));
		DBUtils.setUserState(mDataBase, String.valueOf(user.getUserid()));
		Util.saveDataToLocal(this, user);
		toActivity(this, MainActivity.class);
		finish();
	}

	class LoginHandler implements OpenIdLoginListener
	{
		@Override
		public void register(User user)
		{
			// A new account goes to ModifyProfileActivity, which finds the user on the shared
			// application object.
			myApplication.mUser = user;
			toActivity(WelcomeActivity.this, ModifyProfileActivity.class);
			finish();
		}

		@Override
		public void login(Object data)
		{
			// Unchecked cast: a payload that is not a HashMap throws a ClassCastException here.
			initDataStorage((HashMap<String, String>) data);
		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Also clears the flag when the screen is destroyed, so leaving the guide by any route
		// counts as having seen it.
		UserSharedPreference.saveBooleanValue(this, IS_FIRST, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every result goes to the Taobao helper, whatever its request code.
		tbHelper.OnActivityResult(requestCode, resultCode, data);
	}
}
