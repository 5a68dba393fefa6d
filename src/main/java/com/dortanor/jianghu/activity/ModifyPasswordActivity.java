/*
 * Two-step password change on TemplateModifies. Step one turns row 1 into an input for the current
 * password and hides row 2; verifyPassword decides whether to move on. initModifyPassword swaps
 * the visible sections, relabels rows 3 and 4, and rebinds the same button to savePassword.
 * savePassword checks the new passwords, sends them through the template, and on success stores
 * the new encoded password in the local User row.
 */
package com.dortanor.jianghu.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import com.ta.util.db.TASQLiteDatabase;
import com.dortanor.jianghu.BaseActivity;
import com.dortanor.jianghu.R;
import com.dortanor.jianghu.c2sever.MD5EncodeUtil;
import com.dortanor.jianghu.c2sever.ResultResolver;
import com.dortanor.jianghu.entity.User;
import com.dortanor.jianghu.mywidget.TemplateModifies;
import com.dortanor.jianghu.utils.DBUtils;

public class ModifyPasswordActivity extends BaseActivity {

    private TemplateModifies template;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        template = (TemplateModifies) findViewById(R.id.template);

        template.setHintByRow(1, R.string.input_origin_password);
        template.setInputTypeByRow(1, InputType.TYPE_TEXT_VARIATION_PASSWORD);
        template.showRow(2, false);

        template.setBtText("下一步");
        template.setBtListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (template.verifyPassword()) {
                    // The second step is built only after the current password is verified.
                    initModifyPassword();
                }
            }
        });
    }

    private void initModifyPassword() {
        template.showSection(1, false);
        template.showSection(2, true);
        template.setTextByRow(3, "设置密码");
        template.setTextByRow(4, "重复密码");

        template.setBtText("保存");
        // Replacing the listener makes the same button save instead of advancing again.
        template.setBtListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePassword();
            }
        });

    }

    private void savePassword() {
        if (template.isCorrectPassword()) {
            template.savePasswordToServer(new ResultResolver() {
                @Override
                public void success(Object data, int status) {
                    // The local row keeps the new hash, which verifyPassword checks next time.
                    TASQLiteDatabase mDB = DBUtils.getDatabase(ModifyPasswordActivity.this);
                    // The user id comes from the CurrentState row written at login. If no User row
                    // has that id, get(0) throws IndexOutOfBoundsException.
                    int userId = DBUtils.getCurrentState(mDB).getUserId();
                    User user = mDB.query(User.class, false, "userid=" + userId, null, null, null, null).get(0);
                    // The new password is read from row 3 and encoded the same way as at login.
                    user.setPassword(MD5EncodeUtil.encodePassword(template.getInputTextByRow(3)));
                    mDB.update(user, "userid=" + userId);
                    showToast("密码修改成功");
                    finish();
                }

                @Override
                public void failure(int status) {

                }
            });
        }

    }
}
