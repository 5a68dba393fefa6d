/*
 * Follows the background heartbeat after sign-in. Signing in schedules one alarm whose pending
 * intent starts the push service. The test then marks the user verified on the stub server and
 * runs the service once by hand. It expects a success notification, the local user's verify state
 * set to 1, and no alarm left scheduled. HeartHelper's static instance is cleared first because it
 * outlives a single test's application.
 */
package com.dortanor.jianghu.service;

import static com.dortanor.jianghu.activity.AccountSteps.freshPhone;
import static com.dortanor.jianghu.activity.AccountSteps.localUser;
import static com.dortanor.jianghu.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.dortanor.jianghu.MainActivity;
import com.dortanor.jianghu.TestSupport;
import com.dortanor.jianghu.utils.HeartHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushMessageServiceTest {

    @Test
    public void theHeartbeatNoticesTheVerificationAndStops() throws Exception {
        // HeartHelper keeps the context it was first given; an earlier test's app must not hold it
        Field helper = HeartHelper.class.getDeclaredField("helper");
        // Reflection reaches the private static field; setting it to null means the next use
        // builds an instance bound to this test's context.
        helper.setAccessible(true);
        helper.set(null, null);
        String phone = freshPhone();
        int id = TestSupport.addUser(phone, "secret1", false);
        MainActivity main = next(TestSupport.signIn(phone, "secret1"), MainActivity.class);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(AlarmManager.class));
        // Exactly one scheduled alarm shows that sign-in set up the heartbeat once.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        // The intent saved inside the pending intent names the service, and it is reused below to
        // start the service.
        Intent start = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(PushMessageService.class.getName(), start.getComponent().getClassName());

        // the user is verified meanwhile
        StubServer server = TestSupport.server();
        // Copies the stored row as alternating keys and values, including its id, then appends
        // idstate true last. The row sent back therefore keeps the same user but reads as
        // verified.
        List<Object> keyValues = new ArrayList<>();
        server.row("user", id).forEach((key, value) -> {
            keyValues.add(key);
            keyValues.add(value);
        });
        keyValues.add("idstate");
        keyValues.add(true);
        server.insert("user", keyValues.toArray());

        // Creates the service and starts it with flags 0 and start id 1. Its server call is
        // asynchronous, hence the wait for the notification.
        Robolectric.buildService(PushMessageService.class, start).create().startCommand(0, 1);
        ShadowNotificationManager notices = shadowOf(main.getSystemService(NotificationManager.class));
        TestSupport.waitFor(() -> notices.size() == 1);
        Notification notice = notices.getAllNotifications().get(0);
        assertEquals("用户身份验证成功", notice.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, localUser(main).getVerifyState());
        // An empty alarm list shows the heartbeat cancels itself once it has seen the
        // verification.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
