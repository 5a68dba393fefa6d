// Stand-in for the QQ SDK (com.tencent): the QQ profile, from the system properties stub.qq.nickname,
// stub.qq.avatar, stub.qq.gender, stub.qq.province and stub.qq.city (blank when unset).
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(final IUiListener listener) {
        final JSONObject info = new JSONObject();
        try {
            info.put("nickname", System.getProperty("stub.qq.nickname", ""));
            info.put("figureurl_qq_2", System.getProperty("stub.qq.avatar", ""));
            info.put("gender", System.getProperty("stub.qq.gender", ""));
            info.put("province", System.getProperty("stub.qq.province", ""));
            info.put("city", System.getProperty("stub.qq.city", ""));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(info));
    }
}
