// Stand-in for the Taobao sign-in SDK (com.alibaba.sdk): no sign-in screen, so no activity result to handle.
package com.alibaba.sdk.android.callback;

import android.content.Intent;

public class CallbackContext {

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
