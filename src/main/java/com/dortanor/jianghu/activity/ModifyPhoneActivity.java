/*
 * Two-step phone change on TemplateModifies. Step one asks for the password in row 1, with the
 * code row hidden, and isCorrectPassword decides whether to move on. Step two reuses row 1 for the
 * new phone and shows row 2 for a code of type "1". Save checks that code and sends the phone
 * through saveToServer. It then updates the local User row and the locally saved user.
 */
package com.dortanor.jianghu.activity;

import android.os.Bundle;
import android.view.View;

import com.ta.util.db.TASQLiteDatabase;
import com.dortanor.jianghu.BaseActivity;
import com.dortanor.jianghu.R;
import com.dortanor.jianghu.c2sever.ResultResolver;
import com.dortanor.jianghu.entity.User;
import com.dortanor.jianghu.mywidget.TemplateModifies;
import com.dortanor.jianghu.utils.DBUtils;
import com.dortanor.jianghu.utils.Util;

public class ModifyPhoneActivity extends BaseActivity {

    /**
     * Null until a code fetch succeeds; the save check compares the typed code against it.
     */
    private String serverVerifyCode;

    private TemplateModifies template;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone);
        template = (TemplateModifies) findViewById(R.id.template);

        template.setHintByRow(1, R.string.input_password);
        template.showRow(2, false);

        template.setBtText("下一步");
        template.setBtListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (template.isCorrectPassword()) {
                    initModifyPhone();
                }
            }
        });
    }

    private void initModifyPhone() {
        template.setTextByRow(1, "现手机号");
        // Row 1 is emptied of the typed password before it is reused as the phone field.
        template.setInputTextByRow(1, "");
        template.setHintByRow(1,0);
        template.showRow(2, true);
        template.setTextByRow(2, "验证码");
        // The fetch listener is bound only in step two, once the code row is visible.
        template.setFetchVerifyCodeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                template.fetchVerifyCode("1", new ResultResolver() {
                    @Override
                    public void success(Object data, int status) {
                        serverVerifyCode = (String)data;
                        template.startTimeCount();
                    }

                    @Override
                    public void failure(int status) {

                    }
                });
            }
        });

        template.setBtText("保存");
        // This replaces the step-one listener, so the same button now saves.
        template.setBtListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (template.isCorrectVerifyCode(serverVerifyCode)) {
                    // Declared final so the callback saves the same number that was sent, even if
                    // the field changes meanwhile.
                    final String phone = template.getInputTextByRow(1);
                    template.saveToServer(phone, new ResultResolver() {
                        @Override
                        public void success(Object data, int status) {
                            // The new phone goes to the local row and to the prefs key mobphone.
                            TASQLiteDatabase mDB = DBUtils.getDatabase(ModifyPhoneActivity.this);
                            int userId = DBUtils.getCurrentState(mDB).getUserId();
                            // If no User row matches the CurrentState id, get(0) throws
                            // IndexOutOfBoundsException.
                            User user = mDB.query(User.class, false, "userid=" + userId, null, null, null, null).get(0);
                            user.setPhoneNum(phone);
                            mDB.update(user, "userid=" + userId);
                            // LoginActivity fills in its phone field from the mobphone key, so the
                            // next login screen shows the new number masked.
                            Util.saveDataToLocal(ModifyPhoneActivity.this, user);
                            showToast("手机号修改成功");
                            finish();
                        }

                        @Override
                        public void failure(int status) {

                        }
                    });
                }
            }
        });

    }

}
