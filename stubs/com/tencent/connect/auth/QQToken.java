// Stand-in for the QQ SDK (com.tencent): the signed-in account's token and open id.
package com.tencent.connect.auth;

public class QQToken {

    public final String accessToken;
    public final String openId;

    public QQToken(String accessToken, String openId) {
        this.accessToken = accessToken;
        this.openId = openId;
    }
}
