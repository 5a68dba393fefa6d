// Stand-in for the Taobao sign-in SDK (com.alibaba.sdk): initialising always succeeds; the only
// service is the LoginService.
package com.alibaba.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.login.LoginService;

public class AlibabaSDK {

    public static void asyncInit(Context context, final InitResultCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::onSuccess);
    }

    public static <T> T getService(Class<T> type) {
        return type == LoginService.class ? type.cast(new LoginService()) : null;
    }
}
