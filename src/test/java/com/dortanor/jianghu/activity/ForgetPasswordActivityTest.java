/*
 * Drives the forgot-password screen reached from login. With an SMS code fetched for a phone, a
 * matching code and two equal passwords reset that user's password. A wrong code, unequal
 * passwords or a code for another phone leave the password unchanged. withCode does the shared
 * setup, and the codes are read back from the stub server.
 */
package com.dortanor.jianghu.activity;

import static com.dortanor.jianghu.TestSupport.error;
import static com.dortanor.jianghu.activity.AccountSteps.freshPhone;
import static com.dortanor.jianghu.TestSupport.next;
import static com.dortanor.jianghu.TestSupport.text;
import static com.dortanor.jianghu.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.dortanor.jianghu.MainActivity;
import com.dortanor.jianghu.R;
import com.dortanor.jianghu.TestSupport;
import com.dortanor.jianghu.c2sever.MD5EncodeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {

    /** From the login screen to the forgot-password screen, with the SMS code for the phone fetched. */
    private static ForgetPasswordActivity withCode(String phone) throws Exception {
        // The account starts with password oldpass1, which the last check expects to still be
        // stored.
        TestSupport.addUser(phone, "oldpass1", true);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.forgetPassword(null);
        ForgetPasswordActivity forgot = next(login, ForgetPasswordActivity.class);
        type(forgot, R.id.et_row1, phone);
        forgot.findViewById(R.id.tv_fetch_verify_code).performClick();
        // Waits until the fetch button's label ends in 秒 (seconds) before the test reads the code
        // from the server.
        TestSupport.waitFor(() -> text(forgot, R.id.tv_fetch_verify_code).endsWith("秒"));
        return forgot;
    }

    @Test
    public void aForgottenPasswordIsResetAndTheNewOneLogsIn() throws Exception {
        String phone = freshPhone();
        ForgetPasswordActivity forgot = withCode(phone);
        type(forgot, R.id.et_row2, TestSupport.server().smsCode(phone));
        type(forgot, R.id.et_row3, "newpass1");
        type(forgot, R.id.et_row4, "newpass1");
        forgot.findViewById(R.id.bt_save).performClick();
        // Saving finishes the screen and opens login; signing in with the new password then
        // reaches MainActivity.
        TestSupport.waitFor(forgot::isFinishing);
        next(forgot, LoginActivity.class);

        LoginActivity login = TestSupport.signIn(phone, "newpass1");
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongCodeOrUnequalPasswordsAreRefused() throws Exception {
        String phone = freshPhone();
        ForgetPasswordActivity forgot = withCode(phone);
        type(forgot, R.id.et_row2, "000000");
        type(forgot, R.id.et_row3, "newpass1");
        type(forgot, R.id.et_row4, "newpass1");
        forgot.findViewById(R.id.bt_save).performClick();
        // This is checked with no wait: the click itself sets the field error for a wrong code,
        // "verification code incorrect".
        assertEquals("验证码不正确", error(forgot, R.id.et_row2));

        type(forgot, R.id.et_row2, TestSupport.server().smsCode(phone));
        type(forgot, R.id.et_row4, "newpass2");
        forgot.findViewById(R.id.bt_save).performClick();
        // With the right code, unequal passwords put "passwords do not match" on the confirm
        // field.
        assertEquals("密码输入不一致", error(forgot, R.id.et_row4));

        // the code fetched for one phone resets no other phone
        String other = freshPhone();
        int id = TestSupport.addUser(other, "oldpass1", true);
        type(forgot, R.id.et_row1, other);
        type(forgot, R.id.et_row4, "newpass1");
        forgot.findViewById(R.id.bt_save).performClick();
        // This refusal comes back later as a toast rather than a field error, and the other user's
        // stored hash stays that of oldpass1.
        TestSupport.waitFor(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MD5EncodeUtil.encodePassword("oldpass1"), TestSupport.server().row("user", id).get("password"));
    }
}
