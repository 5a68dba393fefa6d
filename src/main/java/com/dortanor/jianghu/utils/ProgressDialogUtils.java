package com.dortanor.jianghu.utils;

import android.app.ProgressDialog;

import com.dortanor.jianghu.BaseActivity;

/**
 * One instance at a time, bound to the BaseActivity passed in. A call with another activity replaces
 * it, so the dialog belongs to the activity that shows it.
 */
public class ProgressDialogUtils {

	private BaseActivity baseActivity;
	private static ProgressDialogUtils progressDialogUtils;
	private ProgressDialog progressDialog;

	/**
	 * 功能：单例模式;
	 * 
	 * @param baseActivity
	 * @return
	 */
	public static ProgressDialogUtils getInstance(BaseActivity baseActivity) {
		if (progressDialogUtils == null || progressDialogUtils.baseActivity != baseActivity) {
			progressDialogUtils = new ProgressDialogUtils(baseActivity);
		}
		return progressDialogUtils;
	}

	/**
	 * 功能：私有构造器;
	 * 
	 * @param baseActivity
	 */
	private ProgressDialogUtils(BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
		progressDialog = new ProgressDialog(baseActivity);
	}

	/**
	 * 功能:显示带标题的dialog(注意:可以动态赋值subTitle);
	 * 
	 * @param title
	 * @param subTitle
	 * @param isCancleable true(可以取消)否则不可以取消
	 */
	public void showPDialog(String title, String subTitle, boolean isCancleable) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(baseActivity);
		}
		// An empty title falls through to the message-only overload, and an empty subtitle then
		// falls through to "Loading...". The shared dialog keeps any title set by an earlier call.
		if (title == null || "".equals(title)) {
			showPDialog(subTitle, isCancleable);
		} else {
			progressDialog.setTitle(title);
			if (subTitle == null || "".equals(subTitle)) {
				progressDialog.setMessage("Loading...");
			} else {
				progressDialog.setMessage(subTitle);
			}
			progressDialog.setCancelable(isCancleable);
			progressDialog.show();
		}
	}

	/**
	 * 功能：显示Dialog(可以动态指定subTitle不可以动态指定title)
	 * 
	 * @param subTitle
	 * @param isCancleable true(可以取消)否则不可以取消
	 */
	public void showPDialog(String subTitle, boolean isCancleable) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(baseActivity);
		}
		if (subTitle == null || "".equals(subTitle)) {
			showPDialog(isCancleable);
		} else {
			progressDialog.setCancelable(isCancleable);
			progressDialog.setMessage(subTitle);
			progressDialog.show();
		}
	}

	/**
	 * 功能：显示Dialog(不可以动态指定title不可以动态指定subTitle);
	 * 
	 * @param isCancleable true(可以取消)否则不可以取消
	 */
	public void showPDialog(boolean isCancleable) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(baseActivity);
		}
		progressDialog.setCancelable(isCancleable);
		progressDialog.setMessage("Loading...");
		progressDialog.show();
	}

	/**
	 * 功能:隐藏Dialog;
	 */
	public void hidePDialog() {
		// Dismiss only hides the dialog. The instance and dialog stay in place for the next show.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
