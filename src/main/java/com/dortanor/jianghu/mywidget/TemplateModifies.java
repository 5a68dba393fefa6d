/*
 * Form layout for editing user details: a navigation bar, two sections that can be shown or
 * hidden, four titled rows of edit fields, a fetch-verify-code label and a save button. Each
 * constructor inflates template_modifies, reads the XML attributes (some of which immediately hide
 * sections or rows), then binds the child views and applies the titles. Callers validate the rows
 * with checkPhone, isCorrectVerifyCode, verifyPassword and isSamePassword, which put an error and
 * focus on the failing field. Results are sent through AsyncHttpHelper with a ResultResolver
 * callback. TimeCount runs a 60-second countdown on the verify-code label between requests.
 */
package com.dortanor.jianghu.mywidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ta.common.TAStringUtils;
import com.ta.util.db.TASQLiteDatabase;
import com.dortanor.jianghu.BaseActivity;
import com.dortanor.jianghu.R;
import com.dortanor.jianghu.c2sever.AsyncHttpHelper;
import com.dortanor.jianghu.c2sever.C2Sever;
import com.dortanor.jianghu.c2sever.MD5EncodeUtil;
import com.dortanor.jianghu.c2sever.ResultResolver;
import com.dortanor.jianghu.entity.User;
import com.dortanor.jianghu.utils.DBUtils;
import com.dortanor.jianghu.utils.UserSharedPreference;

import java.util.HashMap;
import java.util.List;

/**
 * 带有段落标题和4个编辑框的修改页面布局模板，多用于修改用户资料使用
 * 
 * 
 */
public class TemplateModifies extends LinearLayout
{

	/**
	 * Navigation bar title from the XML. Null leaves the bar's own title as it is.
	 */
	private String layoutTitle;

	private TextSpaceTextView rowTitle1Tv;

	private TextSpaceTextView rowTitle2Tv;

	private TextView rowTitle3Tv;

	private TextView rowTitle4Tv;

	private EditText row1Et;

	private EditText row2Et;

	private EditText row3Et;

	private EditText row4Et;
	
	/**
	 * Row titles from the XML. A blank value present in the XML is stored as an empty string,
	 * which hides that title.
	 */
	private String rowTitle1;

	private String rowTitle2;

	private String rowTitle3;

	private String rowTitle4;

	private Button saveBt;

	private TextView fetchVerifyCodeTv;
	
	/**
	 * Overwritten by checkPhone and verifyPassword with the current text of row 1.
	 */
	private String textRow1;

	private String textRow2;

	private String textRow3;

	private String textRow4;
	
	private Context mContext;

	/**
	 * 在layout中定义组件时调用此初始化方法，用此方式进行初始化的组件，需要在 attrs.xml文件中添加对此组件的属性值
	 * 
	 * @param context 上下文对象
	 * @param attrs 获取xml属性的资源包
	 */
	public TemplateModifies(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		// Inflation must come before getAttrs, because the section and row attributes call
		// showSection and showRow, which look up the inflated views.
		LayoutInflater.from(context).inflate(R.layout.template_modifies, this);

		getAttrs(context, attrs);

		// initView runs last so it can apply the title and row-title fields that getAttrs filled.
		initView();

	}

