/*
 * Holds the server base URL, the JSON keys every response uses, and the controller and method
 * names that AsyncHttpHelper.setUrl joins as controller_method.do. For example, Controller.User
 * with Method.Login gives Url + "user_login.do".
 */
package com.dortanor.jianghu.c2sever;

public class C2Sever {

    // The server address; the system property jianghu.server points it elsewhere (the stand-in server on this machine).
    public static final String Url = System.getProperty("jianghu.server", "http://203.0.113.10/sshe/app/");
    /**
     * AsyncHttpHelper reads these keys: status must be a boolean, msg is toasted when non-blank,
     * and data holds the payload.
     */
    public static final String Data = "data";
    public static final String Status = "status";
    public static final String Message = "msg";

    /**
     * Fields without final can be reassigned at run time, which changes every URL built from them
     * afterwards.
     */
    public static class Method {
        public static String ModifyProfile = "registry";
        public static String FetchVerifyCode = "getSMSCode";
        public static final String Login = "login";
        public static String IsExist = "isExists";
        public static final String RESET_PASSWORD ="resetPassword";
        public static final String IDENTIFY ="identify";
        public static final String UPDATE_INFO ="updateInfo";



        public static String List = "list";
        public static String Add = "add";
        public static String Del = "del";
        public static String QueryById = "queryByid";
        public static String Update = "update";

        public static String QueryByShopId = "listByShopId";
        public static final String SHOP_LIST = "listByUserid";



        public static String Heart = "heartBeat";
        public static String Check = "check";
        public static String ListWifi = "listWifiByXY";

    }

    public static class Controller {
        public static final String Default = "lead";
        public static final String Shop = "shop";
        public static final String User = "user";
        public static final String ShopSort = "shopsort";
        public static final String Goods = "goods";
        public static final String GoodsSort = "goodssort";
        public static String Version = "version";
    }
}
