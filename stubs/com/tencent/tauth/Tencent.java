// Stand-in for the QQ SDK (com.tencent): sign-in without QQ. login() completes with the account named by
// the system property stub.qq.openid (read when called), or is cancelled when it is not set.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    private String accessToken;
    private String openId;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void login(Activity activity, String scope, final IUiListener listener) {
        final String id = System.getProperty("stub.qq.openid");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (id == null || id.isEmpty()) {
                listener.onCancel();
                return;
            }
            try {
                JSONObject response = new JSONObject();
                response.put("access_token", "token-" + id);
                response.put("expires_in", "7776000");
                response.put("openid", id);
                listener.onComplete(response);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        });
    }

    public void setAccessToken(String token, String expiresIn) {
        accessToken = token;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null;
    }

    public QQToken getQQToken() {
        return new QQToken(accessToken, openId);
    }
}
