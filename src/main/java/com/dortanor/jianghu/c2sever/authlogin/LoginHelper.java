/*
 * Shared base for the third-party login helpers. loginByOpenId asks the server whether a user with
 * the given third-party id exists. The subclasses treat failure as "not registered": they gather
 * profile data and call registerByOpenId, which copies that profile into a User and hands it to
 * the listener's register().
 */
package com.dortanor.jianghu.c2sever.authlogin;

import android.content.Context;

import com.dortanor.jianghu.c2sever.AsyncHttpHelper;
import com.dortanor.jianghu.c2sever.C2Sever;
import com.dortanor.jianghu.c2sever.Field;
import com.dortanor.jianghu.c2sever.ResultResolver;
import com.dortanor.jianghu.entity.User;
import com.dortanor.jianghu.listener.OpenIdLoginListener;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHelper {
	
	/**
	 * JSON keys read from third-party replies. openIdField is used by the QQ helper on the login
	 * reply, and the rest by registerByOpenId on profile JSON.
	 */
	public static final String openIdField="openid";
	public static final String nickyNameField="nickname";
	public static final String expiresInField="expires_in";
	public static final String provinceField="province";
	public static final String cityField="city";
	public static final String addressField="address";
	public static final String genderField="gender";
	public static final String figureField="figureurl_qq_2";
	/**
	 * Passed to AsyncHttpHelper.getInstance on every request.
	 */
	private final Context mContext;
	
	public LoginHelper(Context context){
		mContext=context;
	}
	
	/**
	 * openIdKey is the qualified server column, for example "u.qqid". The request posts that
	 * single parameter to the "user" IsExist method and returns at once. The reply is parsed
	 * against the Field.User column list and reaches the resolver later.
	 */
	protected void loginByOpenId(String openIdKey,String openId,ResultResolver resolver)
	{
		AsyncHttpHelper helper=AsyncHttpHelper.getInstance(mContext);
		String[] requestFields=Field.User.toStrings();
		helper.setUrl("user", C2Sever.Method.IsExist)
		.setParams(openIdKey, openId)
		.jsonMapParser(requestFields,  resolver).post();
	}
	
	/**
	 * object may be null, as the Taobao helper passes. In that case only the fields already set on
	 * user are registered. A JSONException skips listener.register, so the listener hears nothing.
	 */
	protected void registerByOpenId(User user,OpenIdLoginListener listener,JSONObject object)
	{
		try {
			if (object != null) {
				if (object.has(nickyNameField))
					user.setNickyName(object.getString(nickyNameField));
				if (object.has(figureField))
					user.setFigureUrl(object.getString(figureField));
				if (object.has(genderField))
					user.setGender(object.getString(genderField));

				// Builds "province city", for example "A" and "B" give "A B". Province alone gives
				// "A " with a trailing space, and if neither key is present the address is set to
				// an empty string.
				StringBuilder builder = new StringBuilder();
				if (object.has(provinceField))
					builder.append(object.getString(provinceField) + " ");
				if (object.has(cityField))
					builder.append(object.getString(cityField));
				user.setAddress(builder.toString());
			}
			listener.register(user);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}

}
