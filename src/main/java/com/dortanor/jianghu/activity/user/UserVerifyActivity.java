/*
 * Collects a name, an ID number and photos of both sides of an ID card, and uploads them. Each
 * choose button opens a picker dialog with its own pair of request codes. onActivityResult decodes
 * the chosen image at reduced size, saves a copy, and keeps that copy's path for the front or
 * back. commit checks the fields and starts PostAsyncTask, which posts the parameters and both
 * files; on success it hides the form and shows a progress bar. The typed values and image paths
 * are saved across recreation and restored in onCreate.
 */
package com.dortanor.jianghu.activity.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ta.common.CheckIDFormat;
import com.ta.util.bitmap.TAResizerBitmapHandler;
import com.ta.util.db.TASQLiteDatabase;
import com.dortanor.jianghu.BaseActivity;
import com.dortanor.jianghu.R;
import com.dortanor.jianghu.c2sever.C2Sever;
import com.dortanor.jianghu.c2sever.http.HttpRequester;
import com.dortanor.jianghu.utils.DBUtils;
import com.dortanor.jianghu.utils.PhotoHelper;
import com.dortanor.jianghu.utils.PhotoUtils;
import com.dortanor.jianghu.utils.TDialogUtils;
import com.dortanor.jianghu.utils.ViewUtils;

import java.io.File;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户身份验证Activity
 */
public class UserVerifyActivity extends BaseActivity implements View.OnClickListener {
	private ImageView imgIdCardFront, imgIdCardBack;
	private Button btnChooseFront, btnChooseBack;
	private EditText edtName, edtNumber;
	private String name, idCard;
	private LinearLayout llProgressBar, llContent;
	/**
	 * Paths of the resized copies saved in onActivityResult, not of the images the user picked.
	 * commit needs both to be non-empty.
	 */
	private String idCardFrontPath, idCardBackPath;

