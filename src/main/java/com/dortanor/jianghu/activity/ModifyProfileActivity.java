/*
 * Collects a phone number, verification code, password, nickname, address and gender for a user,
 * then posts them to the server to save the profile. Fields are prefilled from the application's
 * current user, or else from a User passed in the launch intent. Tapping the fetch button posts
 * the phone number as request FETCH_VERIFY_CODE, and its reply in success is kept in
 * serverVerifyCode, which checkData later compares with the typed code. A 60-second countdown
 * keeps that button disabled in the meantime. saveProfile posts through its own inline resolver,
 * which stores the returned user locally, marks it as current and opens MainActivity.
 */
package com.dortanor.jianghu.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ta.common.TAStringUtils;
import com.ta.util.db.TASQLiteDatabase;
import com.dortanor.jianghu.BaseActivity;
import com.dortanor.jianghu.MainActivity;
import com.dortanor.jianghu.R;
import com.dortanor.jianghu.c2sever.AsyncHttpHelper;
import com.dortanor.jianghu.c2sever.C2Sever;
import com.dortanor.jianghu.c2sever.Field;
import com.dortanor.jianghu.c2sever.MD5EncodeUtil;
import com.dortanor.jianghu.c2sever.ResultResolver;
import com.dortanor.jianghu.c2sever.authlogin.TaoBaoLoginHelper;
import com.dortanor.jianghu.entity.User;
import com.dortanor.jianghu.mywidget.NavigationBar;
import com.dortanor.jianghu.utils.DBUtils;
import com.dortanor.jianghu.utils.EncryptionUtils;
import com.dortanor.jianghu.utils.Util;
import com.dortanor.jianghu.utils.config.PreferenceConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * As a ResultResolver the activity gets replies for requests posted with itself as resolver, told
 * apart by the FETCH_VERIFY_CODE and SAVE_PROFILE type codes.
 */
public class ModifyProfileActivity extends BaseActivity implements ResultResolver {
	private String phoneNum;
	private EditText phoneNumEt;
	private String verifyCode;
	private EditText verifyCodeEt;
	private String password1;
	private EditText password1Et;
	private String password2;
	private EditText password2Et;
	private String nickyName;
	private EditText nickyNameEt;
	private String address;
	private EditText addressEt;
	private RadioGroup genderRg;
	private String gender;

	private ImageView figureIv;
	private TextView fetchVerifyCodeTv;
	private static final int FETCH_VERIFY_CODE = 0;
	private static final int SAVE_PROFILE = 1;

