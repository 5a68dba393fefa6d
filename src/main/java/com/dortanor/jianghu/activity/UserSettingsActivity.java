/*
 * Shows the logged-in user's profile from the local database and lets the nickname, gender and
 * region be edited. showContent reads the current user id from CurrentState and fills the views
 * from that User row. The navigation bar's right button toggles between locked and editable
 * fields; going back to locked calls saveProfile, which checks the fields and posts them, and on
 * success writes the server's values into both the fields and the database row. The phone and
 * password links open their own screens and close this one.
 */
package com.dortanor.jianghu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ta.common.TAStringUtils;
import com.ta.util.db.TASQLiteDatabase;
import com.dortanor.jianghu.BaseActivity;
import com.dortanor.jianghu.R;
import com.dortanor.jianghu.c2sever.AsyncHttpHelper;
import com.dortanor.jianghu.c2sever.ResultResolver;
import com.dortanor.jianghu.entity.CurrentState;
import com.dortanor.jianghu.entity.User;
import com.dortanor.jianghu.mywidget.NavigationBar;
import com.dortanor.jianghu.utils.DBUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserSettingsActivity extends BaseActivity implements View.OnClickListener {
    private NavigationBar naviBar;
    private ImageView figureIv;
    private ImageView verifyStateIv;
    /**
     * True while the fields are locked, meaning the next tap unlocks them; each tap inverts it.
     */
    private boolean flag = true;
    private EditText nickyNameEt, genderEt, regionEt;
    private TextView phoneNumTv, passwordTv, modifyPhoneNumTv, modifyPasswordTv;
    private RatingBar levelRb;

    private User mUser;
    private TASQLiteDatabase mDB;
    private int currentId;
    private String TAG = "UserSetting";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_settings);

        initView();
        showContent();
    }

    private void initView() {
        naviBar = (NavigationBar) findViewById(R.id.navi_bar);
        figureIv = (ImageView) findViewById(R.id.iv_profile_figure);
        verifyStateIv = (ImageView) findViewById(R.id.iv_verify);
        levelRb = (RatingBar) findViewById(R.id.rating_bar);
        nickyNameEt = (EditText) findViewById(R.id.et_nicky_name);
        genderEt = (EditText) findViewById(R.id.et_gender);
        regionEt = (EditText) findViewById(R.id.et_region);
        setEditable(nickyNameEt, false);
        setEditable(genderEt, false);
        setEditable(regionEt, false);

        modifyPhoneNumTv = (TextView) findViewById(R.id.tv_modify_phone);
        modifyPasswordTv = (TextView) findViewById(R.id.tv_modify_password);

        phoneNumTv = (TextView) findViewById(R.id.tv_phone_num);
        passwordTv = (TextView) findViewById(R.id.tv_password);

        naviBar.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First tap: the fields open, the icon changes and flag becomes false. Second tap:
                // the fields lock and the profile is saved.
                if (flag) {
                    setEditable(nickyNameEt, flag);
                    setEditable(genderEt, flag);
                    setEditable(regionEt, flag);
                    naviBar.showRightButton(null, R.mipmap.editable_icon);
                    flag = !flag;
                    Log.i(TAG, "可以编辑");
                } else {
                    setEditable(nickyNameEt, flag);
                    setEditable(genderEt, flag);
                    setEditable(regionEt, flag);
                    naviBar.showRightButton(null, R.mipmap.edited_icon);
                    flag = !flag;
                    Log.i(TAG, "不可编辑");
                    saveProfile(new ResultResolver() {
                        @Override
                        public void success(Object data, int status) {
                            // Reloads the row from the database instead of using mUser, and takes
                            // the first match for the current id.
                            List<User> userList = mDB.query(User.class, false, "userid=" + currentId, null, null, null,
                                    null);
                            User user = userList.get(0);

                            // The map is keyed by the parser keys passed in saveProfile: nickname,
                            // sex and address.
                            HashMap<String, String> userMap = (HashMap<String, String>) data;
                            user.setNickyName(userMap.get("nickname"));
                            nickyNameEt.setText(user.getNickyName());
                            user.setGender(userMap.get("sex"));
                            genderEt.setText(user.getGender());
                            user.setAddress(userMap.get("address"));
                            regionEt.setText(user.getAddress());

                            // Saves the server's values back to the local row for this user id.
                            mDB.update(user, "userid=" + currentId);
                        }

                        @Override
                        public void failure(int status) {

                        }
                    });
                }
            }
        });

        figureIv.setOnClickListener(this);
        modifyPhoneNumTv.setOnClickListener(this);
        modifyPasswordTv.setOnClickListener(this);
    }

    private void showContent() {
        mDB = DBUtils.getDatabase(this);
        CurrentState state = DBUtils.getCurrentState(mDB);
        // Requires a stored CurrentState and, below, at least one User row for this id, since
        // get(0) is called.
        currentId = state.getUserId();

        List<User> userList = mDB.query(User.class, false, "userid=" + currentId, null, null, null, null);
        mUser = userList.get(0);

        if (mUser.getFigure() != null) {
            figureIv.setImageBitmap(mUser.getFigure());
        }
        // A level of 0 leaves the rating bar at its layout default.
        if (mUser.getLevel() != 0) {
            levelRb.setRating(mUser.getLevel());
        }
        // Only state 1 shows the verified badge; any other value clears it.
        if (mUser.getVerifyState() == 1) {
            verifyStateIv.setImageDrawable(getResources().getDrawable(R.mipmap.verifyed));
        } else {
            verifyStateIv.setImageDrawable(null);
        }
        // Blank values leave whatever text the layout holds.
        if (!TAStringUtils.isBlank(mUser.getNickyName())) {
            nickyNameEt.setText(mUser.getNickyName());
        }
        if (!TAStringUtils.isBlank(mUser.getGender())) {
            genderEt.setText(mUser.getGender());
        }
        if (!TAStringUtils.isBlank(mUser.getAddress())) {
            regionEt.setText(mUser.getAddress());
        }
        if (!TAStringUtils.isBlank(mUser.getPhoneNum())) {
            phoneNumTv.setText(mUser.getPhoneNum());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Only the two modify links have a case here, so a click on figureIv does nothing.
        switch (v.getId()) {
            case R.id.tv_modify_phone:
                toActivity(this, ModifyPhoneActivity.class);
                // Finishes so that going back from the new screen does not return here.
                finish();
                break;
            case R.id.tv_modify_password:
                toActivity(this, ModifyPasswordActivity.class);
                finish();
                break;
        }
    }

    /**
     * 校验输入并提交修改后的资料
     */
    private void saveProfile(ResultResolver resultListener) {
        // Server parameters use the "u." prefix, while the response is parsed with the plain
        // names.
        Map<String, String> params = new HashMap<String, String>();
        View focusView = null;

        nickyNameEt.setError(null);
        String nickyName = nickyNameEt.getText().toString();
        genderEt.setError(null);
        String gender = genderEt.getText().toString();
        regionEt.setError(null);
        String region = regionEt.getText().toString();

        // Each blank field gets its own error, and focusView ends on the last blank one in the
        // order nickname, gender, region; with nickname and region blank, region gets the focus.
        boolean valid = true;
        if (!TAStringUtils.isBlank(nickyName)) {
            // mUser is updated field by field even if a later field fails the check.
            mUser.setNickyName(nickyName);
            params.put("u.nickname", nickyName);
        } else {
            nickyNameEt.setError(getString(R.string.error_field_required));
            focusView = nickyNameEt;
            valid = false;
        }

        if (!TAStringUtils.isBlank(gender)) {
            mUser.setGender(gender);
            params.put("u.sex", gender);
        } else {
            genderEt.setError(getString(R.string.error_field_required));
            focusView = genderEt;
            valid = false;
        }

        if (!TAStringUtils.isBlank(region)) {
            mUser.setAddress(region);
            params.put("u.address", region);
        } else {
            regionEt.setError(getString(R.string.error_field_required));
            focusView = regionEt;
            valid = false;
        }

        // The request is sent only when all three fields are non-blank.
        if (valid) {
            String[] parserKeys = {"nickname", "sex", "address"};
            AsyncHttpHelper.getInstance(this).setUrl("user", "updateInfo").setParams(params)
                    .jsonMapParser(parserKeys, resultListener).post();
            Log.i(TAG, "网络请求");
        } else {
            focusView.requestFocus();
        }
    }

    /**
     * 设置输入框是否可编辑
     */
    public void setEditable(EditText editText, boolean editable) {
        // Disabling the view and setting TYPE_NULL together block both focus and the soft
        // keyboard.
        editText.setEnabled(editable);
        if (editable) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            editText.setInputType(InputType.TYPE_NULL);
        }
    }
}
