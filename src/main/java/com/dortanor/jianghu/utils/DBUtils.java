/*
 * Turns string maps, such as those JSONParser builds from server replies, into entity objects and
 * inserts them into a TASQLiteDatabase. Numbers are parsed from text, and boolean text is stored
 * as 1 or 0. Optional fields are skipped when blank, while required ones throw on missing or
 * malformed text. The CurrentState table holds the current user, shop and goods ids and the verify
 * flag. The set*State methods create its row on first use and update it afterwards, and
 * getCurrentState needs that row to exist.
 */
package com.dortanor.jianghu.utils;

import android.util.Log;

import com.ta.common.TAStringUtils;
import com.ta.util.db.TASQLiteDatabase;
import com.dortanor.jianghu.BaseActivity;
import com.dortanor.jianghu.c2sever.Field;
import com.dortanor.jianghu.entity.CurrentState;
import com.dortanor.jianghu.entity.Goods;
import com.dortanor.jianghu.entity.GoodsSort;
import com.dortanor.jianghu.entity.JhShop;
import com.dortanor.jianghu.entity.ShopSort;
import com.dortanor.jianghu.entity.User;
import com.dortanor.jianghu.entity.Wifi;
import com.dortanor.jianghu.entity.WifiCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DBUtils {
    private static final String TAG = "DBUtils";
    /**
     * Type keys passed to setState; each one selects which CurrentState field is written.
     */
    private static final String VERIFY = "verify";
    private static final String USER = "user";
    private static final String SHOP = "shop";
    private static final String GOODS = "goods";

    /**
     * Borrows a database from the pool held by the activity's TA application; callers hand the
     * result to the other methods here.
     */
    public static TASQLiteDatabase getDatabase(BaseActivity activity) {
        return activity.getTAApplication().getSQLiteDatabasePool().getSQLiteDatabase();
    }

    /**
     * Drops the table first when it exists, so this always leaves an empty table and discards
     * stored rows. It returns false only when the database is null.
     */
    public static boolean createDBTable(TASQLiteDatabase mDatabase, Class table) {
        boolean result = false;
        if (mDatabase != null) {
            if (mDatabase.hasTable(table))
                mDatabase.dropTable(table);
            mDatabase.creatTable(table);
            result = true;
        }
        return result;
    }

    /**
     * The id, level and exp fields are required: a missing or non-numeric value makes the parse
     * throw NumberFormatException before anything is inserted. The other keys are copied as given,
     * null included.
     */
    public static void insertUser(TASQLiteDatabase dataBase, HashMap<String, String> user) {
        //将个人信息存入本地数据库
        User u = new User();
        u.setUserid(Integer.parseInt(user.get("id")));
        u.setLevel(Float.parseFloat(user.get("level")));
        u.setEXP(Integer.parseInt(user.get("exp")));
        u.setPhoneNum(user.get("mobphone"));
        // Boolean.parseBoolean is true only for "true" in any letter case, so null, "1" or any
        // other text stores 0.
        u.setVerifyState(Boolean.parseBoolean(user.get("idstate")) ? 1 : 0);
        u.setGender(user.get("sex"));
        // The timestamp column is filled from the "code" key.
        u.setTimeStamp(user.get("code"));
        u.setAddress(user.get("address"));
        u.setNickyName(user.get("nickname"));
        u.setFigureUrl(user.get("headportrait"));
        u.setQqId(user.get("qqid"));
        u.setTbId(user.get("tbid"));
        u.setPassword(user.get("password"));
        dataBase.insert(u);
        dataBase.query(User.class, false, "userid=" + u.getUserid(), null, null, null, null);
        Log.i(TAG, "User表添加成功");
    }

    public static void insertShops(TASQLiteDatabase dataBase, ArrayList<HashMap<String, String>> jhshop) {
        //把jhshop存入数据库
        if (jhshop.size() >= 1) {
            for (int i = 0; i < jhshop.size(); i++) {
                JhShop shop = new JhShop();
                HashMap<String, String> data = jhshop.get(i);
                String id = data.get("id");
                // Each optional field is set only when its text is not blank per
                // TAStringUtils.isBlank, so blank values keep the entity's default. Non-blank but
                // malformed numbers still throw and abort the remaining shops.
                if (!TAStringUtils.isBlank(id))
                    shop.setShopId(Integer.parseInt(id));
                String address = data.get("address");
                if (!TAStringUtils.isBlank(address))
                    shop.setAddress(address);
                String balance = data.get("balance");
                if (!TAStringUtils.isBlank(balance))
                    shop.setBalance(Double.parseDouble(balance));
                String city = data.get("city");
                if (!TAStringUtils.isBlank(city))
                    shop.setCity(Integer.parseInt(city));
                String county = data.get("county");
                if (!TAStringUtils.isBlank(county))
                    shop.setCounty(Integer.parseInt(county));
                String contact = data.get("contact");
                if (!TAStringUtils.isBlank(contact))
                    shop.setContact(contact);
                String contactTel = data.get("contacttel");
                if (!TAStringUtils.isBlank(contactTel))
                    shop.setContactTel(contactTel);
                String email = data.get("email");
                if (!TAStringUtils.isBlank(email))
                    shop.setEmail(email);
                String exp = data.get("exp");
                if (!TAStringUtils.isBlank(exp))
                    shop.setExp(Integer.parseInt(exp));
                String feedbackrate = data.get("feedbackrate");
                if (!TAStringUtils.isBlank(feedbackrate))
                    shop.setFeedbackrate(Double.parseDouble(feedbackrate));
                String fullname = data.get("fullname");
                if (!TAStringUtils.isBlank(fullname))
                    shop.setFullname(fullname);
                String industry = data.get("industry");
                if (!TAStringUtils.isBlank(industry))
                    shop.setIndustry(Integer.parseInt(industry));
                String introDuce = data.get("introduce");
                if (!TAStringUtils.isBlank(introDuce))
                    shop.setIntroduce(introDuce);
                String isauth = data.get("isauth");
                if (!TAStringUtils.isBlank(isauth))
                    shop.setIsauth(Boolean.parseBoolean(isauth) ? 1 : 0);
                // jhshopsort holds a nested JSON object as text, and its "id" becomes the sort id.
                // Bad JSON is printed, the sort id is left unset and the shop is still inserted.
                try {
                    String jhshopSort = data.get("jhshopsort");
                    if (!TAStringUtils.isBlank(jhshopSort))
                        shop.setSortid(new JSONObject(jhshopSort).getInt("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // userid is required and has no blank check: a missing value throws
                // NumberFormatException and stops the loop, and shops inserted earlier stay in the
                // table.
                shop.setUserid(Integer.parseInt(data.get("userid")));
                String level = data.get("level");
                if (!TAStringUtils.isBlank(level))
                    shop.setLevel(Integer.parseInt(level));
                String logo = data.get("logo");
                if (!TAStringUtils.isBlank(logo))
                    shop.setLogo(logo);
                String doorPic = data.get("doorpic");
                if (!TAStringUtils.isBlank(doorPic))
                    shop.setDoorpic(doorPic);
                String lpTel = data.get("lptel");
                if (!TAStringUtils.isBlank(lpTel))
                    shop.setLptel(lpTel);
                String lpIdNumber = data.get("lpidnumber");
                if (!TAStringUtils.isBlank(lpIdNumber))
                    shop.setLpidnumber(lpIdNumber);
                String pointx = data.get("pointx");
                if (!TAStringUtils.isBlank(pointx))
                    shop.setPointx(Double.parseDouble(pointx));
                String pointy = data.get("pointy");
                if (!TAStringUtils.isBlank(pointy))
                    shop.setPointy(Double.parseDouble(pointy));
                String province = data.get("province");
                if (!TAStringUtils.isBlank(province))
                    shop.setProvince(Integer.parseInt(province));
                String status = data.get("status");
                if (!TAStringUtils.isBlank(status))
                    shop.setStatus(Integer.parseInt(status));
                String tel = data.get("tel");
                if (!TAStringUtils.isBlank(tel))
                    shop.setTel(tel);
                String templateid = data.get("templateid");
                if (!TAStringUtils.isBlank(templateid))
                    shop.setTemplateid(Integer.parseInt(templateid));
                String qq = data.get("qq");
                if (!TAStringUtils.isBlank(qq))
                    shop.setQq(qq);
                String weixin = data.get("weixin");
                // weixin is set without a blank check, so null or empty text is stored as it is.
                shop.setWeixin(weixin);
                // The per-shop log appears only when insert reports success; a failed insert is
                // not retried and the loop goes on.
                if (dataBase.insert(shop))
                    Log.i("DataBase", "JhShop数据插入成功");
            }
            Log.i(TAG, "JhShop表添加成功");
        }
    }

    public static void insertShopSorts(TASQLiteDatabase dataBase, ArrayList<HashMap<String, String>> shopSort) {
        // Both id and name come straight from each map. A missing id throws NumberFormatException
        // and leaves earlier sorts inserted.
        for (HashMap<String, String> data:shopSort) {
            int id = Integer.parseInt(data.get("id"));
            String name = data.get("name");
            ShopSort sh = new ShopSort();
            sh.setId(id);
            sh.setName(name);
            dataBase.insert(sh);
        }
        Log.i(TAG, "ShopSort表添加成功");
    }

    /**
     * id and shopid are required: either one missing throws NumberFormatException before the
     * insert. The text fields are copied as given.
     */
    public static void insertWifi(TASQLiteDatabase dataBase, HashMap<String, String> wifiData) {
        Wifi shopWifi = new Wifi();
        shopWifi.setId(Integer.parseInt(wifiData.get("id")));
        // The create date is read under the key Field.Wifi.CREATE_DATE rather than a literal.
        shopWifi.setCreateDate(wifiData.get(Field.Wifi.CREATE_DATE));
        shopWifi.setShopId(Integer.parseInt(wifiData.get("shopid")));
        shopWifi.setSsid(wifiData.get("ssid"));
        shopWifi.setPassword(wifiData.get("password"));
        dataBase.insert(shopWifi);
        Log.i(TAG, "wifi表添加成功");
    }

    public static void insertGoods(TASQLiteDatabase mDB, ArrayList<HashMap<String, String>> goods) {
        // Follows the same pattern as insertShops: blank fields keep the entity default, each map
        // becomes one row and nothing is logged per row.
        for (HashMap<String, String> data : goods) {
            Goods g = new Goods();
            String id = data.get("id");
            if (!TAStringUtils.isBlank(id))
                g.setId(Integer.parseInt(id));
            String feedbackCount = data.get("feedbackcount");
            if (!TAStringUtils.isBlank(feedbackCount))
                g.setFeedBackCount(Integer.parseInt(feedbackCount));
            String feedbackGrade = data.get("feedbackgrade");
            if (!TAStringUtils.isBlank(feedbackGrade))
                g.setFeedBackGrade(Float.parseFloat(feedbackGrade));
            String feedbackRate = data.get("feedbackrate");
            if (!TAStringUtils.isBlank(feedbackRate))
                g.setFeedBackRate(Float.parseFloat(feedbackRate));
            String goodsName = data.get("goodsname");
            if (!TAStringUtils.isBlank(goodsName))
                g.setGoodsName(goodsName);
            String goodsPic1 = data.get("goodspic1");
            if (!TAStringUtils.isBlank(goodsPic1))
                g.setGoodsPic1(goodsPic1);
            String goodsPic2 = data.get("goodspic2");
            if (!TAStringUtils.isBlank(goodsPic2))
                g.setGoodsPic2(goodsPic2);
            String goodsPic3 = data.get("goodspic3");
            if (!TAStringUtils.isBlank(goodsPic3))
                g.setGoodsPic3(goodsPic3);
            String goodsPic4 = data.get("goodspic4");
            if (!TAStringUtils.isBlank(goodsPic4))
                g.setGoodsPic4(goodsPic4);
            String goodsPic5 = data.get("goodspic5");
            if (!TAStringUtils.isBlank(goodsPic5))
                g.setGoodsPic5(goodsPic5);
            String goodsPic6 = data.get("goodspic6");
            if (!TAStringUtils.isBlank(goodsPic6))
                g.setGoodsPic6(goodsPic6);
            String introDuce = data.get("introduce");
            if (!TAStringUtils.isBlank(introDuce))
                g.setIntroduce(introDuce);
            // Flags are stored as 1 for "true" in any letter case and as 0 for any other non-blank
            // text.
            String isDelivery = data.get("isdelivery");
            if (!TAStringUtils.isBlank(isDelivery))
                g.setIsDelivery(Boolean.parseBoolean(isDelivery) ? 1 : 0);
            String isOnline = data.get("isonline");
            if (!TAStringUtils.isBlank(isOnline))
                g.setIsOnline(Boolean.parseBoolean(isOnline) ? 1 : 0);
            String isOrder = data.get("isorder");
            if (!TAStringUtils.isBlank(isOrder))
                g.setIsOrder(Boolean.parseBoolean(isOrder) ? 1 : 0);
            String isRecommend = data.get("isrecommend");
            if (!TAStringUtils.isBlank(isRecommend))
                g.setIsRecommend(Boolean.parseBoolean(isRecommend) ? 1 : 0);
            String price = data.get("price");
            if (!TAStringUtils.isBlank(price))
                g.setPrice(Float.parseFloat(price));
            String qrCode = data.get("qrcode");
            if (!TAStringUtils.isBlank(qrCode))
                g.setQrCode(qrCode);
            String sellcount = data.get("sellcount");
            if (!TAStringUtils.isBlank(sellcount))
                g.setSellCount(Integer.parseInt(sellcount));
            String shopId = data.get("shopid");
            if (!TAStringUtils.isBlank(shopId))
                g.setShopId(Integer.parseInt(shopId));
            String sort = data.get("goodssort");
            // goodssort is a JSON object held as text. JSONParser.parseMap reads the keys in
            // Field.GoodsSort.toStrings(), and the "id" value becomes the sort id. Bad JSON is
            // printed and skipped. An absent or empty id makes Integer.parseInt throw
            // NumberFormatException, which this catch does not cover.
            if (!TAStringUtils.isBlank(sort)) {
                try {
                    g.setSortId(Integer.parseInt(JSONParser.parseMap(Field.GoodsSort.toStrings(), new JSONObject(sort)).get("id")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            String state = data.get("state");
            if (!TAStringUtils.isBlank(state))
                g.setState(Integer.parseInt(state));
            String store = data.get("store");
            if (!TAStringUtils.isBlank(store))
                g.setStore(Float.parseFloat(store));
            String tag = data.get("tag");
            if (!TAStringUtils.isBlank(tag))
                g.setTag(tag);
            mDB.insert(g);
        }
        Log.i(TAG, "商品表创建成功");
    }

    /**
     * The shop id comes from the caller, not from the maps, so every sort in one call belongs to
     * the same shop.
     */
    public static void insertGoodsSorts(TASQLiteDatabase mDB, ArrayList<HashMap<String, String>> goodsSort, int shopId) {
        for (HashMap<String, String> data : goodsSort) {
            GoodsSort gs = new GoodsSort();
            String id = data.get("id");
            if (!TAStringUtils.isBlank(id))
                gs.setId(Integer.parseInt(id));
            gs.setShopId(shopId);
            String name = data.get("name");
            if (!TAStringUtils.isBlank(name))
                gs.setName(name);
            mDB.insert(gs);
        }
        Log.i(TAG, "GoodsSort表添加成功");
    }

    /**
     * Every field is required: a missing point makes Double.parseDouble throw, and caches inserted
     * earlier stay in the table.
     */
    public static void insertWifiCaches(TASQLiteDatabase db, ArrayList<HashMap<String, String>> wifiCache) {
        for (HashMap<String, String> data : wifiCache) {
            WifiCache wc = new WifiCache();
            wc.setName(data.get(Field.WifiCache.Name));
            wc.setPassword(data.get(Field.WifiCache.Password));
            wc.setPointX(Double.parseDouble(data.get(Field.WifiCache.PointX)));
            wc.setPointY(Double.parseDouble(data.get(Field.WifiCache.PointY)));
            db.insert(wc);
        }
        Log.i(TAG, "wificache已经建立");
    }

    /**
     * Returns the first CurrentState row. With no row, get(0) throws IndexOutOfBoundsException, so
     * a set*State call must run first.
     */
    public static CurrentState getCurrentState(TASQLiteDatabase mDB) {
        List<CurrentState> currentStates = mDB.query(CurrentState.class, false, null, null, null, null, null);
        return currentStates.get(0);
    }

    /**
     * Stores the id text as the current shop id; the text must parse as an int.
     */
    public static boolean setShopState(TASQLiteDatabase mDB, String id) {
        return setState(mDB, SHOP, id);
    }

    public static boolean setUserState(TASQLiteDatabase mDB, String id) {
        return setState(mDB, USER, id);
    }

    /**
     * The switch picks the field by type key and parses the id text as an int, or as a boolean for
     * VERIFY. A type outside the four keys changes nothing. Example: on an empty table
     * setShopState(db, "12") inserts a row holding shop id 12. A later setUserState(db, "5") loads
     * that row, sets user id 5 and updates it, keeping shop id 12.
     */
    private static boolean setState(TASQLiteDatabase mDB, String type, String id) {
        List<CurrentState> currentStates = mDB.query(CurrentState.class, false, null, null, null, null, null);
        CurrentState currentState = new CurrentState();
        boolean result;
        // With no row yet, a fresh CurrentState is inserted that carries only the one field; the
        // rest keep their defaults.
        if (currentStates == null || currentStates.size() == 0) {
            switch (type) {
                case USER:
                    currentState.setUserId(Integer.parseInt(id));
                    break;
                case SHOP:
                    currentState.setShopId(Integer.parseInt(id));
                    break;
                case GOODS:
                    currentState.setGoodsId(Integer.parseInt(id));
                    break;
                case VERIFY:
                    currentState.setIsReceiveVerifyState(Boolean.parseBoolean(id) ? 1 : 0);
                    break;
            }
            result = mDB.insert(currentState);
        } else {
            // Only the first row returned is changed, and the update is written with the where
            // clause id=1.
            currentState = currentStates.get(0);
            switch (type) {
                case USER:
                    currentState.setUserId(Integer.parseInt(id));
                    break;
                case SHOP:
                    currentState.setShopId(Integer.parseInt(id));
                    break;
                case GOODS:
                    currentState.setGoodsId(Integer.parseInt(id));
                    break;
                case VERIFY:
                    currentState.setIsReceiveVerifyState(Boolean.parseBoolean(id) ? 1 : 0);
                    break;
            }
            result = mDB.update(currentState, "id=1");
        }
        return result;
    }

    public static boolean setGoodsState(TASQLiteDatabase mDB, String id) {
        return setState(mDB, GOODS, id);
    }

    /**
     * Needs a CurrentState row and a User row with that user id, or get(0) throws. The user's
     * verify state is written first and the CurrentState flag second. Only the second write's
     * result is returned; the user update's result is not checked.
     */
    public static boolean setIsReceiveVerifyState(TASQLiteDatabase mDB, boolean isReceive) {
        CurrentState currentState = getCurrentState(mDB);
        int userId = currentState.getUserId();
        List<User> userList = mDB.query(User.class, false, "userid="+userId, null, null, null, null);
        User user = userList.get(0);
        user.setVerifyState(isReceive?1:0);
        mDB.update(user, "userid="+userId);
        return setState(mDB, VERIFY, String.valueOf(isReceive));
    }
}
