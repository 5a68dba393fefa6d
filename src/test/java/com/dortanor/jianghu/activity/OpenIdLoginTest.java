/*
 * Tests logins through stub QQ and Taobao logins, whose answers come from stub.qq.* and
 * stub.taobao.* system properties. A QQ id already on the server signs in straight to
 * MainActivity. An unknown id opens ModifyProfileActivity prefilled from the login, and there a
 * phone, an SMS code and two equal passwords register the user. Properties are set per test and
 * cleared after each, and userWith finds the stored row afterwards.
 */
package com.dortanor.jianghu.activity;

import static com.dortanor.jianghu.TestSupport.error;
import static com.dortanor.jianghu.activity.AccountSteps.freshPhone;
import static com.dortanor.jianghu.activity.AccountSteps.localUser;
import static com.dortanor.jianghu.TestSupport.next;
import static com.dortanor.jianghu.TestSupport.text;
import static com.dortanor.jianghu.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dortanor.jianghu.MainActivity;
import com.dortanor.jianghu.R;
import com.dortanor.jianghu.TestSupport;
import com.dortanor.jianghu.c2sever.MD5EncodeUtil;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OpenIdLoginTest {

    @After
    public void signOutOfTheStandIns() {
        for (String key : new String[]{"stub.qq.openid", "stub.qq.nickname", "stub.qq.gender", "stub.qq.province",
                "stub.qq.city", "stub.taobao.id", "stub.taobao.nick"})
            System.clearProperty(key);
    }

    /**
     * Scans every user row and returns the first whose column equals value, or null if none does;
     * value must be non-null.
     */
    private static Map<String, Object> userWith(String key, String value) throws Exception {
        for (Map<String, Object> row : TestSupport.server().rows("user"))
            if (value.equals(row.get(key)))
                return row;
        return null;
    }

    /** Saves the form once the server's code has reached it: till then the code typed is refused. */
    private static void saveWithCode(ModifyProfileActivity profile) throws Exception {
        TextView code = (TextView) profile.findViewById(R.id.et_row2);
        // Each pass clears the code field's error and saves again. The loop ends on the first save
        // that leaves that field without an error, even if another field is refused, and the
        // unequal-password check relies on that.
        TestSupport.waitFor(() -> {
            code.setError(null);
            profile.saveProfile(null);
            return code.getError() == null;
        });
    }

    @Test
    public void aKnownQqAccountLogsInFromTheGuide() throws Exception {
        // freshPhone's random digits vary the open id; the stub QQ login returns it, and it
        // matches the inserted row's qqid.
        String openId = "qq-" + freshPhone();
        int id = TestSupport.server().insert("user", "mobphone", freshPhone(), "qqid", openId);
        System.setProperty("stub.qq.openid", openId);
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        ((ViewPager) welcome.findViewById(R.id.vp_welcome_guide_img)).setCurrentItem(4);
        welcome.findViewById(R.id.ll_qq_login).performClick();
        // The start is asynchronous, and peek leaves the intent for next to consume.
        TestSupport.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        MainActivity main = next(welcome, MainActivity.class);
        assertEquals(id, localUser(main).getUserid());
        // A known account goes straight to MainActivity, with its id in both the local row and the
        // user preferences.
        assertEquals(String.valueOf(id), main.getSharedPreferences("user", 0).getString("userid", null));
    }

    @Test
    public void aNewTaobaoAccountRegistersThroughTheProfileForm() throws Exception {
        String tbId = "tb-" + freshPhone(), phone = freshPhone();
        System.setProperty("stub.taobao.id", tbId);
        System.setProperty("stub.taobao.nick", "淘淘");
        StubServer server = TestSupport.server();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // An unknown Taobao id finishes the login screen and opens the profile form with the
        // Taobao nick as the nickname.
        login.loginBy(login.findViewById(R.id.iv_taobao));
        TestSupport.waitFor(login::isFinishing);
        ModifyProfileActivity profile = next(login, ModifyProfileActivity.class);
        assertEquals("淘淘", text(profile, R.id.tv_nicky_name));

        type(profile, R.id.et_row1, phone);
        profile.findViewById(R.id.tv_fetch_verify_code).performClick();
        // Waits until the server has issued a code for this phone before typing it.
        TestSupport.waitFor(() -> server.smsCode(phone) != null);
        type(profile, R.id.et_row2, server.smsCode(phone));
        type(profile, R.id.tv_address, "上海");
        ((RadioGroup) profile.findViewById(R.id.rg_gender)).check(R.id.rb_male);
        type(profile, R.id.et_row3, "secret1");
        type(profile, R.id.et_row4, "secret1");
        saveWithCode(profile);
        TestSupport.waitFor(profile::isFinishing);

        // The new row is found by tbid and carries the form's values, with the password stored
        // hashed.
        Map<String, Object> row = userWith("tbid", tbId);
        assertEquals(phone, row.get("mobphone"));
        assertEquals("淘淘", row.get("nickname"));
        assertEquals("男", row.get("sex"));
        assertEquals("上海", row.get("address"));
        assertEquals(MD5EncodeUtil.encodePassword("secret1"), row.get("password"));
        MainActivity main = next(profile, MainActivity.class);
        // The local user row belongs to the newly created server user.
        assertEquals(row.get("id"), localUser(main).getUserid());
    }

    @Test
    public void theProfileFormRefusesAWrongCodeAndUnequalPasswords() throws Exception {
        String phone = freshPhone();
        System.setProperty("stub.qq.openid", "qq-" + phone);
        System.setProperty("stub.qq.nickname", "小鱼");
        System.setProperty("stub.qq.gender", "女");
        System.setProperty("stub.qq.province", "浙江");
        System.setProperty("stub.qq.city", "杭州");
        TestSupport.server();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.loginBy(login.findViewById(R.id.iv_qq));
        TestSupport.waitFor(login::isFinishing);
        ModifyProfileActivity profile = next(login, ModifyProfileActivity.class);
        assertEquals("小鱼", text(profile, R.id.tv_nicky_name));
        assertEquals("浙江 杭州", text(profile, R.id.tv_address));
        // The QQ gender 女 checks the female button, and province and city are joined with a space
        // in the address.
        assertEquals(R.id.rb_female, ((RadioGroup) profile.findViewById(R.id.rg_gender)).getCheckedRadioButtonId());

        type(profile, R.id.et_row1, phone);
        type(profile, R.id.et_row2, "000000");
        type(profile, R.id.et_row3, "secret1");
        type(profile, R.id.et_row4, "secret1");
        // no code fetched: the code typed is refused
        profile.saveProfile(null);
        assertEquals(profile.getString(R.string.error_incorrect_verify_code), error(profile, R.id.et_row2));

        StubServer server = TestSupport.server();
        profile.findViewById(R.id.tv_fetch_verify_code).performClick();
        TestSupport.waitFor(() -> server.smsCode(phone) != null);
        type(profile, R.id.et_row2, server.smsCode(phone));
        type(profile, R.id.et_row4, "secret2");
        // saveWithCode stops once the code is accepted, which leaves the unequal passwords' error
        // to check.
        saveWithCode(profile);
        assertEquals(profile.getString(R.string.error_inconsistent), error(profile, R.id.et_row4));

        // once the server's code has arrived, a wrong one is refused too
        type(profile, R.id.et_row2, "000000");
        // The passwords are made equal and the stale error is cleared, so the only fault left is
        // the code.
        type(profile, R.id.et_row4, "secret1");
        ((TextView) profile.findViewById(R.id.et_row2)).setError(null);
        profile.saveProfile(null);
        assertEquals(profile.getString(R.string.error_incorrect_verify_code), error(profile, R.id.et_row2));
    }
}
