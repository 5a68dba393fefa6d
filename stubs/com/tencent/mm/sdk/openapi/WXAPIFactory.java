// Stand-in for the WeChat SDK (com.tencent.mm): an IWXAPI for which WeChat is not installed and
// nothing is sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(SendAuth.Req req) {
                return false;
            }

            @Override
            public boolean sendResp(SendAuth.Resp resp) {
                return false;
            }
        };
    }
}