	/**
	 * Stays null until the FetchVerifyCode reply arrives, so checkData rejects any typed code
	 * before then.
	 */
	private String serverVerifyCode;
	private Context mContext;
	private User user;
	private TASQLiteDatabase mDataBase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_modify_profile);
		// The application context serves the HTTP helper inside the click listener and the local
		// save in saveProfile's resolver.
		mContext = getApplicationContext();
		((NavigationBar) findViewById(R.id.navi_bar)).setTitle("完善资料");
		// initView must run before getIntentData, which writes into figureIv, nickyNameEt,
		// addressEt and genderRg.
		initView();
		getIntentData();
		mDataBase = DBUtils.getDatabase(this);
	}

	private void initView() {
		figureIv = (ImageView) findViewById(R.id.iv_profile_figure);
		nickyNameEt = (EditText) findViewById(R.id.tv_nicky_name);
		addressEt = (EditText) findViewById(R.id.tv_address);
		fetchVerifyCodeTv = (TextView) findViewById(R.id.tv_fetch_verify_code);
		fetchVerifyCodeTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The number is read again at click time, so edits made after an earlier fetch are
				// picked up.
				phoneNum = phoneNumEt.getText().toString();
				boolean phoneValid = checkPhone(phoneNum);
				if (phoneValid) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("u.mobphone", phoneNum);
					map.put("opertype", "1");
					AsyncHttpHelper
							.getInstance(mContext)
							.setUrl("user", C2Sever.Method.FetchVerifyCode)
							.setParams(map)
							.jsonParserString(ModifyProfileActivity.this)
							.post(FETCH_VERIFY_CODE);

					// Started right after the post, whatever the reply; onTick shows the whole
					// seconds left and onFinish makes the button clickable again.
					TimeCount time = new TimeCount(60, 1);
					time.start();
				}

			}
		});

		genderRg = (RadioGroup) findViewById(R.id.rg_gender);
		genderRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The gender field stays null until a button is checked, and checkData treats that
				// as missing; genderRg.check in getIntentData also runs this listener.
				switch (checkedId) {
				case R.id.rb_male:
					gender = "男";
					break;
				case R.id.rb_female:
					gender = "女";
					break;

				default:
					break;
				}
			}
		});
		phoneNumEt = (EditText) findViewById(R.id.et_row1);
		password1Et = (EditText) findViewById(R.id.et_row3);
		password2Et = (EditText) findViewById(R.id.et_row4);
		verifyCodeEt = (EditText) findViewById(R.id.et_row2);
	}

	/**
	 * Shows the required error when the number is blank, else the invalid error when the format
	 * check fails, and focuses phoneNumEt in both cases.
	 */
	private boolean checkPhone(String phone) {
		View focusView = null;
		boolean valid = true;
		if (TAStringUtils.isBlank(phone)) {
			phoneNumEt.setError(getString(R.string.error_field_required));
			focusView = phoneNumEt;

			valid = false;
		} else if (!TAStringUtils.isPhoneNumberValid(phone)) {
			phoneNumEt.setError(getString(R.string.error_invalid_phone));
			focusView = phoneNumEt;

			valid = false;
		}
		if (!valid) {
			focusView.requestFocus();
		}
		return valid;
	}

	class TimeCount extends CountDownTimer {
		/**
		 * Seconds are turned into milliseconds, so (60, 1) gives 60000 ms in all, with a tick
		 * every 1000 ms.
		 */
		public TimeCount(long secondsInFuture, long intervalSeconds) {
			super(secondsInFuture * 1000, intervalSeconds * 1000);
		}

		@Override
		public void onFinish() {
			fetchVerifyCodeTv.setText("重新验证");
			fetchVerifyCodeTv.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Set on every tick so the button stays disabled for the whole count.
			fetchVerifyCodeTv.setClickable(false);
			fetchVerifyCodeTv.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	private void getIntentData() {
		// The application's user wins; the intent extra under TaoBaoLoginHelper.Tag is read only
		// when mUser is null.
		user = myApplication.mUser;
		if(user==null){
			user=(User) getIntent().getSerializableExtra(TaoBaoLoginHelper.Tag);
		}
		if (user != null) {
			ImageLoader.getInstance().displayImage(user.getFigureUrl(),
					figureIv);
			Log.i("QQ", "接收" + user.getNickyName() + user.getFigureUrl()
					+ user.getAddress());
			nickyNameEt.setText(user.getNickyName());
			addressEt.setText(user.getAddress());

			// This local shadows the field; checking a radio button fires the listener, which sets
			// the field.
			String gender = user.getGender();
			if (gender != null) {
				if ("男".equals(gender)) {
					genderRg.check(R.id.rb_male);
				} else if ("女".equals(gender)) {
					genderRg.check(R.id.rb_female);
				}
			}
		}
	}

	/**
	 * Does nothing unless checkData passes; checkData also fills phoneNum, password1, nickyName
	 * and address read here.
	 */
	public void saveProfile(View v) {
		if (checkData()) {
			String pre = "u.";
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(pre + "mobphone", phoneNum);
			// The map holds only the form returned by MD5EncodeUtil.encodePassword, never the
			// typed password.
			map.put(pre + "password", MD5EncodeUtil.encodePassword(password1));
			// qqid and tbid are sent only when the user has them.
			if (user.getQqId() != null) {
				map.put(pre + "qqid", user.getQqId());
			}
			if (user.getTbId() != null) {
				map.put(pre + "tbid", user.getTbId());
			}
			map.put(pre + "nickname", nickyName);
			map.put(pre + "sex", gender);
			map.put(pre + "headportrait", user.getFigureUrl());
			map.put(pre + "address", address);
			// These keys choose which response fields end up in the map handed to success.
			String[] parserKeys = Field.User.toStrings();

			AsyncHttpHelper
					.getInstance(this)
					.setUrl("user", C2Sever.Method.ModifyProfile)
					.setParams(map)
					.jsonMapParser(parserKeys, new ResultResolver() {

						@SuppressWarnings("unchecked")
						@Override
						public void success(Object data, int type) {
							HashMap<String, String> dataMap = (HashMap<String, String>) data;
							initDataStorage(dataMap);
						}
						private void initDataStorage(
								HashMap<String, String> data) {

							// The returned row is inserted first; the User built next carries only
							// the id, the phone and the "code" value as timestamp, and "id" must
							// parse as a decimal integer.
							DBUtils.insertUser(mDataBase,data);
							User user =new User();
							user.setUserid(Integer.parseInt(data.get("id")));
							user.setPhoneNum(data.get("mobphone"));
							user.setTimeStamp(data.get("code"));
							// The id is marked as the current user before saving locally and
							// switching to MainActivity.
							DBUtils.setUserState(mDataBase, String.valueOf(user.getUserid()));
							Util.saveDataToLocal(mContext, user);
							toActivity(ModifyProfileActivity.this,
									MainActivity.class);
							finish();
						}

						@Override
						public void failure(int type) {
						}
					}).post(SAVE_PROFILE);

		}

	}

	/**
	 * Fields are trimmed except the phone, which stays as checkPhone saw it. The independent
	 * checks all run so several errors show at once, while the code and password checks form a
	 * chain that reports only the first failure. focusView ends as the last field that failed.
	 */
	private boolean checkData() {
		View focusView = null;
		nickyName = nickyNameEt.getText().toString().trim();
		address = addressEt.getText().toString().trim();
		verifyCode = verifyCodeEt.getText().toString().trim();
		password1 = password1Et.getText().toString().trim();
		password2 = password2Et.getText().toString().trim();
		phoneNum = phoneNumEt.getText().toString();
		boolean valid = checkPhone(phoneNum);

		if (TAStringUtils.isBlank(nickyName)) {
			nickyNameEt.setError(getString(R.string.error_field_required));
			focusView = nickyNameEt;

			valid = false;
		}
		if (TAStringUtils.isBlank(address)) {
			addressEt.setError(getString(R.string.error_field_required));
			focusView = addressEt;

			valid = false;
		}
		if (TAStringUtils.isBlank(gender)) {
			showToast("请选择性别");
			valid = false;
		}
		if (TAStringUtils.isBlank(verifyCode)) {
			verifyCodeEt.setError(getString(R.string.error_field_required));
			focusView = verifyCodeEt;
			valid = false;
		} else if (serverVerifyCode == null || !verifyCode.equals(serverVerifyCode)) {
			verifyCodeEt.setError(getString(R.string.error_incorrect_verify_code));
			focusView = verifyCodeEt;
			valid = false;
		} else if (TAStringUtils.isBlank(password1)) {
			valid = false;
			focusView = password1Et;
			password1Et.setError(getString(R.string.error_field_required));
		} else if (TAStringUtils.isBlank(password2)) {
			valid = false;
			focusView = password2Et;
			password2Et.setError(getString(R.string.error_field_required));
		} else if (!password1.equals(password2)) {
			valid = false;
			focusView = password2Et;
			password2Et.setError(getString(R.string.error_inconsistent));
		}
		// the phone and gender checks can fail without setting a field to focus
		if (!valid && focusView != null) {
			focusView.requestFocus();
		}
		return valid;
	}

	@Override
	public void success(Object data, int type) {
		switch (type) {
		case FETCH_VERIFY_CODE:
			serverVerifyCode = (String) data;
			break;
		case SAVE_PROFILE:
			// The phone is stored encrypted under "mobphone" but passed in plain text in the
			// bundle for MainActivity; this case then falls into default, which only breaks.
			PreferenceConfig.getPreferenceConfig(this).setString(
					"mobphone",
					EncryptionUtils.encrypt(phoneNum));
			Bundle bundle = new Bundle();
			bundle.putString("mobphone", phoneNum);

			toActivity(ModifyProfileActivity.this, MainActivity.class, bundle);
			finish();
		default:
			break;
		}
	}

	@Override
	public void failure(int type) {
	}
}