	private void getAttrs(Context context, AttributeSet attrs)
	{
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.TemplateModifies);
		// Only attributes present in the XML are visited. Sections and rows that are not mentioned
		// keep the visibility the layout gives them.
		for (int i = 0; i < ta.getIndexCount(); i++)
		{
			int attr = ta.getIndex(i);

			switch (attr)
			{
				case R.styleable.TemplateModifies_layoutTitle:
					layoutTitle = ta.getString(attr);
					break;
				case R.styleable.TemplateModifies_section1:
					showSection(1, ta.getBoolean(attr, true));
					break;
				case R.styleable.TemplateModifies_section1Row1:
					showRow(1, ta.getBoolean(attr, true));
					break;
				case R.styleable.TemplateModifies_section1Row2:
					showRow(2, ta.getBoolean(attr, true));
					break;
				case R.styleable.TemplateModifies_section2:
					showSection(2, ta.getBoolean(attr, true));
					break;

				case R.styleable.TemplateModifies_title1:
					rowTitle1 = ta.getString(attr);
					if (TAStringUtils.isBlank(rowTitle1))
					{
						rowTitle1 = "";
					}
					break;
				case R.styleable.TemplateModifies_title2:
					rowTitle2 = ta.getString(attr);
					if (TAStringUtils.isBlank(rowTitle2))
					{
						rowTitle2 = "";
					}
					break;
				case R.styleable.TemplateModifies_title3:
					rowTitle3 = ta.getString(attr);
					if (TAStringUtils.isBlank(rowTitle3))
					{
						rowTitle3 = "";
					}
					break;
				case R.styleable.TemplateModifies_title4:
					rowTitle4 = ta.getString(attr);
					if (TAStringUtils.isBlank(rowTitle4))
					{
						rowTitle4 = "";
					}
					break;
				default:
					break;
			}

		}
		ta.recycle();
	}

	private void initView()
	{
		setNaviBarTitle(layoutTitle);
		
		rowTitle1Tv = (TextSpaceTextView) findViewById(R.id.tv_row1);
		rowTitle2Tv = (TextSpaceTextView) findViewById(R.id.tv_row2);
		rowTitle3Tv = (TextView) findViewById(R.id.tv_row3);
		rowTitle4Tv = (TextView) findViewById(R.id.tv_row4);
		
		// Titles are applied here while the edit fields are still unbound. setTextByRow touches
		// only the title views and their companion views.
		setRowTitle(new String[] { rowTitle1, rowTitle2, rowTitle3, rowTitle4 });

		row1Et = (EditText) findViewById(R.id.et_row1);
		row2Et = (EditText) findViewById(R.id.et_row2);
		fetchVerifyCodeTv = (TextView) findViewById(R.id.tv_fetch_verify_code);
		row3Et = (EditText) findViewById(R.id.et_row3);
		row4Et = (EditText) findViewById(R.id.et_row4);
		saveBt = (Button) findViewById(R.id.bt_save);
		
	}
	/**
	 * 设置底部按钮的文本
	 * 
	 * @param text 底部按钮的文本
	 */
	public void setBtText(String text)
	{
		saveBt.setText(text);
	}
	
	/**
	 * 设置底部按钮的点击监听器
	 * 
	 * @param listener 点击监听器
	 */
	public void setBtListener(OnClickListener listener)
	{
		saveBt.setOnClickListener(listener);
	}
	
	/**
	 * 显示指定段落
	 * 
	 * @param section 段落号
	 * @param isShow 是否显示此段落
	 */
	public void showSection(int section, boolean isShow)
	{
		// Only sections 1 and 2 exist; other numbers are ignored.
		switch (section)
		{
			case 1:
				findViewById(R.id.section1).setVisibility(
						isShow ? View.VISIBLE : View.GONE);
				break;
			case 2:
				findViewById(R.id.section2).setVisibility(
						isShow ? View.VISIBLE : View.GONE);
				break;
		}
	}

	/**
	 * 显示指定段落中指定行
	 * 
	 * @param row 行号
	 * @param isShow 是否显示此行
	 */
	public void showRow(int row, boolean isShow)
	{
		// Only rows 1 and 2 can be toggled; other numbers are ignored.
		switch (row)
		{
			case 1:
				findViewById(R.id.row1).setVisibility(
						isShow ? View.VISIBLE : View.GONE);
				break;
			case 2:
				findViewById(R.id.row2).setVisibility(
						isShow ? View.VISIBLE : View.GONE);
				break;
			
		}
	}

	/**
	 * 设置每行的提示内容
	 * 
	 * 
	 * @param index 行号
	 * @param hint 提示值的资源id
	 */
	public void setHintByRow(int index, int hint)
	{
		// A 0 id is mapped to R.string.empty, so setHint always receives a string resource id. For
		// example, setHintByRow(3, 0) gives row 3 an empty hint.
		hint = hint == 0 ? R.string.empty : hint;

		switch (index)
		{
			case 1:
				row1Et.setHint(hint);
				break;
			case 2:
				row2Et.setHint(hint);
				break;
			case 3:
				row3Et.setHint(hint);
				break;
			case 4:
				row4Et.setHint(hint);
				break;
			
		}
	}

	/**
	 * 设置布局中的四个标题值
	 * 
	 * @param rowTitles 标题值的字符串数组
	 */
	public void setRowTitle(String[] rowTitles)
	{
		for (int i = 1; i <= 4; i++)
		{
			// Row i takes element i-1, so the array must hold at least four entries or an
			// ArrayIndexOutOfBoundsException is thrown.
			setTextByRow(i, rowTitles[i - 1]);
		}
	}

	public void setTextByRow(int index, String text)
	{
		// Blank input becomes an empty string, which hides the row title together with its
		// companion view (view1 to view4).
		if (TAStringUtils.isBlank(text))
		{
			text = "";
		}

		switch (index)
		{
			case 1:
				if (!"".equals(text))
				{
					rowTitle1Tv.setText(text);
					rowTitle1Tv.setVisibility(VISIBLE);
					findViewById(R.id.view1).setVisibility(VISIBLE);
					// Rows 1 and 2 use TextSpaceTextView and also call its draw() after the text
					// changes. Rows 3 and 4 are plain TextViews and skip this.
					rowTitle1Tv.draw();
				}
				else
				{
					rowTitle1Tv.setVisibility(GONE);
					findViewById(R.id.view1).setVisibility(GONE);
				}
				break;
			case 2:
				if (!"".equals(text))
				{
					rowTitle2Tv.setText(text);
					rowTitle2Tv.setVisibility(VISIBLE);
					findViewById(R.id.view2).setVisibility(VISIBLE);
					rowTitle2Tv.draw();
				}
				else
				{
					rowTitle2Tv.setVisibility(GONE);
					findViewById(R.id.view2).setVisibility(GONE);
				}
				break;
			case 3:
				if (!"".equals(text))
				{
					rowTitle3Tv.setText(text);
					rowTitle3Tv.setVisibility(VISIBLE);
					findViewById(R.id.view3).setVisibility(VISIBLE);
				}
				else
				{
					rowTitle3Tv.setVisibility(GONE);
					findViewById(R.id.view3).setVisibility(GONE);
				}
				break;
			case 4:
				if (!"".equals(text))
				{
					rowTitle4Tv.setText(text);
					rowTitle4Tv.setVisibility(VISIBLE);
					findViewById(R.id.view4).setVisibility(VISIBLE);
				}
				else
				{
					rowTitle4Tv.setVisibility(GONE);
					findViewById(R.id.view4).setVisibility(GONE);
				}
				break;
		}

		
	}
	

	/**
	 * 设置导航栏的标题
	 * 
	 * @param title 标题值
	 */
	public void setNaviBarTitle(String title)
	{
		// A null title leaves the bar's existing title untouched.
		if (title != null)
		{
			((NavigationBar) findViewById(R.id.navi_bar)).setTitle(title);
		}
	}

	/**
	 * 对获取验证码的视图进行点击监听
	 */
	public void setFetchVerifyCodeListener(OnClickListener l)
	{
		fetchVerifyCodeTv.setOnClickListener(l);
	}

	/**
	 * 向后台请求发送手机验证码
	 * 
	 * 此方法是一个将行号为1中的手机号作为请求行为的参数
	 * 
	 * @param verifyListener 向后台发送验证请求的监听器，用于对请求结果的处理
	 * 
	 */
	public void fetchVerifyCode(String opertype, ResultResolver verifyListener)
	{
		// Nothing is sent when the phone in row 1 fails validation; checkPhone has already set the
		// error and focus.
		if (checkPhone())
		{
			HashMap<String, String> map = new HashMap<String, String>();
			// The request carries the phone from row 1 and the caller's opertype. The reply goes
			// to verifyListener through jsonParserString.
			map.put("u.mobphone", getInputTextByRow(1));
			map.put("opertype", opertype);
			AsyncHttpHelper.getInstance(mContext)
					.setUrl("user", C2Sever.Method.FetchVerifyCode)
					.setParams(map).jsonParserString(verifyListener)
					.post();
		}
	}

	/**
	 * 检查输入的手机号是否正确
	 * 
	 * @return
	 */
	public boolean checkPhone()
	{
		View focusView = null;

		boolean valid = true;

		textRow1 = getInputTextByRow(1);

		// The checks run in order, emptiness first and then format through
		// TAStringUtils.isPhoneNumberValid, so only one error is shown at a time.
		if (TAStringUtils.isBlank(textRow1))
		{
			row1Et.setError(mContext.getString(R.string.error_field_required));
			focusView = row1Et;
			valid = false;
		}
		else if (!TAStringUtils.isPhoneNumberValid(textRow1))
		{
			row1Et.setError(mContext.getString(R.string.error_invalid_phone));
			focusView = row1Et;
			valid = false;
		}

		// Every failing branch sets focusView, so it is non-null whenever valid is false.
		if (!valid)
		{
			focusView.requestFocus();
		}
		return valid;
	}

	/**
	 * 检查当前输入的密码与数据库的密码是否一致
	 * 
	 * @return true：输入的密码与数据库密码一致
	 */
	public boolean verifyPassword()
	{
		boolean result = false;

		textRow1 = getInputTextByRow(1);
		if (TAStringUtils.isBlank(textRow1))
		{
			row1Et.setError(mContext.getString(R.string.error_field_required));
			row1Et.requestFocus();
		}
		else
		{
			
			// mContext must be a BaseActivity, or this cast throws ClassCastException.
			TASQLiteDatabase mDB = DBUtils.getDatabase((BaseActivity) mContext);

			// The stored user row is looked up by the user id held in the current state record.
			int userId = DBUtils.getCurrentState(mDB).getUserId();

			List<User> userList = mDB.query(User.class, false, "userid="
					+ userId, null, null, null, null);
			// With no matching user, password stays null, so the comparison below fails and
			// reports a wrong password.
			String password = null;
			if (userList.size() > 0)
			{
				User user = userList.get(0);
				password = user.getPassword();
			}

			// Row 1 is hashed with MD5EncodeUtil and compared with the stored password, so a match
			// needs the stored value to use the same encoding.
			String enteredPasswordHash = MD5EncodeUtil.encodePassword(textRow1);

			if (!enteredPasswordHash.equals(password))
			{
				row1Et.setError("密码错误");
			}
			else
			{
				result = true;
			}
		}

		return result;

	}

	/**
	 * 获取指定编辑框的字符串
	 * 
	 * @param index 行号
	 * @return 此行对应的输入字符串
	 */
	public String getInputTextByRow(int index)
	{
		String text = "";
		switch (index)
		{
			case 1:
				text = row1Et.getText().toString();
				break;
			case 2:
				text = row2Et.getText().toString();
				break;
			case 3:
				text = row3Et.getText().toString();
				break;
			case 4:
				text = row4Et.getText().toString();
				break;
			
		}
		// Row numbers outside 1 to 4 return an empty string.
		return text;
	}
	/**
	 * 设置指定行的文本框填充文本
	 * 
	 * @param index 行号
	 * @param text 文本值
	 */
	public void setInputTextByRow(int index, String text)
	{
		// Row numbers outside 1 to 4 are ignored.
		switch (index)
		{
			case 1:
				row1Et.setText(text);
				break;
			case 2:
				row2Et.setText(text);
				break;
			case 3:
				row3Et.setText(text);
				break;
			case 4:
				row4Et.setText(text);
				break;
			
		}

	}

	/**
	 * 判断当前输入的验证码是否和服务器端发送的验证码一致
	 * 
	 * @param serverVerifyCode 服务器端发送到指定手机的验证码
	 * @return true：是同一内容，false：不一致
	 */
	public boolean isCorrectVerifyCode(String serverVerifyCode)
	{
		boolean result = false;

		// A blank server code always fails. Otherwise row 2 must match it exactly, so "1234"
		// against " 1234" fails.
		if (!TAStringUtils.isBlank(serverVerifyCode)
				&& serverVerifyCode.equals(getInputTextByRow(2)))
		{
			result = true;
		}
		else
		{
			// Focus moves to row 2 before the error is set, so the error popup appears on the
			// focused field.
			row2Et.requestFocus();
			row2Et.setError("验证码不正确");
		}
		return result;
	}

	/**
	 * 把指定的手机号提交到服务器中保存
	 * 
	 * @param listener 处理服务器返回结果的监听器
	 */
	public void saveToServer(String phone, ResultResolver listener)
	{
		// Sends the phone passed in, not the text of row 1, to updateInfo. No validation happens
		// here.
		AsyncHttpHelper.getInstance(mContext)
				.setUrl("user", "updateInfo")
				.setParams("u.mobphone", phone).jsonParser(listener)
				.post();
	}
	
	/**
	 * 判断当前设置的新密码是否正确，此方法由两部分组成，第一部分是判断原密码是否和数据库的密码一致，
	 * 第二部分是判断设置的新密码是否一致
	 * 
	 * @return true：新密码输入正确
	 */
	public boolean isCorrectPassword()
	{
		boolean result = false;

		// verifyPassword runs first, so a wrong old password stops the check before rows 3 and 4
		// are compared.
		if (verifyPassword())
		{
			result = isSamePassword();
		}
		return result;
	}

	/** 对新密码的输入框内容进行验证: rows 3 and 4 must match. */
	public boolean isSamePassword()
	{
		// Plain string equality, so two empty rows count as matching.
		if (getInputTextByRow(3).equals(getInputTextByRow(4)))
		{
			return true;
		}
		row4Et.requestFocus();
		row4Et.setError("密码输入不一致");
		return false;
	}

	/**
	 * 把对新密码的修改保存到服务器中
	 * @param resultResolver 处理服务器返回结果的监听器
	 */
	public void savePasswordToServer(ResultResolver resultResolver)
	{
		HashMap<String, String> passwordMap = new HashMap<String, String>();
		// The phone comes from the saved preference, not from the form. The new password in row 3
		// is hashed with MD5EncodeUtil and sent without being checked here.
		passwordMap.put("u.mobphone",
				UserSharedPreference.getParams("mobphone", mContext));
		String password = MD5EncodeUtil.encodePassword(getInputTextByRow(3));
		passwordMap.put("u.password", password);
		AsyncHttpHelper.getInstance(mContext)
				.setUrl("user", "updateInfo")
				.setParams(passwordMap)
				.jsonParser(resultResolver).post();
	}
	
	/* 定时器 */
	class TimeCount extends CountDownTimer
	{

		/**
		 * Both arguments are in seconds and are converted to milliseconds. For example, (60, 1)
		 * gives a 60000 ms countdown that ticks every 1000 ms.
		 */
		public TimeCount(long secondsInFuture, long intervalSeconds)
		{
			super(secondsInFuture * 1000, 1000 * intervalSeconds);
		}

		@Override
		public void onFinish()
		{
			// Makes the label clickable again once the countdown ends.
			fetchVerifyCodeTv.setText("重新验证");
			fetchVerifyCodeTv.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			fetchVerifyCodeTv.setClickable(false);
			// Clicks stay disabled during the count, and the label shows whole seconds left by
			// integer division. For example, 59999 ms shows "59秒".
			fetchVerifyCodeTv.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	
	public void startTimeCount()
	{
		// Each call starts a new, separate timer; timers already running keep updating the same
		// label.
		new TimeCount(60, 1).start();
	}
	
	/**
	 * 设置指定行的的输入框
	 * 
	 * @param index 编辑框的行号
	 * @param inputType 输入的类型，例如{@link android.text.InputType#TYPE_TEXT_VARIATION_PASSWORD}
	 */
	public void setInputTypeByRow(int index, int inputType)
	{
		// Row numbers outside 1 to 4 are ignored.
		switch (index)
		{
			case 1:
				row1Et.setInputType(inputType);
				break;
			case 2:
				row2Et.setInputType(inputType);
				break;
			case 3:
				row3Et.setInputType(inputType);
				break;
			case 4:
				row4Et.setInputType(inputType);
				break;
			
		}
	}
	
	

	/**
	 * 带上下文和xml属性的布局初始化方法,在代码中实例化布局对象时，可以调用此方法，但仍旧需要把属性在attrs.xml中注册
	 * 
	 * @param context
	 * @param attrs 资源属性包
	 * @param defStyle 样式
	 */
	public TemplateModifies(Context context, AttributeSet attrs, int defStyle)
	{
		// Same sequence as the two-argument constructor, except that defStyle is passed to the
		// superclass.
		super(context, attrs, defStyle);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.template_modifies, this);
		getAttrs(context, attrs);
		initView();
	}

	/**
	 * 不带XML属性的布局初始化方法，在代码中实例化布局对象的时候，还可以调用此方法
	 * 
	 * @param context
	 */
	public TemplateModifies(Context context)
	{
		this(context, null);
	}
	
}
