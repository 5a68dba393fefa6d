/*
 * Tests the login screen. Phone login stores the user in a local row and in the user preferences,
 * and login mistakes keep the screen open. At start-up the screen offers a newer version from the
 * stub server and downloads its file, or reports missing storage. Each version test sets the
 * latest version on the server and resets it in a finally block.
 */
package com.dortanor.jianghu.activity;

import static com.dortanor.jianghu.TestSupport.error;
import static com.dortanor.jianghu.activity.AccountSteps.freshPhone;
import static com.dortanor.jianghu.activity.AccountSteps.localUser;
import static com.dortanor.jianghu.TestSupport.next;
import static com.dortanor.jianghu.TestSupport.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;

import com.dortanor.jianghu.MainActivity;
import com.dortanor.jianghu.R;
import com.dortanor.jianghu.TestSupport;
import com.dortanor.jianghu.entity.User;
import com.dortanor.jianghu.utils.config.AppConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void phoneLoginStoresTheUserAndTheMapShowsItsOwnProgressDialog() throws Exception {
        String phone = freshPhone();
        // The user is added as verified, which the local row shows as verify state 1; the server
        // row is read to compare its code with the stored preference.
        int id = TestSupport.addUser(phone, "secret1", true);
        Map<String, Object> row = TestSupport.server().row("user", id);
        LoginActivity login = TestSupport.signIn(phone, "secret1");

        User user = localUser(login);
        assertEquals(id, user.getUserid());
        assertEquals(phone, user.getPhoneNum());
        assertEquals(1, user.getVerifyState());
        // Mode 0 is MODE_PRIVATE, and the user id is kept as a string.
        SharedPreferences prefs = login.getSharedPreferences("user", 0);
        assertEquals(String.valueOf(id), prefs.getString("userid", null));
        assertEquals(row.get("code"), prefs.getString("code", null));
        assertEquals(phone, prefs.getString("mobphone", null));

        // The permission is granted before MainActivity is created, ahead of the simulated GPS fix
        // below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = next(login, MainActivity.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.25);
        here.setLongitude(120.17);
        shadowOf(main.getApplicationContext().getSystemService(LocationManager.class)).simulateLocation(here);
        // Idling the main looper delivers the location and runs what it triggers before the dialog
        // is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // the first shop query's dialog belongs to the map screen, not to the finished login screen
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog);
        assertSame(main, ((ContextWrapper) dialog.getContext()).getBaseContext());
    }

    @Test
    public void loginMistakesStayOnTheScreen() throws Exception {
        String phone = freshPhone();
        TestSupport.addUser(phone, "secret1", true);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // The phone has five digits and the password was never typed, so attemptLogin(null) sets
        // both field errors at once, with no wait.
        type(login, R.id.phone, "12345");
        login.attemptLogin(null);
        assertEquals(login.getString(R.string.error_invalid_password), error(login, R.id.password));
        assertEquals(login.getString(R.string.error_invalid_phone), error(login, R.id.phone));

        type(login, R.id.phone, phone);
        type(login, R.id.password, "wrong12");
        login.attemptLogin(null);
        // Well-formed input passes the field checks. The refusal, "phone number or password
        // wrong", comes later as a toast, and no screen is started.
        assertNull(error(login, R.id.password));
        TestSupport.waitFor(() -> ShadowToast.showedToast("手机号或密码错误"));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aNewerVersionIsOfferedAndItsFileDownloaded() throws Exception {
        StubServer server = TestSupport.server();
        byte[] apk = "new version".getBytes("UTF-8");
        // putFile returns the URL the file is served from, and its last path segment names the
        // saved file.
        String url = server.putFile("jianghu-2.apk", apk);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Version 2 on the server makes the login screen offer an update, titled 版本更新 (version
        // update).
        server.setLatestVersion(2, url);
        AlertDialog offer;
        try {
            Robolectric.setupActivity(LoginActivity.class);
            TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            offer = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("版本更新", shadowOf(offer).getTitle().toString());
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } finally {
            // The version is reset in finally so that screens built afterwards against the same
            // server get no offer, even when an assertion above fails.
            server.setLatestVersion(0, null);
        }
        // The positive button replaces the offer with a dialog holding a progress bar, which turns
        // INVISIBLE once the download is done.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
        View bar = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.progress);
        TestSupport.waitFor(() -> bar.getVisibility() == View.INVISIBLE);
        // The file is saved under external storage plus DOWNLOAD_FILE_DIR; a URL ending in
        // /jianghu-2.apk gives the file name jianghu-2.apk.
        File file = new File(Environment.getExternalStorageDirectory() + AppConfig.DOWNLOAD_FILE_DIR,
                url.substring(url.lastIndexOf('/') + 1));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void withoutStorageTheDownloadSaysSo() throws Exception {
        StubServer server = TestSupport.server();
        // With storage unmounted, the download is refused after the offer is accepted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        server.setLatestVersion(2, server.putFile("jianghu-3.apk", new byte[1]));
        try {
            Robolectric.setupActivity(LoginActivity.class);
            TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } finally {
            server.setLatestVersion(0, null);
        }
        // String.valueOf turns a null message into "null", so the wait keeps polling instead of
        // throwing. The expected text says the device has no SD card and the data can't be
        // downloaded.
        TestSupport.waitFor(() -> "当前设备无SD卡，数据无法下载".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }
}
