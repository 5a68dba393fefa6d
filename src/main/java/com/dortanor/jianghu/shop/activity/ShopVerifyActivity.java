/*
 * Collects four business-license pictures for the current shop and submits them for verification.
 * Each slot has a choose button and an image view. A button opens a take-or-pick dialog with that
 * slot's request codes and records that the slot should show its image instead of its button.
 * onActivityResult decodes and re-saves the returned picture, stores the bitmap in the slot and
 * the saved path in imgUrlMap, then resets any slot still lacking a path and applies the recorded
 * visibility. The commit button sends all four saved files with the shop id to shop/identify and,
 * on success, moves to the status screen.
 */
package com.dortanor.jianghu.shop.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.ta.util.bitmap.TAResizerBitmapHandler;
import com.ta.util.db.TASQLiteDatabase;
import com.dortanor.jianghu.BaseActivity;
import com.dortanor.jianghu.R;
import com.dortanor.jianghu.c2sever.AsyncHttpHelper;
import com.dortanor.jianghu.c2sever.ResultResolver;
import com.dortanor.jianghu.entity.CurrentState;
import com.dortanor.jianghu.utils.DBUtils;
import com.dortanor.jianghu.utils.PhotoUtils;
import com.dortanor.jianghu.utils.TDialogUtils;
import com.dortanor.jianghu.utils.ViewUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ShopVerifyActivity extends BaseActivity implements OnClickListener {
	/**
	 * Log tag used when the dialog parameters are logged in showChooseDialog.
	 */
	private String TAG = "ShopVerifyActivity";
	/**
	 * Holds the parameters of the most recent chooser dialog built by showChooseDialog.
	 */
	private Map<String, Object> params = null;// TDialog参数
	/**
	 * In every request code the tens digit is the slot and the ones digit the source, 1 for take
	 * photo and 2 for pick, so 31 means slot 3 from a new photo.
	 */
	private static final int LICENSE1_FROM_BY_TAKE_PHOTO = 11; // 营业执照1拍照
	private static final int LICENSE1_FROM_BY_PIC_PHOTO = 12;// 营业执照1从相册选取
	private static final int LICENSE2_FROM_BY_TAKE_PHOTO = 21; // 营业执照2拍照
	private static final int LICENSE2_FROM_BY_PIC_PHOTO = 22;// 营业执照2从相册选取
	private static final int LICENSE3_FROM_BY_TAKE_PHOTO = 31; // 营业执照3拍照
	private static final int LICENSE3_FROM_BY_PIC_PHOTO = 32;// 营业执照3从相册选取
	private static final int LICENSE4_FROM_BY_TAKE_PHOTO = 41; // 营业执照4拍照
	private static final int LICENSE4_FROM_BY_PIC_PHOTO = 42;// 营业执照4从相册选取

	private ImageView imgLicenses[];
	private Button btnChoosePhotos[], btnCommit;// btnChoosePhoto[]是选取图片的Button，btnCommit是提交的Button
	/**
	 * Keys are license1 to license4, and only onActivityResult fills them, with the saved copy's
	 * path. A key's presence is what marks a slot as chosen, both for upload and for the
	 * visibility reset.
	 */
	private HashMap<String, String> imgUrlMap = new HashMap<String, String>();// 营业执照的path存储
	/**
	 * Taken from the current state in onCreate; zero is treated as no shop and blocks the upload.
	 */
	private int shopId;
	// imageViewIds,buttonIds用于设置布局文件里的id
	private int imageViewIds[] = new int[] { R.id.img_business_license_1,
			R.id.img_business_license_2, R.id.img_business_license_3,
			R.id.img_business_license_4 };
	/**
	 * Index i in both id arrays is the same slot, and initView and applyVisibility walk them
	 * together by the length of imageViewIds.
	 */
	private int buttonIds[] = new int[] { R.id.btn_choose_business_license_1,
			R.id.btn_choose_business_license_2,
			R.id.btn_choose_business_license_3,
			R.id.btn_choose_business_license_4 };

	/**
	 * Keyed by view id and holding View visibility constants. It is applied only in
	 * applyVisibility, and every id needs an entry because the value is unboxed there.
	 */
	private Map<Integer, Integer> visibilityMap = new HashMap<Integer, Integer>();// 存储修改后的imageView和button的View显示的状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_verify);
		initView();
		// These defaults must be filled before any result arrives; a missing key would make
		// applyVisibility throw on unboxing null.
		for (int i = 0; i < imageViewIds.length; i++) { // 默认时imageView不可见,button可见
			visibilityMap.put(imageViewIds[i], View.GONE);
			visibilityMap.put(buttonIds[i], View.VISIBLE);
		}

		TASQLiteDatabase mDB = DBUtils.getDatabase(this);
		CurrentState state = DBUtils.getCurrentState(mDB);
		shopId = state.getShopId();
	}

	/**
	 * Builds the view arrays in slot order and makes this activity the click listener for all five
	 * buttons.
	 */
	private void initView() {
		imgLicenses = new ImageView[imageViewIds.length];
		btnChoosePhotos = new Button[buttonIds.length];
		for (int i = 0; i < imageViewIds.length; i++) {
			imgLicenses[i] = (ImageView) findViewById(imageViewIds[i]);
			btnChoosePhotos[i] = (Button) findViewById(buttonIds[i]);
			btnChoosePhotos[i].setOnClickListener(this);
		}
		btnCommit = (Button) findViewById(R.id.btn_commit_license);
		btnCommit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_choose_business_license_1:
			showChooseDialog("选择图片", "拍照", "从相册选择", LICENSE1_FROM_BY_TAKE_PHOTO,
					LICENSE1_FROM_BY_PIC_PHOTO);
			// The swap is only recorded here and becomes visible on the next activity result that
			// stores this slot's picture.
			setVisibleStatus(R.id.img_business_license_1, View.VISIBLE);
			setVisibleStatus(R.id.btn_choose_business_license_1, View.GONE);
			break;

		case R.id.btn_choose_business_license_2:
			showChooseDialog("选择图片", "拍照", "从相册选择", LICENSE2_FROM_BY_TAKE_PHOTO,
					LICENSE2_FROM_BY_PIC_PHOTO);
			setVisibleStatus(R.id.img_business_license_2, View.VISIBLE);
			setVisibleStatus(R.id.btn_choose_business_license_2, View.GONE);
			break;

		case R.id.btn_choose_business_license_3:
			showChooseDialog("选择图片", "拍照", "从相册选择", LICENSE3_FROM_BY_TAKE_PHOTO,
					LICENSE3_FROM_BY_PIC_PHOTO);
			setVisibleStatus(R.id.img_business_license_3, View.VISIBLE);
			setVisibleStatus(R.id.btn_choose_business_license_3, View.GONE);
			break;

		case R.id.btn_choose_business_license_4:
			showChooseDialog("选择图片", "拍照", "从相册选择", LICENSE4_FROM_BY_TAKE_PHOTO,
					LICENSE4_FROM_BY_PIC_PHOTO);
			setVisibleStatus(R.id.img_business_license_4, View.VISIBLE);
			setVisibleStatus(R.id.btn_choose_business_license_4, View.GONE);
			break;

		case R.id.btn_commit_license:
			showToast("点击有效");

			upload(); // 跳转到相关页面时关闭当前界面

			break;

		default:
			break;
		}
	}

	/**
	 * Sends the four saved files as upload1 to upload4, plus shopId, all placed under the single
	 * name upload, to shop/identify. Nothing is posted if the shop id is zero or if building the
	 * parameters throws.
	 */
	private void upload() {
		if (shopId == 0) {
			showToast("shopId不能等于0");
		} else {
			AsyncHttpHelper helper = AsyncHttpHelper.getInstance(this);
			helper.setUrl("shop", "identify");
			// Logs each slot's stored path before the request is built.
			Log.i("MainActivity", "imgUrlMap.get(\"license\")="
					+ imgUrlMap.get("license1"));
			Log.i("MainActivity", "imgUrlMap.get(\"license\")="
					+ imgUrlMap.get("license2"));
			Log.i("MainActivity", "imgUrlMap.get(\"license\")="
					+ imgUrlMap.get("license3"));
			Log.i("MainActivity", "imgUrlMap.get(\"license\")="
					+ imgUrlMap.get("license4"));
			try {
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("shopId", String.valueOf(shopId));
				// Every slot must have been chosen. An unchosen slot yields null, new File(null)
				// throws, and the catch sends nothing.
				param.put("upload1", new File(
						imgUrlMap
								.get("license1")));
				param.put("upload2", new File(
						imgUrlMap
								.get("license2")));
				param.put("upload3", new File(
						imgUrlMap
								.get("license3")));
				param.put("upload4", new File(
						imgUrlMap
								.get("license4")));
				// 设置参数
				helper.setParams("upload", param);				
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("MainActivity",e.toString());
				showToast("请选择全部四张营业执照图片");
				return;
			}

			// On success the returned status is shown in a toast, the status screen is opened and
			// this screen closes; a failure leaves everything as it was.
			helper.jsonParserString(new ResultResolver() {
				
				@Override
				public void success(Object data,int status) {
					showToast("status="+status);
					ShopVerifyActivity.this.toActivity(ShopVerifyActivity.this, ShopVerifyStatusActivity.class);
					ShopVerifyActivity.this.finish();
				}
				
				@Override
				public void failure(int status) {
					
				}
			}).post();
		}

	}

	// 设置选择图片对话框的参数
	private void showChooseDialog(String dTitle, String leftBtnText,
			String rightBtnText, int leftBtnAction, int rightBtnAction) {
		// Stores the built parameters in the field and shows the dialog only when building them
		// returned non-null; otherwise the user gets a toast.
		this.params = TDialogUtils.setParams(dTitle, leftBtnText, rightBtnText,
				leftBtnAction, rightBtnAction);
		if (params != null) {
			TDialogUtils.showDialog(this, params);
		} else {
			showToast("选择图片的参数设置失败");
		}
		Log.i(TAG, "params======" + this.params);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The dialog is dismissed first, whatever the request code or result.
		TDialogUtils.dismissDialog();

		// The returned picture is decoded at up to 300 by 100 and saved again under its own file
		// name, so the stored path points at the saved copy and not at the picked file.
		String imgUrl = PhotoUtils.getPhotoPathBy(this, data);
		Bitmap bitmap = TAResizerBitmapHandler.decodeSampledBitmapFromFile(
				imgUrl, 300, 100);
		// Takes the text after the last slash, e.g. /sdcard/DCIM/a.jpg gives a.jpg; a path with no
		// slash is kept whole because lastIndexOf returns -1 and the substring starts at 0.
		String imageName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
		String savePath = PhotoUtils.saveMyBitmap(imageName, bitmap);
		// A null bitmap means the picture could not be decoded, so the slot keeps its previous
		// image and path, and it is reset below if it has no path yet.
		if (bitmap == null) {
			ViewUtils.showToast("图片选择失败", ShopVerifyActivity.this);
		} else {			
			if (resultCode == Activity.RESULT_OK) {
				// Both sources of a slot are handled alike: for slot 2, code 21 or 22 fills
				// imgLicenses[1] and license2.
				switch (requestCode) {
				case LICENSE1_FROM_BY_TAKE_PHOTO:
					imgLicenses[0].setImageBitmap(bitmap);
					imgUrlMap.put("license1", savePath);
					break;

				case LICENSE1_FROM_BY_PIC_PHOTO:
					imgLicenses[0].setImageBitmap(bitmap);
					imgUrlMap.put("license1", savePath);
					break;

				case LICENSE2_FROM_BY_TAKE_PHOTO:
					imgLicenses[1].setImageBitmap(bitmap);
					imgUrlMap.put("license2", savePath);
					break;

				case LICENSE2_FROM_BY_PIC_PHOTO:
					imgLicenses[1].setImageBitmap(bitmap);
					imgUrlMap.put("license2", savePath);
					break;

				case LICENSE3_FROM_BY_TAKE_PHOTO:
					imgLicenses[2].setImageBitmap(bitmap);
					imgUrlMap.put("license3", savePath);
					break;

				case LICENSE3_FROM_BY_PIC_PHOTO:
					imgLicenses[2].setImageBitmap(bitmap);
					imgUrlMap.put("license3", savePath);
					break;

				case LICENSE4_FROM_BY_TAKE_PHOTO:
					imgLicenses[3].setImageBitmap(bitmap);
					imgUrlMap.put("license4", savePath);
					break;

				case LICENSE4_FROM_BY_PIC_PHOTO:
					imgLicenses[3].setImageBitmap(bitmap);
					imgUrlMap.put("license4", savePath);
					break;

				default:
					break;
				}

			}

		}
		// A slot without a stored picture keeps its button, so a cancelled or failed pick, or a
		// chooser closed without one, can be tried again; then the stored visibility is applied.
		for (int i = 0; i < imageViewIds.length; i++) {
			if (!imgUrlMap.containsKey("license" + (i + 1))) {
				setVisibleStatus(imageViewIds[i], View.GONE);
				setVisibleStatus(buttonIds[i], View.VISIBLE);
			}
		}
		applyVisibility();
	}

	// 重新设置控件的建的显示状态
	private void setVisibleStatus(int viewId, int visibility) {
		// Only records the wanted visibility and does not touch the view; the value takes effect
		// the next time applyVisibility runs.
		visibilityMap.put(viewId, visibility);
	}

	// 按存储的状态设置控件的显示
	private void applyVisibility() {
		// Every slot is set from the map on each call, so values recorded in onClick or by the
		// reset loop take effect only here.
		for (int i = 0; i < imageViewIds.length; i++) {
			imgLicenses[i].setVisibility(visibilityMap.get(imageViewIds[i]));
			btnChoosePhotos[i].setVisibility(visibilityMap.get(buttonIds[i]));
		}
	}
}
