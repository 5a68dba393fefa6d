/*
 * Password reset screen built on TemplateModifies. The fetch button requests a verification code
 * of type "2", keeps the code the server returns and starts the countdown. Save checks the typed
 * code against the kept one and checks that the two new passwords match. It then posts the phone,
 * the encoded new password and the code to user/resetPassword, and on success opens the login
 * screen and closes this one.
 */
package com.dortanor.jianghu.activity;

import android.os.Bundle;
import android.view.View;

import com.dortanor.jianghu.BaseActivity;
import com.dortanor.jianghu.R;
import com.dortanor.jianghu.c2sever.AsyncHttpHelper;
import com.dortanor.jianghu.c2sever.MD5EncodeUtil;
import com.dortanor.jianghu.c2sever.ResultResolver;
import com.dortanor.jianghu.mywidget.TemplateModifies;

import java.util.HashMap;

public class ForgetPasswordActivity extends BaseActivity {

    private TemplateModifies template;
    /**
     * Null until a code fetch succeeds; savePassword compares the typed code against this value.
     */
    private String serverVerifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        template = (TemplateModifies) findViewById(R.id.template);

        template.setBtText("保存");

        template.setFetchVerifyCodeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                template.fetchVerifyCode("2", new ResultResolver() {
                    @Override
                    public void success(Object data, int status) {
                        serverVerifyCode = (String) data;
                        template.startTimeCount();
                    }

                    @Override
                    public void failure(int status) {

                    }
                });
            }
        });

        template.setBtListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePassword();
            }
        });
    }

    private void savePassword() {
        // Both checks must pass; if either fails, the method returns without sending a request.
        if (template.isCorrectVerifyCode(serverVerifyCode)) {
            if (template.isSamePassword()) {
                String passwordField = "u.password";
                // In the template, row 4 holds the new password, row 1 the phone and row 2 the
                // typed code.
                String password = template.getInputTextByRow(4);
                // This is the same MD5EncodeUtil encoding that LoginActivity sends, so the reset
                // password matches at the next login.
                String secretPassword = MD5EncodeUtil.encodePassword(password);

                String phone = template.getInputTextByRow(1);
                String phoneField = "u.mobphone";

                HashMap<String, String> map = new HashMap<String, String>();
                map.put(phoneField, phone);
                map.put(passwordField, secretPassword);
                map.put("verifycode", template.getInputTextByRow(2));


                AsyncHttpHelper.getInstance(this)
                        .setUrl("user", "resetPassword")
                        .setParams(map)
                        .jsonParser(new ResultResolver() {
                            @Override
                            public void success(Object data, int status) {
                                // Finishing after navigating keeps the back button from returning
                                // to this screen. A failed request is ignored, and the screen
                                // stays open.
                                toActivity(ForgetPasswordActivity.this, LoginActivity.class);
                                ForgetPasswordActivity.this.finish();
                            }

                            @Override
                            public void failure(int status) {

                            }
                        }).post();

            }
        }

    }

}
