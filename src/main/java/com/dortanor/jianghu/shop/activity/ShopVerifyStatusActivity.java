/*
 * Shows the verification status layout, which ShopVerifyActivity opens after a successful
 * submission.
 */
package com.dortanor.jianghu.shop.activity;

import android.os.Bundle;

import com.dortanor.jianghu.BaseActivity;
import com.dortanor.jianghu.R;

/*
 * 提交之后跳转到的界面，显示目前验证状态
 */
public class ShopVerifyStatusActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_verify_status);
	}

	
}
