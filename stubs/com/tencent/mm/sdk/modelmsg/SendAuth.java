// Stand-in for the WeChat SDK (com.tencent.mm): the sign-in request and response.
package com.tencent.mm.sdk.modelmsg;

public class SendAuth {

    public static class Req {
        public String scope;
        public String state;
        public String transaction;
    }

    public static class Resp {
        public String transaction;
        public String code;
        public String country;
        public String state;
        public int errCode;
    }
}
