/*
 * Uses AlarmManager to start PushMessageService over and over as a heartbeat, through one
 * process-wide instance. Start sets the alarm, cancel removes it, and reset restarts it at a
 * 600-second interval.
 */
package com.dortanor.jianghu.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dortanor.jianghu.service.PushMessageService;

public class HeartHelper {
    private AlarmManager am;
    private PendingIntent pi;
    private final Context mContext;
    private static HeartHelper helper = null;

    private HeartHelper(Context context) {
        this.mContext = context;
    }

    /**
     * The first caller's context is kept; contexts passed on later calls are ignored.
     */
    public static HeartHelper getInstance(Context context) {
        if (helper == null)
            helper = new HeartHelper(context);
        return helper;
    }

    public void startHeartMessagePush(int intervalSeconds) {
        am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        pi = PendingIntent.getService(mContext, 0,
                new Intent(mContext, PushMessageService.class), 1);
        // The first trigger is now. intervalSeconds * 1000 is computed as an int, so values above
        // 2147483 overflow. The system may shift deliveries to batch them.
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis(), intervalSeconds * 1000, pi);
    }

    /**
     * Does nothing until start has run once, because am is only set there.
     */
    public void cancleHeartMessagePush() {
        if (am != null) {
            am.cancel(pi);
        }
    }

    public void resetHeartMessagePush() {
        cancleHeartMessagePush();
        startHeartMessagePush(600);
    }
}
