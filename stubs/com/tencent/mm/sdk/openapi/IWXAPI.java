// Stand-in for the WeChat SDK (com.tencent.mm): the WeChat app is never there.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public interface IWXAPI {
    boolean isWXAppInstalled();

    boolean registerApp(String appId);

    boolean sendReq(SendAuth.Req req);

    boolean sendResp(SendAuth.Resp resp);
}
