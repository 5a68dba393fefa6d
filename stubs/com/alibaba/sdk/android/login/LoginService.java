// Stand-in for the Taobao sign-in SDK (com.alibaba.sdk): sign-in without Taobao. showLogin() succeeds
// with the account named by the system properties stub.taobao.id, stub.taobao.nick and stub.taobao.avatar
// (read when called), or fails as cancelled when stub.taobao.id is not set.
package com.alibaba.sdk.android.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.login.callback.LoginCallback;
import com.alibaba.sdk.android.session.model.Session;
import com.alibaba.sdk.android.session.model.User;

public class LoginService {

    private static final int CANCELLED = -1;

    public void showLogin(Activity activity, final LoginCallback callback) {
        final String id = System.getProperty("stub.taobao.id");
        final User user = new User(id, System.getProperty("stub.taobao.nick", ""),
                System.getProperty("stub.taobao.avatar", ""));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (id == null || id.isEmpty()) {
                callback.onFailure(CANCELLED, "cancelled");
            } else {
                callback.onSuccess(new Session(user));
            }
        });
    }
}
