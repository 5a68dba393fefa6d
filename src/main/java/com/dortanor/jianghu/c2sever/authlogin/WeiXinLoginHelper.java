/*
 * Sets up the WeChat API for this app id and sends an authorization request with the
 * snsapi_userinfo scope. login() calls getCode, fetchToken and invokeApi in that order; only
 * getCode has a body. A single helper is kept for the whole process.
 */
package com.dortanor.jianghu.c2sever.authlogin;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeiXinLoginHelper {

	private static WeiXinLoginHelper helper = null;
	private final Context mContext;
	private final String AppId = "YOUR_WEIXIN_APP_ID";
	private final String AppSecret = "YOUR_WEIXIN_APP_SECRET";
	private IWXAPI api;
	private String Tag="Weixin";

	private WeiXinLoginHelper(Context context) {
		mContext = context;
		api = WXAPIFactory.createWXAPI(mContext, AppId, false);
		Log.i(Tag, Boolean.toString(api.isWXAppInstalled()));
		// Logs whether WeChat is installed and whether registering the app id succeeded. Neither
		// result stops construction.
		Log.i(Tag, Boolean.toString(api.registerApp(AppId)));
	}

	public static WeiXinLoginHelper getInstance(Context context) {
		// The first context is kept for good, and later contexts are ignored.
		if (helper == null) {
			helper = new WeiXinLoginHelper(context);
		}
		return helper;
	}

	public void login() {
		getCode();
		fetchToken();
		invokeApi();
		
	}

	private void invokeApi() {

	}

	private void fetchToken() {

	}

	private void getCode() {
		SendAuth.Req req = new SendAuth.Req();  
        req.scope = "snsapi_userinfo";  
        req.state = "wechat_sdk_demo_test";  
        // sendReq hands the request to the WeChat app and returns. The authorization result does
        // not come back through this method.
        api.sendReq(req);  
        
        SendAuth.Resp resp = new SendAuth.Resp(); 
        resp.transaction = req.transaction;
        
        Log.i(Tag, "resp.code="+ resp.code);  
        Log.i(Tag, "resp.country="+ resp.country);  
        Log.i(Tag, "resp.state="+ resp.state);  
        Log.i(Tag, "resp.errCode="+ resp.errCode);  
       
        api.sendResp(resp);
	}

}
