// Stand-in for the Taobao sign-in SDK (com.alibaba.sdk): the answer of LoginService.showLogin.
package com.alibaba.sdk.android.login.callback;

import com.alibaba.sdk.android.session.model.Session;

public interface LoginCallback {
    void onSuccess(Session session);

    void onFailure(int code, String msg);
}
