/*
 * Checks with the server, on each start of this service, whether the current user's identity has
 * been verified. onStartCommand reads the current user id from the stored state and loads that
 * user's row. Only while the row's verify state is 0 does it post a heart request. When the JSON
 * reply carries idstate true, it posts a notification, stores verify state 1 and calls HeartHelper
 * to cancel the heart push. The database handle is kept in a field across starts and is also used
 * from the asynchronous callback.
 */
package com.dortanor.jianghu.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ta.TAApplication;
import com.ta.util.db.TASQLiteDatabase;
import com.dortanor.jianghu.R;
import com.dortanor.jianghu.activity.UserSettingsActivity;
import com.dortanor.jianghu.c2sever.AsyncHttpHelper;
import com.dortanor.jianghu.c2sever.C2Sever;
import com.dortanor.jianghu.c2sever.ResultResolver;
import com.dortanor.jianghu.entity.CurrentState;
import com.dortanor.jianghu.entity.User;
import com.dortanor.jianghu.utils.DBUtils;
import com.dortanor.jianghu.utils.HeartHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageService extends Service {

	private TASQLiteDatabase mDB;
	private Context context;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so this service only does its work through start requests.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		context = getBaseContext();
		TAApplication taApplication = (TAApplication) getApplication();
		// One database from the pool serves every start of this service.
		if (mDB == null) {
			mDB = taApplication.getSQLiteDatabasePool().getSQLiteDatabase();
		}
		CurrentState currentState = DBUtils.getCurrentState(mDB);
		final int userId = currentState.getUserId();
		List<User> list = mDB.query(User.class, false, "userid="+userId, null, null, null, null);
		// This takes the first row for the stored user id, so an empty result throws
		// IndexOutOfBoundsException before any request is sent.
		final User user = list.get(0);
		Log.i("heart", "心跳一次");
		// A user whose verify state is not 0 sends no request, so later starts only read the
		// database.
		if (user.getVerifyState() == 0) {
			AsyncHttpHelper.getMultiInstance(context).setUrl("user", C2Sever.Method.Heart).setParams(null).jsonParserString(new ResultResolver() {
				
				@Override
				public void success(Object data, int requestCode) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(data.toString());
						boolean idState = jsonObject.getBoolean("idstate");
						if (idState) {
							sendNotification(PushMessageService.this.context, "用户身份验证成功");
							user.setVerifyState(1);
							// The update uses the same userid filter as the query, so only this
							// user's row receives state 1.
							mDB.update(user, "userid="+userId);
							HeartHelper.getInstance(PushMessageService.this.context).cancleHeartMessagePush();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void failure(int requestCode) {
					
				}
			}).post();
		}
		// The default start mode from Service is returned unchanged.
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * The notification opens UserSettingsActivity when tapped. It is posted under the fixed id 1,
	 * so a later call replaces it rather than adding a second one.
	 */
	private void sendNotification(Context context, String message) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.mipmap.logo;
		CharSequence tickerText = "用户身份验证成功";
		long when = System.currentTimeMillis();
		CharSequence contentTitle = "江湖";
		Intent notificationIntent = new Intent(context, UserSettingsActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		Notification notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(tickerText).setWhen(when)
				.setContentTitle(contentTitle).setContentText(message).setContentIntent(contentIntent).build();
		nm.notify(1, notification);
	}

}
