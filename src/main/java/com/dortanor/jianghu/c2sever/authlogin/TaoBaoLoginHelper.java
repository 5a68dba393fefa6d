/*
 * Runs Taobao login through the Alibaba SDK. The constructor starts SDK initialization, and
 * login() shows the login screen. On a session it checks the server with the "u.tbid" key: a known
 * user gets a toast and listener.login, otherwise a new entity User is built from the Taobao nick,
 * id and avatar and registered. The host Activity must forward onActivityResult through
 * OnActivityResult so the SDK callbacks fire.
 */
package com.dortanor.jianghu.c2sever.authlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.CallbackContext;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.login.callback.LoginCallback;
import com.alibaba.sdk.android.session.model.Session;
import com.alibaba.sdk.android.session.model.User;
import com.dortanor.jianghu.c2sever.ResultResolver;
import com.dortanor.jianghu.listener.OpenIdLoginListener;
import com.dortanor.jianghu.utils.ViewUtils;

public class TaoBaoLoginHelper extends LoginHelper {
	private static TaoBaoLoginHelper helper;
	private final Context mContext;
	public static String Tag="TaoBao";

	private TaoBaoLoginHelper(Context context) {
		super(context);
		mContext = context;
		// Initialization runs asynchronously and only logs its outcome. login() does not wait for
		// it.
		AlibabaSDK.asyncInit(context, new InitResultCallback() {

			@Override
			public void onSuccess() {
				Log.i(Tag, "淘宝组件初始化成功");
			}

			@Override
			public void onFailure(int code, String msg) {
				Log.e(Tag, "淘宝组件初始化失败：" + msg);
			}

		});
	}

	/**
	 * Unlike the QQ helper, this builds a new helper and starts SDK initialization again on every
	 * call, overwriting the static field.
	 */
	public static TaoBaoLoginHelper getInstance(Context context) {
		helper = new TaoBaoLoginHelper(context);
		return helper;
	}

	public void OnActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands the activity result to the SDK so that the pending LoginCallback is delivered.
		CallbackContext.onActivityResult(requestCode, resultCode, data);
	}
	
	public void login(final OpenIdLoginListener listener) {
		LoginService loginService = AlibabaSDK.getService(LoginService.class);
		// mContext must be an Activity, or the cast throws ClassCastException.
		loginService.showLogin((Activity) mContext, new LoginCallback() {

			@Override
			public void onSuccess(Session session) {
				final User tbUser=session.getUser();
				Log.i(Tag, "Login成功信息：nick:" + tbUser.nick+"----id:"+tbUser.id+"-----头像地址："+tbUser.avatarUrl);
				// The entity User is fully qualified because the imported User is the SDK's
				// session user.
				final com.dortanor.jianghu.entity.User user=new com.dortanor.jianghu.entity.User();
				loginByOpenId("u.tbid", tbUser.id, new ResultResolver() {

					@Override
					public void success(Object t,int id) {
						ViewUtils.showToast("淘宝登录成功", mContext);
						listener.login(t);
					}

					@Override
					public void failure(int id) {
						user.setTbId(tbUser.id);
						user.setFigureUrl(tbUser.avatarUrl);
						user.setNickyName(tbUser.nick);
						// A null profile makes registerByOpenId skip the JSON step and register
						// only the three fields set above.
						registerByOpenId(user, listener, null);
					}
				});
				
			}

			@Override
			public void onFailure(int code, String msg) {
				// Failure is only logged. The listener is not notified.
				Log.i(Tag, "Login失败信息:code:" + code + "信息：" + msg);

			}
		});
	}
}
