/*
 * Runs QQ login through the Tencent SDK. login() opens QQ authorization, and loginListener passes
 * any non-empty reply to initOpenidAndToken, which asks the server whether the openid is
 * registered. A known user goes straight to listener.login. Otherwise the openid and expiry go
 * into the shared static user, the token is set on the SDK, and the QQ profile is fetched so
 * registerByOpenId can complete registration. Helpers are kept one per Activity.
 */
package com.dortanor.jianghu.c2sever.authlogin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dortanor.jianghu.c2sever.ResultResolver;
import com.dortanor.jianghu.entity.User;
import com.dortanor.jianghu.listener.OpenIdLoginListener;
import com.dortanor.jianghu.utils.Util;

import org.json.JSONObject;

public class QQLoginHelper extends LoginHelper{

	private static QQLoginHelper helper = null;
	private final Activity mActivity;
	private final Context mContext;
	private final String AppId = "YOUR_QQ_APP_ID";
	private OpenIdLoginListener mResultListener;
	private UserInfo mInfo;
	/**
	 * Static, so it is shared by every helper instance. Values from an earlier attempt stay unless
	 * overwritten.
	 */
	private static final User user=new User();
	public static final String TAG = "QQ";
	private Tencent mTencent;

	/**
	 * context must be an Activity, or the cast throws ClassCastException. mTencent is always null
	 * in a fresh instance, so createInstance always runs here.
	 */
	private QQLoginHelper(Context context) {
		super(context);
		mContext = context;
		mActivity=(Activity)mContext;
		
		if (mTencent == null) {
			mTencent = Tencent.createInstance(AppId, mContext);
		}
	}

	public static QQLoginHelper getInstance(Context context)
	{
		// The check uses identity. A different Activity gets a new helper and a new Tencent
		// instance, while the same Activity reuses the cached one.
		if (helper == null || helper.mActivity != context) {
			helper = new QQLoginHelper(context);
		}
		return helper;
	}

	public void login(OpenIdLoginListener listener)
	{
		// Authorization finishes asynchronously through loginListener. mResultListener is read
		// only in those later callbacks.
		mTencent.login(mActivity, "all", loginListener);
		mResultListener = listener;
		Log.i(TAG, "login()");
	}
	
	/**
	 * Reached only when BaseUiListener.onComplete has a non-null, non-empty JSON reply.
	 */
	protected IUiListener loginListener = new BaseUiListener() {
		protected void doComplete(JSONObject values) {
			Log.i(TAG,"doComplete");
			initOpenidAndToken(values);
		}
	};
	
	private void initOpenidAndToken(JSONObject jsonObject) {
		try {
			// getString throws if any of the three keys is missing. The catch below only prints
			// the error, so the listener is never called.
			final String token = jsonObject.getString("access_token");
			
			final String expires = jsonObject.getString("expires_in");
			final String openId = jsonObject.getString(openIdField);
			
			super.loginByOpenId("u.qqid", openId, new ResultResolver() {

				@Override
				public void success(Object obj,int id) {
					mResultListener.login(obj);
				}

				@Override
				public void failure(int id) {
					user.setQqId(openId);
					user.setExpiredDate(expires);
					Log.i(TAG,"expires:"+expires+",openId:"+openId);
					// The token and openid are set only when all three values are non-empty.
					// Otherwise the session may be invalid and updateUserInfo does nothing.
					if (!(TextUtils.isEmpty(token) || TextUtils.isEmpty(expires) || TextUtils
							.isEmpty(openId))) {
						mTencent.setAccessToken(token, expires);
						mTencent.setOpenId(openId);
					}
					updateUserInfo();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateUserInfo() {
		// Does nothing without a valid session. onError and onCancel are empty, so in those cases
		// the listener is never notified either.
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {

				@Override
				public void onError(UiError e) {
				}

				@Override
				public void onComplete(final Object response) {
					// The reply is cast to JSONObject and used as the profile that
					// registerByOpenId reads.
					registerByOpenId(user, mResultListener,(JSONObject)response);
				}

				@Override
				public void onCancel() {
				}

			};
			mInfo = new UserInfo(mContext, mTencent.getQQToken());
			mInfo.getUserInfo(listener);
		}
	}

	/**
	 * Shows a failure dialog for a null or empty reply and passes everything else to doComplete.
	 * Errors and cancels are only logged.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			Log.i(TAG,"onComplete:"+response);
			if (response == null) {
				Util.showResultDialog(mContext, "返回为空", "登录失败");
			} else {
				JSONObject jsonResponse = (JSONObject) response;
				if (jsonResponse != null && jsonResponse.length() == 0) {
					Util.showResultDialog(mContext, "返回为空", "登录失败");
				} else
					doComplete(jsonResponse);
			}

		}

		/**
		 * No-op by default. Subclasses override it to act on a valid reply.
		 */
		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			Log.i(TAG,"onError"+e.errorDetail);
		}

		@Override
		public void onCancel() {
			Log.i(TAG,"onCancel");

		}

	}
}
