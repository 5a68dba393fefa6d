/*
 * On each broadcast it reads the stored state to see whether identity verification has already
 * been reported. If it has not, it posts a heartbeat request to the user controller. When the
 * returned data has idstate set to true, it shows a notification and records the result, so later
 * broadcasts skip the request. Only that stored flag stops the request from being sent again.
 */
package com.dortanor.jianghu.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ta.util.db.TASQLiteDatabase;
import com.dortanor.jianghu.BaseActivity;
import com.dortanor.jianghu.R;
import com.dortanor.jianghu.activity.UserSettingsActivity;
import com.dortanor.jianghu.c2sever.AsyncHttpHelper;
import com.dortanor.jianghu.c2sever.C2Sever;
import com.dortanor.jianghu.c2sever.ResultResolver;
import com.dortanor.jianghu.entity.CurrentState;
import com.dortanor.jianghu.utils.DBUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageBroadcast extends BroadcastReceiver {

    private static final String tag = "Notification Receiver";

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The receiving context is cast to BaseActivity to open the database, so this only works
        // when it is delivered with an activity context.
        final TASQLiteDatabase mDB= DBUtils.getDatabase((BaseActivity) context);
        CurrentState state=DBUtils.getCurrentState(mDB);
        // A stored value of 1 means verification was already received; any other value triggers
        // the check.
        boolean isReceive=state.getIsReceiveVerifyState()==1;
        if (!isReceive) {
            // setParams(null) sends only the userid and postcode added from saved preferences, and
            // jsonParserString hands back the response's data field as a string.
            AsyncHttpHelper.getMultiInstance(context).setUrl(C2Sever.Controller.User, C2Sever.Method.Heart).setParams(null).jsonParserString(new ResultResolver() {
                @Override
                public void success(Object data, int status) {
                    try {
                        // The data string must itself be a JSON object with a boolean idstate. A
                        // parse failure is only printed, so nothing is recorded and the next
                        // broadcast asks again.
                        JSONObject jsonData = new JSONObject(data.toString());
                        boolean verifyState = jsonData.getBoolean("idstate");
                        if (verifyState) {
                            sendNotification(context, "用户身份验证成功");
                            // The flag is saved only after a true idstate. A false result or a
                            // failed request leaves it unset, so the check repeats.
                            DBUtils.setIsReceiveVerifyState(mDB, true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void failure(int status) {

                }
            }).post();
        }
    }

    private void sendNotification(Context context, String content) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int icon = R.mipmap.logo;
        CharSequence tickerText = "Hello";
        long when = System.currentTimeMillis();
        Intent notificationIntent = new Intent(context, UserSettingsActivity.class);
        // Request code 0 with no flags; tapping the notification opens UserSettingsActivity.
        PendingIntent pi = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        Notification notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(tickerText).setWhen(when)
                .setContentTitle("江湖").setContentText(content).setContentIntent(pi).build();
        // Uses the fixed id 1, so a later call replaces the earlier notification instead of adding
        // another.
        nm.notify(1, notification);
    }
}
