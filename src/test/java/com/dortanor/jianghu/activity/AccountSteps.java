package com.dortanor.jianghu.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dortanor.jianghu.BaseActivity;
import com.dortanor.jianghu.TestSupport;
import com.dortanor.jianghu.c2sever.MD5EncodeUtil;
import com.dortanor.jianghu.entity.User;
import com.dortanor.jianghu.utils.DBUtils;

import java.util.Random;

import org.robolectric.Robolectric;

/** Steps shared by the account job tests. */
public final class AccountSteps {
    private static final Random RANDOM = new Random();

    private AccountSteps() {
    }

    /** A mobile number no other test uses. */
    public static String freshPhone() {
        return String.format("136%08d", RANDOM.nextInt(100000000));
    }

    /** A user on the server with a profile; returns its id. */
    public static int addProfile(String phone, String password, boolean verified) throws Exception {
        return TestSupport.server().insert("user", "mobphone", phone, "password",
                MD5EncodeUtil.encodePassword(password), "idstate", verified, "nickname", "阿明", "sex", "男",
                "address", "浙江 杭州", "level", 3);
    }

    /** Starts the screen the given one asked for, with its intent, and checks which screen it is. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static String error(Activity screen, int id) {
        CharSequence error = ((TextView) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** The signed-in user's local row. */
    public static User localUser(BaseActivity screen) {
        return DBUtils.getDatabase(screen).query(User.class, false,
                "userid=" + DBUtils.getCurrentState(DBUtils.getDatabase(screen)).getUserId(), null, null, null, null)
                .get(0);
    }
}
