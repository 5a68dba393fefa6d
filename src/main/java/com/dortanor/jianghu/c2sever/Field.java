/*
 * Holds the column and parameter names the server uses, as string constants grouped into one
 * nested class per entity. Each toStrings() builds a new array of that entity's columns in a fixed
 * order, so callers get a list they may change. LoginHelper, for example, passes
 * Field.User.toStrings() as the field list for parsing a user reply. The PRE values are short
 * prefixes such as "u.", which match keys like "u.qqid" that the login helpers send. Constants
 * that are declared but left out of toStrings() can still be used on their own as parameter names.
 */
package com.dortanor.jianghu.c2sever;

public class Field {
	public static final String POST_CODE = "postcode";
	/**
	 * The value is "code" even though the name says time stamp. User.toStrings() puts it in the
	 * user column list.
	 */
	public static final String TIME_STAMP = "code";
	public static final String VersionCode = "version";
	
	public static class ShopSort{
		public static final String ID = "id";
		public static final String NAME = "name";
		/**
		 * Returns literals rather than ID and NAME. Changing either constant therefore leaves this
		 * list as it is.
		 */
		public static String[] toStrings()
		{
			return new String[] { "id", "name" };
		}

	}
	public static class GoodsSort {
		
		public static final String ID = "id";
		public static final String SHOP_ID = "shopid";
		public static final String NAME = "name";
		/**
		 * Not part of toStrings(). It is a prefix for qualifying these names, kept apart from the
		 * column list.
		 */
		public static final String PRE = "gs.";
		/**
		 * Order is id, shopid, name. Each call builds a new array.
		 */
		public static String[] toStrings() {
			return new String[] { ID, SHOP_ID, NAME };
		}
	}

	public static class Wifi {
		public static final String ID = "id";
		public static final String SHOP_ID = "shopid";
		public static final String SSID = "ssid";
		public static final String PASSWORD = "password";
		/**
		 * Not final. toStrings() reads it at call time, so reassigning it changes the fifth entry
		 * for every later caller.
		 */
		public static String CREATE_DATE = "createtime";
		public static final String PRE = "wf.";
		/**
		 * Fills five slots in a fixed order. Adding a column means raising the array size, or the
		 * new index throws ArrayIndexOutOfBoundsException.
		 */
		public static String[] toStrings() {
			String[] fields = new String[5];
			fields[0] = ID;
			fields[1] = SHOP_ID;
			fields[2] = SSID;
			fields[3] = PASSWORD;
			fields[4] = CREATE_DATE;
			return fields;
		}
	}

	public static class Shop {
		/**
		 * Unlike the other PRE constants this one is not final, so code elsewhere can reassign it.
		 */
		public static String PRE = "sp.";
		public static final String ID = "id";
		public static final String SHOP_STATE = "status";
		public static final String USER_ID = "userid";
		public static final String SORT = "jhshopsort";
		public static final String SHORT_NAME = "shortname";
		public static final String FULL_NAME = "fullname";
		public static final String INTRODUCE = "introduce";

		public static final String LEGAL_PERSON = "legalperson";
		public static final String CONTACT = "contact";
		public static final String TEL = "tel";
		public static final String LEGAL_PERSON_TEL = "lptel";
		public static final String CONTACT_TEL = "contacttel";
		public static final String EMAIL = "email";
		/**
		 * QQ, WEIXIN and WANGWANG are not in toStrings(), so they are never among the requested
		 * shop columns.
		 */
		public static final String QQ = "qq";
		public static final String WEIXIN = "weixin";
		public static final String WANGWANG = "wangwang";
		public static final String LOGO="logo";
		public static final String INDUSTRY = "industry";
		public static final String LEGAL_PERSON_ID_NUM = "lpidnumber";
		public static final String LEVEL="level";
		public static final String EXP="exp";
		public static final String PROVINCE = "province";
		public static final String CITY = "city";
		public static final String COUNTY = "county";
		public static final String ADDRESS = "address";
		public static final String BALANCE = "balance";
		public static final String LICENSE_NO = "busLicenseno";
		public static final String LICENSE_PIC = "busLicensepic";
		public static final String AUTH_STATE = "isauth";
		public static final String CERT1 = "cert1";
		public static final String CERT2 = "cert2";
		public static final String CERT3 = "cert3";
		public static final String CERT4 = "cert4";
		public static final String CERT5 = "cert5";
		
		public static final String POINT_X = "pointx";
		public static final String POINT_Y = "pointy";
		public static final String SERVICE_RANGE = "serverrange";
		
		/**
		 * SHOP_ID and SORT_ID are also left out of toStrings(). They serve only as standalone
		 * parameter names.
		 */
		public static final String SHOP_ID = "shopid";
		public static final String SORT_ID = "sortid";
		
		public static final String TEMPLATE_ID="templateid";
		
		public static final String FEEDBACK_RATE="feedbackrate";
		
		public static final String OPEN_TIME="opentime";
		
		public static final String DOOR_PIC="doorpic";
		
