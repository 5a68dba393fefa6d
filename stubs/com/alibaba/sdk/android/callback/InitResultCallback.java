// Stand-in for the Taobao sign-in SDK (com.alibaba.sdk): the answer of AlibabaSDK.asyncInit.
package com.alibaba.sdk.android.callback;

public interface InitResultCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