	private PhotoHelper photoHelper;
	private String TAG = "Photo";
	/**
	 * The tens digit picks the side (1 front, 2 back) and the ones digit the source (1 camera, 2
	 * album). onActivityResult switches on these values.
	 */
	private static final int IDCARD_FRONT_PHOTO_FROM_BY_TAKE_PHOTO = 11,
			IDCARD_FRONT_PHOTO_FROM_BY_PIC_PHOTO = 12, IDCARD_BACK_PHOTO_FROM_BY_TAKE_PHOTO = 21,
			IDCARD_BACK_PHOTO_FROM_BY_PIC_PHOTO = 22;
	private Map<String, Object> dialogParams = null;
	private PostAsyncTask postTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_verify);
		photoHelper = PhotoHelper.getInstance(UserVerifyActivity.this);
		init();
		// The restored paths are decoded again from the saved copies to refill the previews.
		if (savedInstanceState != null) {
			name = savedInstanceState.getString("name");
			edtName.setText(name);
			idCard = savedInstanceState.getString("idCard");
			edtNumber.setText(idCard);
			idCardFrontPath = savedInstanceState.getString("icfront");
			// The bundle can hold null for a side that was never chosen, so both null and empty
			// are skipped.
			if (idCardFrontPath != null && !"".equals(idCardFrontPath)) {
				imgIdCardFront.setImageBitmap(BitmapFactory.decodeFile(idCardFrontPath));
			}
			idCardBackPath = savedInstanceState.getString("icback");
			if (idCardBackPath != null && !"".equals(idCardBackPath)) {
				imgIdCardBack.setImageBitmap(BitmapFactory.decodeFile(idCardBackPath));
			}
		}

	}

	private void init() {

		btnChooseFront = (Button) findViewById(R.id.btn_choose_id_card_front);
		btnChooseBack = (Button) findViewById(R.id.btn_choose_id_card_back);
		edtName = (EditText) findViewById(R.id.edt_user_name);
		edtNumber = (EditText) findViewById(R.id.edt_user_id_cart_number);
		llProgressBar = (LinearLayout) findViewById(R.id.ll_progress_bar);
		llContent = (LinearLayout) findViewById(R.id.ll_user_verify_content);
		btnChooseFront.setOnClickListener(this);
		btnChooseBack.setOnClickListener(this);
		imgIdCardFront = (ImageView) findViewById(R.id.img_id_card_front);
		imgIdCardBack = (ImageView) findViewById(R.id.img_id_card_back);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_choose_id_card_front :
				// Passes the front pair of request codes, so either option comes back to
				// onActivityResult with a front code. If the parameters are null, only a toast is
				// shown.
				dialogParams = TDialogUtils.setParams("选择图片", "拍照", "从相册选择", IDCARD_FRONT_PHOTO_FROM_BY_TAKE_PHOTO,
						IDCARD_FRONT_PHOTO_FROM_BY_PIC_PHOTO);
				if (dialogParams != null) {
					TDialogUtils.showDialog(this, dialogParams);
				} else {
					ViewUtils.showToast("选择图片的参数设置失败", UserVerifyActivity.this);
				}
				Log.i(TAG, "params======" + dialogParams);
				break;
			case R.id.btn_choose_id_card_back :

				dialogParams = TDialogUtils.setParams("选择图片", "拍照", "从相册选择", IDCARD_BACK_PHOTO_FROM_BY_TAKE_PHOTO,
						IDCARD_BACK_PHOTO_FROM_BY_PIC_PHOTO);
				if (dialogParams != null) {
					TDialogUtils.showDialog(this, dialogParams);
				} else {
					ViewUtils.showToast("选择图片的参数设置失败", UserVerifyActivity.this);
				}
				Log.i(TAG, "params======" + dialogParams);

				break;
			case R.id.btn_verify_commit :
				showToast("点击有效");
				commit();
				break;
			default :
				break;
		}
	}

	/**
	 * Checks run in this order: name not empty, number not empty, number format, front path, back
	 * path. The first failure clears the field or shows a hint or toast, then stops, and nothing
	 * is sent. Only text that is exactly empty fails, so whitespace passes the first two checks.
	 */
	private void commit() {
		try {
			Map<String, String> params = new HashMap<String, String>();
			name = edtName.getText().toString();
			if ("".equals(name)) {
				edtName.setText("");
				edtName.setHint("名字不能为空");
				edtName.setHintTextColor(getResources().getColor(R.color.orange_deep));
			} else {
				idCard = edtNumber.getText().toString();
				if ("".equals(idCard)) {
					edtNumber.setText("");
					edtNumber.setHint("身份证号不能为空");
					showToast("身份证号不能为空");
					edtNumber.setHintTextColor(getResources().getColor(R.color.orange_deep));
				} else {
					CheckIDFormat idFormat = new CheckIDFormat();
					if (!idFormat.IDCardValidate(idCard)) {
						edtNumber.setText("");
						edtNumber.setHint("无效的身份证号");
						showToast("无效的身份证号");
						edtNumber.setHintTextColor(getResources().getColor(R.color.orange_deep));
					} else {
						params.put("u.idnumber", idCard);
						params.put("u.fullname", name);
						TASQLiteDatabase mDB = DBUtils.getDatabase(this);
						// The user id comes from the current-state record in the local database.
						params.put("u.id",
								String.valueOf(DBUtils.getCurrentState(mDB).getUserId()));

						Log.i("Http", "front=" + idCardFrontPath);
						if (idCardFrontPath == null || "".equals(idCardFrontPath)) {
							showToast("请选择身份证的正面图片！！");
						} else {
							Log.i("Http", "back=" + idCardBackPath);
							if (idCardBackPath == null || "".equals(idCardBackPath)) {
								showToast("请选择身份证的反面图片！！");
							} else {
								// Files go in a fixed order: front first, then back.
								File[] files = new File[2];
								files[0] = new File(idCardFrontPath);
								files[1] = new File(idCardBackPath);
								(postTask = new PostAsyncTask(C2Sever.Url + C2Sever.Controller.User + "_" + C2Sever.Method.IDENTIFY + ".do", params,
										files)).execute();
							}
						}

					}
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 异步上传文件任务类
	 *
	 */
	class PostAsyncTask extends AsyncTask<Void, Integer, String> {
		/**
		 * This field shares its name with doInBackground's varargs, which is why doInBackground
		 * posts this.params.
		 */
		Map<String, String> params = null;
		HttpRequester requester = new HttpRequester();
		/**
		 * The dialog is built when the task is constructed, on the UI thread, and is bound to this
		 * activity.
		 */
		ProgressDialog dialog = new ProgressDialog(UserVerifyActivity.this);
		String actionUrl;
		File[] files;
		int size;

		public PostAsyncTask() {
			super();
		}

		public PostAsyncTask(String actionUrl, Map<String, String> params, File[] files) {
			super();
			this.actionUrl = actionUrl;
			this.params = params;
			this.files = files;
			// The size is worked out once here and used only in onPreExecute's log line.
			this.size = requester.calPostFileSize(this.params, this.files);

		}

		@Override
		protected String doInBackground(Void... params) {
			Log.i("Http", "正在上传图片");
			// Runs off the main thread. A null reply is handled as a failure in onPostExecute.
			return requester.post(actionUrl, this.params, files);
		}

		@Override
		protected void onPostExecute(String response) {
			boolean uploaded = false;
			try {
				// Success needs a non-null reply and a true boolean under C2Sever.Status.
				// Malformed JSON or a missing key throws a JSONException, which leaves uploaded
				// false.
				uploaded = response != null && new JSONObject(response).getBoolean(C2Sever.Status);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (!uploaded) {
				dialog.dismiss();
				showToast("图片上传失败");
				return;
			}
			showToast("图片上传成功,s=" + response);
			Log.i("Http", "图片上传成功,s=" + response);
			// Once the upload succeeds, the form is hidden and the progress bar takes its place.
			llContent.setVisibility(View.GONE);
			llProgressBar.setVisibility(View.VISIBLE);
			dialog.dismiss();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			Log.i("Http", "values[0]=" + values[0]);

		}

		@Override
		protected void onPreExecute() {
			try {
				Log.i("Http", "开始上传文件,size=" + size);
				dialog.setTitle("上传认证材料");
				// The user can cancel the dialog, but the upload carries on.
				dialog.setCancelable(true);
				dialog.setMessage("正在玩命上传。。。");
				dialog.show();
				showToast("开始上传文件");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * 处理拍照或从相册选图返回的结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker dialog closes on every result, cancelled ones too.
		TDialogUtils.dismissDialog();
		String imgUrl = PhotoUtils.getPhotoPathBy(this, data);
		// The image is sampled down to about 300 by 100. A null bitmap covers cancelled or
		// unreadable picks and stops here.
		Bitmap bitmap = TAResizerBitmapHandler.decodeSampledBitmapFromFile(imgUrl, 300, 100);// 调整分辩率
		if (bitmap == null) {
			ViewUtils.showToast("图片选择失败", UserVerifyActivity.this);
			return;
		}
		Log.i("Http", "bitmap width=" + bitmap.getWidth());
		Log.i("Http", "bitmap width=" + bitmap.getHeight());
		Log.i("Http", "imgUrl=" + imgUrl);
		// Takes the text after the last '/', so "/sdcard/DCIM/a.jpg" gives "a.jpg", the name of
		// the saved copy.
		String imageName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
		Log.i("Http", "imageNmae=" + imageName);
		String savePath = PhotoUtils.saveMyBitmap(imageName, bitmap);
		Log.i("Http", "savePath=" + savePath);
		// The copy is saved before this check, but only RESULT_OK stores its path and preview.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case IDCARD_FRONT_PHOTO_FROM_BY_TAKE_PHOTO :
					idCardFrontPath = savePath;
					imgIdCardFront.setImageBitmap(bitmap);
					break;
				case IDCARD_FRONT_PHOTO_FROM_BY_PIC_PHOTO :
					idCardFrontPath = savePath;
					imgIdCardFront.setImageBitmap(bitmap);
					break;
				case IDCARD_BACK_PHOTO_FROM_BY_TAKE_PHOTO :
					idCardBackPath = savePath;
					imgIdCardBack.setImageBitmap(bitmap);
					break;
				case IDCARD_BACK_PHOTO_FROM_BY_PIC_PHOTO :
					idCardBackPath = savePath;
					imgIdCardBack.setImageBitmap(bitmap);
					break;
				default :
					break;
			}

		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones onCreate reads back.
		outState.putString("name", name);
		outState.putString("idCard", idCard);
		outState.putString("icfront", idCardFrontPath);
		outState.putString("icback", idCardBackPath);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The upload goes on; its dialog and its reply to this screen end with the screen.
		if (postTask != null) {
			// cancel(false) does not interrupt a post already running, but AsyncTask then skips
			// onPostExecute, so the finished task no longer changes this screen.
			postTask.cancel(false);
			// Dismissing here stops the dialog's window from outliving the activity.
			postTask.dialog.dismiss();
		}
	}
}
