/*
 * Covers the identity-check screen against the stub server. One path reaches it from the shop
 * list's notice for an unverified user and sends a complete form. The other walks the form's
 * checks in order (empty name, bad ID number, missing front picture, missing back picture), then a
 * server refusal, then a screen closed during the upload. Pictures come from a fake camera round
 * trip that writes a real PNG to the file the screen asked for, so the screen decodes real bytes.
 * The user's server row is the final evidence of what was sent.
 */
package com.dortanor.jianghu.activity.user;

import static com.dortanor.jianghu.activity.AccountSteps.freshPhone;
import static com.dortanor.jianghu.TestSupport.next;
import static com.dortanor.jianghu.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.dortanor.jianghu.MainActivity;
import com.dortanor.jianghu.R;
import com.dortanor.jianghu.TestSupport;
import com.dortanor.jianghu.shop.activity.ShopListActivity;

import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UserVerifyActivityTest {

    /** Takes a picture with the camera through the screen's picture dialog. */
    private static void photograph(UserVerifyActivity verify, int button) throws Exception {
        // Opens the picture dialog for this slot. The left button of the latest dialog is the
        // camera choice, which the next assertion confirms through the started intent's action.
        verify.findViewById(button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left_button).performClick();
        Intent camera = shadowOf(verify).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // EXTRA_OUTPUT carries the file the screen wants the photo written to. Its path is opened
        // directly, so the uri is expected to point at a local file.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            // Writes a blank 400 by 250 bitmap into that file as a PNG at quality 100, playing the
            // camera's part.
            Bitmap.createBitmap(400, 250, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers RESULT_OK with no data intent, so the screen has to read the picture from the
        // output file it chose, not from the result.
        shadowOf(verify).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** In the start's graphics mode, where the pictures are decoded for real. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anUnverifiedUserSendsTheIdCardFromTheShopList() throws Exception {
        String phone = freshPhone();
        int id = TestSupport.addUser(phone, "secret1", false);
        MainActivity main = next(TestSupport.signIn(phone, "secret1"), MainActivity.class);
        main.findViewById(R.id.rl_open_shop).performClick();
        ShopListActivity shops = next(main, ShopListActivity.class);
        // The notice shows up only after an asynchronous check of the user's state, so the test
        // polls for it.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("身份验证", shadowOf(notice).getTitle().toString());
        // The positive button leads to the shop list finishing, which is awaited before the verify
        // screen is taken.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(shops::isFinishing);
        UserVerifyActivity verify = next(shops, UserVerifyActivity.class);

        type(verify, R.id.edt_user_name, "张三");
        type(verify, R.id.edt_user_id_cart_number, "11010519491231002X");
        photograph(verify, R.id.btn_choose_id_card_front);
        photograph(verify, R.id.btn_choose_id_card_back);
        verify.findViewById(R.id.btn_verify_commit).performClick();
        // Waits for the progress view to appear before reading the server row. The row assertions
        // rely on the upload having landed by then.
        TestSupport.waitFor(() -> verify.findViewById(R.id.ll_progress_bar).getVisibility() == View.VISIBLE);

        // idstate true shows the server marked the user verified, and both picture columns must be
        // filled.
        Map<String, Object> row = TestSupport.server().row("user", id);
        assertEquals(true, row.get("idstate"));
        assertEquals("张三", row.get("fullname"));
        assertEquals("11010519491231002X", row.get("idnumber"));
        assertNotNull(row.get("idpic1"));
        assertNotNull(row.get("idpic2"));
    }

    @Test
    public void aBadFormStopsTheUploadARefusedOneStaysAndClosingEndsTheDialog() throws Exception {
        String phone = freshPhone();
        int id = TestSupport.addUser(phone, "secret1", false);
        Activity from = TestSupport.signIn(phone, "secret1");
        ActivityController<UserVerifyActivity> screen = Robolectric.buildActivity(UserVerifyActivity.class,
                new Intent(from, UserVerifyActivity.class)).setup();
        UserVerifyActivity verify = screen.get();
        View commit = verify.findViewById(R.id.btn_verify_commit);
        // With an empty name, the error appears as the field's hint rather than as a toast.
        commit.performClick();
        assertEquals("名字不能为空", ((TextView) verify.findViewById(R.id.edt_user_name)).getHint().toString());

        type(verify, R.id.edt_user_name, "张三");
        // This number differs from the one typed next only in its last character. The screen
        // rejects it with a toast before any upload.
        type(verify, R.id.edt_user_id_cart_number, "110105194912310021");
        commit.performClick();
        assertEquals("无效的身份证号", ShadowToast.getTextOfLatestToast());

        type(verify, R.id.edt_user_id_cart_number, "11010519491231002X");
        commit.performClick();
        // Pictures are checked after the text fields, front before back, each with its own toast.
        assertEquals("请选择身份证的正面图片！！", ShadowToast.getTextOfLatestToast());
        photograph(verify, R.id.btn_choose_id_card_front);
        commit.performClick();
        assertEquals("请选择身份证的反面图片！！", ShadowToast.getTextOfLatestToast());

        // a name of blanks passes here but the server refuses it: the form stays for another try
        photograph(verify, R.id.btn_choose_id_card_back);
        type(verify, R.id.edt_user_name, " ");
        commit.performClick();
        // The failure arrives asynchronously, so the toast is polled. The form must still be
        // visible afterwards, ready for another try.
        TestSupport.waitFor(() -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
        View form = verify.findViewById(R.id.ll_user_verify_content);
        assertEquals(View.VISIBLE, form.getVisibility());

        // closing the screen while uploading closes the upload's dialog, and the reply leaves the closed screen alone
        type(verify, R.id.edt_user_name, "张三");
        commit.performClick();
        // Takes the upload's progress dialog right after the tap, before the screen is torn down.
        Dialog uploading = ShadowDialog.getLatestDialog();
        // Drives the lifecycle through pause, stop and destroy in that order, as a real close
        // would, and expects the destroy to dismiss the dialog.
        screen.pause().stop().destroy();
        assertFalse(uploading.isShowing());
        StubServer server = TestSupport.server();
        // The upload still completes on the server. Waiting for idstate ensures the reply is back
        // before checking that it left the destroyed screen's form unchanged.
        TestSupport.waitFor(() -> Boolean.TRUE.equals(server.row("user", id).get("idstate")));
        assertEquals(View.VISIBLE, form.getVisibility());
    }
}
