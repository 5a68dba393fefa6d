/*
 * Robolectric tests of the account screens. Each test adds a profile with AccountSteps, signs in
 * through TestSupport and opens the settings screen from the map screen's menu. It then checks
 * what is shown, what the test server stores and what the app keeps locally. Password and phone
 * changes go through two-step screens whose second part appears only after the current password is
 * accepted.
 */
package com.dortanor.jianghu.activity;

import static com.dortanor.jianghu.activity.AccountSteps.addProfile;
import static com.dortanor.jianghu.TestSupport.error;
import static com.dortanor.jianghu.activity.AccountSteps.freshPhone;
import static com.dortanor.jianghu.activity.AccountSteps.localUser;
import static com.dortanor.jianghu.TestSupport.next;
import static com.dortanor.jianghu.TestSupport.text;
import static com.dortanor.jianghu.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import com.dortanor.jianghu.MainActivity;
import com.dortanor.jianghu.R;
import com.dortanor.jianghu.TestSupport;
import com.dortanor.jianghu.c2sever.MD5EncodeUtil;
import com.dortanor.jianghu.entity.User;
import com.dortanor.jianghu.utils.UserSharedPreference;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    /** Logs in and opens the settings screen from the map screen's menu. */
    private static UserSettingsActivity settings(String phone) throws Exception {
        // The password is fixed, so profiles used here must be added with "secret1".
        MainActivity main = next(TestSupport.signIn(phone, "secret1"), MainActivity.class);
        main.findViewById(R.id.rl_user_setting).performClick();
        return next(main, UserSettingsActivity.class);
    }

    /** Opens the phone change from the settings and passes its first step with the password. */
    private static ModifyPhoneActivity phoneStep(UserSettingsActivity settings, String password) {
        settings.findViewById(R.id.tv_modify_phone).performClick();
        ModifyPhoneActivity modify = next(settings, ModifyPhoneActivity.class);
        type(modify, R.id.et_row1, password);
        modify.findViewById(R.id.bt_save).performClick();
        // Checked without waiting, so the first step's password check must finish inside the
        // click.
        assertEquals(View.VISIBLE, modify.findViewById(R.id.row2).getVisibility());
        return modify;
    }

    @Test
    public void theProfileIsShownEditedAndSaved() throws Exception {
        String phone = freshPhone();
        int id = addProfile(phone, "secret1", true);
        UserSettingsActivity settings = settings(phone);
        assertEquals("阿明", text(settings, R.id.et_nicky_name));
        assertEquals("男", text(settings, R.id.et_gender));
        assertEquals("浙江 杭州", text(settings, R.id.et_region));
        assertEquals(phone, text(settings, R.id.tv_phone_num));
        assertNotNull(((ImageView) settings.findViewById(R.id.iv_verify)).getDrawable());
        // The fields stay read-only until the edit button is pressed.
        assertFalse(settings.findViewById(R.id.et_nicky_name).isEnabled());

        View edit = settings.findViewById(R.id.ll_right_button);
        // The same button switches into edit mode and, when pressed again, saves and locks the
        // fields.
        edit.performClick();
        assertTrue(settings.findViewById(R.id.et_nicky_name).isEnabled());
        type(settings, R.id.et_nicky_name, "阿亮");
        type(settings, R.id.et_gender, "女");
        type(settings, R.id.et_region, "江苏 南京");
        edit.performClick();
        assertFalse(settings.findViewById(R.id.et_nicky_name).isEnabled());
        // Waits for the locally kept user to change, and only then reads the server row.
        TestSupport.waitFor(() -> "阿亮".equals(localUser(settings).getNickyName()));

        // The row is looked up by the id that addProfile returned.
        Map<String, Object> row = TestSupport.server().row("user", id);
        assertEquals("阿亮", row.get("nickname"));
        assertEquals("女", row.get("sex"));
        assertEquals("江苏 南京", row.get("address"));
        User user = localUser(settings);
        assertEquals("女", user.getGender());
        assertEquals("江苏 南京", user.getAddress());
    }

    @Test
    public void anUnverifiedUserHasNoVerifiedMarkAndABlankFieldIsNotSaved() throws Exception {
        String phone = freshPhone();
        addProfile(phone, "secret1", false);
        UserSettingsActivity settings = settings(phone);
        // An unverified user gets no drawable on the verified mark.
        assertNull(((ImageView) settings.findViewById(R.id.iv_verify)).getDrawable());
        View edit = settings.findViewById(R.id.ll_right_button);
        edit.performClick();
        // A single space is rejected with the required-field error, so blank input is caught after
        // trimming.
        type(settings, R.id.et_nicky_name, " ");
        edit.performClick();
        assertEquals(settings.getString(R.string.error_field_required), error(settings, R.id.et_nicky_name));
    }

    @Test
    public void thePasswordIsChangedFromTheSettings() throws Exception {
        String phone = freshPhone();
        int id = addProfile(phone, "secret1", true);
        UserSettingsActivity settings = settings(phone);
        settings.findViewById(R.id.tv_modify_password).performClick();
        ModifyPasswordActivity modify = next(settings, ModifyPasswordActivity.class);
        type(modify, R.id.et_row1, "secret1");
        // The old password must be accepted before section2, which holds the new-password fields,
        // is shown.
        modify.findViewById(R.id.bt_save).performClick();
        assertEquals(View.VISIBLE, modify.findViewById(R.id.section2).getVisibility());
        type(modify, R.id.et_row3, "newpass1");
        type(modify, R.id.et_row4, "newpass1");
        modify.findViewById(R.id.bt_save).performClick();
        TestSupport.waitFor(modify::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // The server keeps the new password in the same hashed form that addUser uses.
        assertEquals(MD5EncodeUtil.encodePassword("newpass1"), TestSupport.server().row("user", id).get("password"));

        // the phone change's first step takes the new password
        phoneStep(settings, "newpass1");
    }

    @Test
    public void aWrongOldPasswordOrUnequalNewOnesAreRefused() throws Exception {
        String phone = freshPhone();
        addProfile(phone, "secret1", true);
        UserSettingsActivity settings = settings(phone);
        settings.findViewById(R.id.tv_modify_password).performClick();
        ModifyPasswordActivity modify = next(settings, ModifyPasswordActivity.class);
        type(modify, R.id.et_row1, "secret9");
        modify.findViewById(R.id.bt_save).performClick();
        assertEquals("密码错误", error(modify, R.id.et_row1));
        assertEquals(View.GONE, modify.findViewById(R.id.section2).getVisibility());

        type(modify, R.id.et_row1, "secret1");
        // After the right password opens section2, the same button checks that both new entries
        // match.
        modify.findViewById(R.id.bt_save).performClick();
        type(modify, R.id.et_row3, "newpass1");
        type(modify, R.id.et_row4, "newpass2");
        modify.findViewById(R.id.bt_save).performClick();
        assertEquals("密码输入不一致", error(modify, R.id.et_row4));
    }

    @Test
    public void thePhoneIsChangedWithTheNewPhonesCode() throws Exception {
        String phone = freshPhone(), newPhone = freshPhone();
        int id = addProfile(phone, "secret1", true);
        StubServer server = TestSupport.server();
        UserSettingsActivity settings = settings(phone);
        ModifyPhoneActivity modify = phoneStep(settings, "secret1");

        // After the first step, et_row1 takes the new phone number and et_row2 takes the code.
        type(modify, R.id.et_row1, newPhone);
        modify.findViewById(R.id.tv_fetch_verify_code).performClick();
        // Waits until the fetch button's text ends in 秒, then reads the code the server issued for
        // the new phone.
        TestSupport.waitFor(() -> text(modify, R.id.tv_fetch_verify_code).endsWith("秒"));
        type(modify, R.id.et_row2, server.smsCode(newPhone));
        modify.findViewById(R.id.bt_save).performClick();
        TestSupport.waitFor(modify::isFinishing);
        assertEquals("手机号修改成功", ShadowToast.getTextOfLatestToast());
        // The new phone must reach the server row, the "mobphone" preference and the locally kept
        // user.
        assertEquals(newPhone, server.row("user", id).get("mobphone"));
        assertEquals(newPhone, UserSharedPreference.getParams("mobphone", modify));
        assertEquals(newPhone, localUser(settings).getPhoneNum());
    }
}