		/**
		 * Returns 38 names. SHOP_STATE sits at index 33, not next to ID, so any code that reads
		 * results by position must follow this order. The array size must grow with each added
		 * entry.
		 */
		public static String[] toStrings() {
			String[] columns = new String[38];
			columns[0] = ID;
			columns[1] = USER_ID;
			columns[2] = SORT;
			columns[3] = SHORT_NAME;
			columns[4] = FULL_NAME;
			columns[5] = INTRODUCE;
			columns[6] = LEGAL_PERSON;
			columns[7] = CONTACT;
			columns[8] = TEL;
			columns[9] = LEGAL_PERSON_TEL;
			columns[10] = CONTACT_TEL;
			columns[11] = EMAIL;
			columns[12] = LOGO;
			columns[13] = INDUSTRY;
			columns[14] = LEGAL_PERSON_ID_NUM;
			columns[15] = LEVEL;
			columns[16] =EXP;
			columns[17] = PROVINCE;
			columns[18] = CITY;
			columns[19] = COUNTY;
			columns[20] = ADDRESS;
			columns[21] = BALANCE;
			columns[22] = LICENSE_NO;
			columns[23] = LICENSE_PIC;
			columns[24] = AUTH_STATE;
			columns[25] = CERT1;
			columns[26] = CERT2;
			columns[27] = CERT3;
			columns[28] = CERT4;
			columns[29] = CERT5;
			columns[30] = POINT_X;
			columns[31] = POINT_Y;
			columns[32] = SERVICE_RANGE;
			columns[33] = SHOP_STATE;
			columns[34]=TEMPLATE_ID;
			columns[35]=FEEDBACK_RATE;
			columns[36]=OPEN_TIME;
			columns[37]=DOOR_PIC;
			return columns;
		}
	}

	/**
	 * None of these are final, and toStrings() reads their current values. A reassignment anywhere
	 * changes the cached-wifi column list.
	 */
	public static class WifiCache {
		public static String Name = "ssid";
		public static String Password = "password";
		public static String PointX = "pointx";
		public static String PointY = "pointy";
		public static String[] toStrings() {
			return new String[] { Name, Password, PointX, PointY };
		}
	}

	public static class User {
		public static final String PRE = "u.";
		/**
		 * ID maps to "userid", while PARSE_ID maps to "id". Only PARSE_ID appears in toStrings().
		 */
		public static final String ID = "userid";
		public static final String PASSWORD = "password";
		public static final String TAOBAO_OPEN_ID="tbid";
		public static final String QQ_OPEN_ID = "qqid";
		public static final String PHONE = "mobphone";
		public static final String EXP = "exp";
		public static final String LEVEL = "level";
		public static final String GENDER = "sex";
		public static final String ADDRESS = "address";
		public static final String FIGURE_URL = "headportrait";
		public static final String PARSE_ID = "id";
		public static final String NICKY_NAME = "nickname";
		public static final String VERIFY_STATE = "idstate";
		public static String[] toStrings() {
			// Thirteen names, including the outer TIME_STAMP and both third-party id columns. ID
			// ("userid") is left out.
			return new String[] { PARSE_ID, PHONE, PASSWORD, EXP,LEVEL, GENDER, QQ_OPEN_ID, FIGURE_URL, VERIFY_STATE,NICKY_NAME, ADDRESS,TIME_STAMP, TAOBAO_OPEN_ID};
		}
	}

	public static class Goods {
		public static final String ID = "id";
		public static final String SHOP_ID = "shopid";
		public static final String GOODS_SORT = "goodssort";
		public static final String GOODS_NAME = "goodsname";
		public static final String GOODS_PIC1 = "goodspic1";
		public static final String GOODS_PIC2 = "goodspic2";
		public static final String GOODS_PIC3 = "goodspic3";
		public static final String GOODS_PIC4 = "goodspic4";
		public static final String GOODS_PIC5 = "goodspic5";
		public static final String GOODS_PIC6 = "goodspic6";
		public static final String INTRODUCE = "introduce";
		public static final String STATE = "state";
		public static final String PRICE = "price";
		public static final String IS_RECOMMEND = "isrecommend";
		public static final String IS_ONLINE = "isonline";
		public static final String IS_ORDER = "isorder";
		public static final String IS_DELIVERY = "isdelivery";
		public static final String STORE = "store";
		public static final String QR_CODE = "qrcode";
		public static final String TAG = "tag";
		public static final String FEEDBACK_GRADE="feedbackgrade";
		public static final String FEEDBACK_COUNT="feedbackcount";
		public static final String FEEDBACK_RATE="feedbackrate";
		/**
		 * SORT_ID is declared but not included in toStrings().
		 */
		public static final String SORT_ID = "sortid";
		public static final String SELL_COUNT="sellcount";
		/**
		 * Returns 24 names. SELL_COUNT sits at index 18, ahead of the feedback columns, and
		 * SORT_ID is omitted.
		 */
		public static String[] toStrings() {
			String[] columns = new String[24];
			columns[0] = ID;
			columns[1] = SHOP_ID;
			columns[2] = GOODS_SORT;
			columns[3] = GOODS_NAME;
			columns[4] = GOODS_PIC1;
			columns[5] = GOODS_PIC2;
			columns[6] = GOODS_PIC3;
			columns[7] = GOODS_PIC4;
			columns[8] = GOODS_PIC5;
			columns[9] = GOODS_PIC6;
			columns[10] = INTRODUCE;
			columns[11] = STATE;
			columns[12] = PRICE;
			columns[13] = IS_RECOMMEND;
			columns[14] = IS_ONLINE;
			columns[15] = IS_ORDER;
			columns[16] = IS_DELIVERY;
			columns[17] = STORE;
			columns[18]=SELL_COUNT;
			columns[19] = FEEDBACK_GRADE;
			columns[20] = FEEDBACK_COUNT;
			columns[21] = FEEDBACK_RATE;
			columns[22] = QR_CODE;
			columns[23] = TAG;
			return columns;
		}
	}
}
