package com.dortanor.jianghu.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dortanor.jianghu.BaseActivity;
import com.dortanor.jianghu.mywidget.TDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能:封装Dialog-更换头像及其他操作
 * 
 */
public class TDialogUtils {
	//Dialog显示标题
	public static final String D_TITLE = "title";
	//leftButton显示内容
	public static final String D_LEFT_BUTTON_TEXT = "leftBtnText";
	//rightButton显示内容
	public static final String D_RIGHT_BUTTON_TEXT = "rightBtnText";
	//leftButton的响应函数
	public static final String D_LEFT_BUTTON_ACTION = "leftBtnAction";
	//rightButton的响应函数
	public static final String D_RIGHT_BUTTON_ACTION = "rightBtnAction";

	/**
	 * Static fields, so only one picture dialog is tracked at a time. Each show dismisses and
	 * replaces both fields, and dismissDialog affects only the latest one.
	 */
	private static AlertDialog dialog;
	private static TDialog tDialog;
	/**
	 * Shared map. setParams clears and refills it, so every caller gets back this same object.
	 */
	public static final Map<String, Object> params = new HashMap<>();

	/**
	 * 初始化AlertDialog
	 * 
	 * @param context
	 */
	private static void initDialog(Context context) {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		// A new AlertDialog is built every time. The previous one is dismissed and dropped.
		dialog = new AlertDialog.Builder(context).create();
	}

	/**
	 * 功能：显示Fragment创建dialog;
	 * 
	 * @param fragment
	 * @param _params 初始化参数
	 */
	private static void createChoosePictureDialog(final Fragment fragment, final Map<String, Object> _params) {
		//创建dialog
		initDialog(fragment.getActivity());
		// All five keys must be present. A missing text key throws NullPointerException on
		// toString, and a missing action key throws it on unboxing. Action values must be Integer.
		tDialog = new TDialog(fragment.getActivity()).setTitle(_params.get(D_TITLE).toString())
			.setLeftButton(_params.get(D_LEFT_BUTTON_TEXT).toString(), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The map is read at click time, not creation time. If setParams runs again
					// before the click, the new request code is used.
					PhotoUtils.doTakePhoto(fragment, (int) _params.get(D_LEFT_BUTTON_ACTION));
				}
			})
			.setRightButton(_params.get(D_RIGHT_BUTTON_TEXT).toString(), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PhotoUtils.doPickPhotoFromGallery(fragment, (int) _params.get(D_RIGHT_BUTTON_ACTION));
				}
			});
	}

	/**
	 * 功能：显示BaseActivity创建Dialog;
	 * 
	 * @param baseActivity
	 * @param _params 初始化参数
	 */
	private static void createChoosePictureDialog(final BaseActivity baseActivity, final Map<String, Object> _params) {
		//创建dialog
		initDialog(baseActivity);
		tDialog = new TDialog(baseActivity).setTitle(_params.get(D_TITLE).toString())
			.setLeftButton(_params.get(D_LEFT_BUTTON_TEXT).toString(), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PhotoUtils.doTakePhoto(baseActivity, (int) _params.get(D_LEFT_BUTTON_ACTION));
				}
			})
			.setRightButton(_params.get(D_RIGHT_BUTTON_TEXT).toString(), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PhotoUtils.doPickPhotoFromGallery(baseActivity, (int) _params.get(D_RIGHT_BUTTON_ACTION));
				}
			});
	}

	/**
	 * 显示Dialog(通过Fragment)
	 * 
	 * @param fragment
	 * @param _params 初始化参数
	 */
	public static void showDialog(Fragment fragment, Map<String, Object> _params) {
		createChoosePictureDialog(fragment, _params);
		if (dialog == null) {
			ViewUtils.showToast("Dialog创建失败", fragment.getActivity());
		} else {
			if (tDialog == null) {
				ViewUtils.showToast("TDialog创建失败", fragment.getActivity());
			} else {
				// show() comes first so the AlertDialog window is set up. setContentView then
				// replaces its layout with the TDialog view.
				dialog.show();
				dialog.getWindow().setContentView(tDialog);
			}
		}
	}

	/**
	 * 显示Dialog(通过BaseActivity)
	 * 
	 * @param baseActivity
	 * @param _params 初始化参数
	 */
	public static void showDialog(BaseActivity baseActivity, Map<String, Object> _params) {
		createChoosePictureDialog(baseActivity, _params);
		if (dialog == null) {
			ViewUtils.showToast("Dialog创建失败", baseActivity);
		} else {
			if (tDialog == null) {
				ViewUtils.showToast("TDialog创建失败", baseActivity);
			} else {
				dialog.show();
				dialog.getWindow().setContentView(tDialog);
			}
		}
	}

	/**
	 * 功能:隐藏Dialog;
	 * 
	 */
	public static void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * 功能:设置初始化参数;
	 * 
	 * @param dTitle
	 * @param leftBtnText
	 * @param rightBtnText
	 * @param leftBtnAction
	 * @param rightBtnAction
	 * @return
	 */
	public static Map<String, Object> setParams(String dTitle, String leftBtnText, String rightBtnText,
		int leftBtnAction, int rightBtnAction) {
		// Old values are removed so keys from a previous dialog cannot leak into this one.
		if (!params.isEmpty()) {
			params.clear();
		}
		params.put(D_TITLE, dTitle);
		params.put(D_LEFT_BUTTON_TEXT, leftBtnText);
		params.put(D_RIGHT_BUTTON_TEXT, rightBtnText);
		params.put(D_LEFT_BUTTON_ACTION, leftBtnAction);
		params.put(D_RIGHT_BUTTON_ACTION, rightBtnAction);
		return params;
	}

}
