/*
 * Login screen. On create it checks for an update, prepares the Taobao helper, fills in the saved
 * phone number masked, and creates the User and CurrentState tables. attemptLogin validates the
 * fields, and phoneLogin posts the phone and encoded password to user/login. A successful phone,
 * QQ or Taobao login ends in initDataStorage, which stores the user row, marks it current, saves
 * it locally and opens MainActivity. Third-party logins report through LoginHandler, which sends a
 * new user to ModifyProfileActivity instead.
 */
package com.dortanor.jianghu.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.ta.common.TAStringUtils;
import com.ta.util.db.TASQLiteDatabase;
import com.dortanor.jianghu.BaseActivity;
import com.dortanor.jianghu.MainActivity;
import com.dortanor.jianghu.R;
import com.dortanor.jianghu.c2sever.AsyncHttpHelper;
import com.dortanor.jianghu.c2sever.Field;
import com.dortanor.jianghu.c2sever.MD5EncodeUtil;
import com.dortanor.jianghu.c2sever.ResultResolver;
import com.dortanor.jianghu.c2sever.authlogin.QQLoginHelper;
import com.dortanor.jianghu.c2sever.authlogin.TaoBaoLoginHelper;
import com.dortanor.jianghu.entity.CurrentState;
import com.dortanor.jianghu.entity.User;
import com.dortanor.jianghu.listener.OpenIdLoginListener;
import com.dortanor.jianghu.utils.DBUtils;
import com.dortanor.jianghu.utils.ProgressDialogUtils;
import com.dortanor.jianghu.utils.UpdateManager;
import com.dortanor.jianghu.utils.UserSharedPreference;
import com.dortanor.jianghu.utils.Util;
import com.dortanor.jianghu.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity {

    private static final String TAG = "LoginActivity";

    private EditText mPhoneView;
    private EditText mPasswordView;
    /**
     * Holds the full saved number while the field shows it masked. It is null when nothing was
     * saved or after the user clears the field. attemptLogin and phoneLogin use it in place of the
     * field text.
     */
    private String phoneNum;

    private ProgressDialogUtils progressDialog;
    private TaoBaoLoginHelper tbHelper;

    private TASQLiteDatabase mDataBase;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        mContext = this;
        //检测新版本
        UpdateManager updateManager = new UpdateManager(mContext);
        updateManager.checkUpdate();
        //初始化淘宝登陆类
        tbHelper = TaoBaoLoginHelper.getInstance(this);
        mPhoneView = (EditText) findViewById(R.id.phone);
        mPasswordView = (EditText) findViewById(R.id.password);
        toShowLocalPhone();

        progressDialog = ProgressDialogUtils.getInstance(this);
        mDataBase = DBUtils.getDatabase(this);
        DBUtils.createDBTable(mDataBase, User.class);
        // Both tables must exist before initDataStorage writes the user row and current-user
        // state.
        DBUtils.createDBTable(mDataBase, CurrentState.class);

    }

    private void toShowLocalPhone() {
        phoneNum = UserSharedPreference.getParams("mobphone", mContext);
        if (TAStringUtils.isBlank(phoneNum))
            return;
        // Keeps the first three characters and everything from the eighth on, so "13812345678"
        // shows as "138****5678". A saved value shorter than seven characters makes substring
        // throw.
        mPhoneView.setText(phoneNum.substring(0, 3) + "****" + phoneNum.substring(7));
        mPhoneView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Any delete key wipes the whole masked text and forgets the saved number, so the
                // user types a fresh one. The listener then removes itself so later deletes behave
                // normally. Returning false lets the view still handle the key.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    mPhoneView.setText("");
                    phoneNum = null;
                    mPhoneView.setOnKeyListener(null);
                }

                return false;
            }
        });
    }

    public void attemptLogin(View v) {

        //Reset errors
        mPhoneView.setError(null);
        mPasswordView.setError(null);

        String phone, password;
        // The field holds masked text while phoneNum is set, so the real number must come from
        // phoneNum.
        if (phoneNum == null) {
            phone = mPhoneView.getText().toString();
        } else {
            phone = phoneNum;
        }
        password = mPasswordView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        if (TAStringUtils.isBlank(password) && TAStringUtils.isLenghtStrLentht(password, 6)) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            cancel = true;
            focusView = mPasswordView;
        }

        // This check runs after the password check. When both fail, both fields show errors but
        // focus lands on the phone field.
        if (TAStringUtils.isBlank(phone)) {
            mPhoneView.setError(getString(R.string.error_field_required));
            cancel = true;
            focusView = mPhoneView;
        } else if (!TAStringUtils.isPhoneNumberValid(phone)) {
            mPhoneView.setError(getString(R.string.error_invalid_phone));
            cancel = true;
            focusView = mPhoneView;
        }


        if (cancel) {
            focusView.requestFocus();
        } else {
            phoneLogin(phone, password);
        }

    }


    private void phoneLogin(String phone, String password) {
        Map<String, String> map = new HashMap<>();
        String[] fields = Field.User.toStrings();
        map.put("u.mobphone", phoneNum == null ? phone : phoneNum);
        map.put("u.password", MD5EncodeUtil.encodePassword(password));
        // The response is parsed into a map keyed by the Field.User names. Any failure shows a
        // generic network toast.
        AsyncHttpHelper.getInstance(this)
                .setUrl("user", "login")
                .showProgressBar()
                .setParams(map)
                .jsonMapParser(fields, new ResultResolver() {
                    @Override
                    public void success(Object data, int status) {
                        initDataStorage((HashMap<String, String>) data);
                    }

                    @Override
                    public void failure(int status) {
                        showToast("网络连接失败，请重试");
                    }
                }).post();

    }

    private void initDataStorage(HashMap<String, String> data) {
        DBUtils.insertUser(mDataBase, data);
        User user = new User();
        // Integer.parseInt throws NumberFormatException if the response has no numeric "id". The
        // "code" value is stored as the time stamp.
        user.setUserid(Integer.parseInt(data.get("id")));
        user.setPhoneNum(data.get("mobphone"));
        user.setTimeStamp(data.get("code"));
        // CurrentState now names this id as the current user; the modify screens look it up to
        // find the local User row.
        DBUtils.setUserState(mDataBase, String.valueOf(user.getUserid()));

        Util.saveDataToLocal(mContext, user);
        toActivity(this, MainActivity.class);
        // Finishing the activity keeps back navigation from returning to the login screen.
        this.finish();
    }

    /**
     * Receives the result of a QQ or Taobao login and hides the progress dialog in both outcomes.
     * register gets a User that still needs a profile and passes it on through
     * myApplication.mUser. login gets the same map shape as a phone login.
     */
    class LoginHandler implements OpenIdLoginListener {

        @Override
        public void register(User user) {
            progressDialog.hidePDialog();
            myApplication.mUser = user;
            toActivity(LoginActivity.this, ModifyProfileActivity.class);
            finish();
        }

        @Override
        public void login(Object data) {
            progressDialog.hidePDialog();
            initDataStorage((HashMap<String, String>) data);
        }
    }

    public void loginBy(View view) {
        LoginHandler loginHandler = new LoginHandler();
        switch (view.getId()) {
            case R.id.iv_qq:
                // The dialog is shown before the helper starts; LoginHandler hides it.
                progressDialog.showPDialog(true);
                QQLoginHelper.getInstance(this).login(loginHandler);
                break;
            case R.id.iv_weixin:
                showToast("二期完善");
                break;
            case R.id.iv_taobao:
                progressDialog.showPDialog(true);
                tbHelper.login(loginHandler);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded to the Taobao helper, which completes its login flow
        // from it.
        tbHelper.OnActivityResult(requestCode, resultCode, data);
    }

    public void forgetPassword(View view) {
        toActivity(this, ForgetPasswordActivity.class);
    }



    @Override
    public void onBackPressed() {
        // Only the positive button closes the screen; every button dismisses the dialog.
        ViewUtils.showExitDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        LoginActivity.this.finish();
                        break;
                }
                dialog.dismiss();
            }
        });
    }


}
