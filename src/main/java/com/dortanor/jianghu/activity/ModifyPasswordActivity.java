package com.dortanor.jianghu.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import com.dortanor.jianghu.BaseActivity;
import com.dortanor.jianghu.R;
import com.dortanor.jianghu.c2sever.ResultResolver;
import com.dortanor.jianghu.mywidget.TemplateModifies;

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
        template.setBtListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePassword();
            }
        });

    }

    private void savePassword() {
        if (template.isCorrectPassword()) {
            template.savePasswordToSever(new ResultResolver() {
                @Override
                public void success(Object data, int status) {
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
