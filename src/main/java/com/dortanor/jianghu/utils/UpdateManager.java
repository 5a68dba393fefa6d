/*
 * Checks the server for a newer build, downloads it and hands it to the system installer.
 * checkUpdate sends the installed versionCode and, on success, stores the returned url and asks
 * the user to confirm. Confirming shows a progress dialog and starts a background thread that
 * streams the url into external storage. That thread reports through handler messages: 1 refreshes
 * the progress bar and 0 marks the end. On 0 the handler installs the file, but only after its
 * package name and signatures match the running app. updateUrl, progress, isInterceptDownload,
 * progressBar and apkFilePath are shared between the UI callbacks and the download thread.
 */
package com.dortanor.jianghu.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.dortanor.jianghu.R;
import com.dortanor.jianghu.c2sever.AsyncHttpHelper;
import com.dortanor.jianghu.c2sever.C2Sever;
import com.dortanor.jianghu.c2sever.ResultResolver;
import com.dortanor.jianghu.utils.config.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 功能:新版本的更新说明;
 * 
 */
public class UpdateManager {
	private Context mContext;
	//下载的Url(服务器要下载的apk的URL)
	private String updateUrl;
	//下载的文件的路径(手机存储路径)
	private String downloadLocalPath;
	//更新的APK的名称
	private String updateApkName;
	//Apk的地址
	private String apkFilePath;
	//进度条
	private ProgressBar progressBar;
	//是否截断下载
	private boolean isInterceptDownload = false;
	//下载进度
	private int progress = 0;

	/**
	 * Dialogs and the progress layout are built on this context, so it needs to be one that can
	 * show windows.
	 */
	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 功能:检查更新的接口;
	 * 
	 */
	public void checkUpdate() {
		//获取本地的版本号
		int versionCode = 0;
		try {
			// If the lookup fails, versionCode stays 0 and 0 is sent to the server.
			PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		//调用服务器的检查更新的接口
		final String[] fields = new String[] { "url" };
		// The success handler expects the parsed result to be a map containing the url field, and
		// stores it for the download thread.
		AsyncHttpHelper.getInstance(mContext).setUrl(C2Sever.Controller.Version, C2Sever.Method.Check)
			.setParams("version", versionCode)
			.jsonMapParser(fields, new ResultResolver() {

				@SuppressWarnings("unchecked")
				@Override
				public void success(Object resultData, int statusCode) {
					HashMap<String, String> resultMap = (HashMap<String, String>) resultData;
					updateUrl = resultMap.get(fields[0]);
					//提示用户是否下载新版本的APK
					showUpdateDialog();
				}

				// A failed check is ignored: no dialog is shown and updateUrl keeps its old value.
				@Override
				public void failure(int statusCode) {
				}
			})
			.post();
	}

	/**
	 * 功能:提示用户是否下载新版本的APK;
	 * 
	 */
	private void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("版本更新");
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				//下载更新apk
				showDownloadDialog();
			}
		});
		// Declining only closes the dialog; nothing is stored, so the next checkUpdate asks again.
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 功能：下载新版本的apk;
	 * 
	 */
	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("版本更新中...");
		View progressView = LayoutInflater.from(mContext).inflate(R.layout.update_progress_bar, null);
		progressBar = (ProgressBar) progressView.findViewById(R.id.progress);
		builder.setView(progressView);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Setting the flag ends the loop after the current buffer is written. Message 0 is
				// never sent in that case, so no install happens and the partial file stays on
				// disk.
				dialog.dismiss();
				//取消下载
				isInterceptDownload = true;
			}
		});
		// The download starts as soon as the dialog is shown, not when the user acts on it.
		builder.create().show();
		//进行下载
		downloadApk();
	}

	/**
	 * 功能：下载Apk;
	 * 
	 */
	private void downloadApk() {
		// Each call starts a new thread over the same Runnable and the same shared fields.
		Thread downLoadThread = new Thread(downApkRunnable);
		downLoadThread.start();
	}

	/**
	 * handler is a field of this Runnable, so it is created with the UpdateManager. The
	 * no-argument Handler binds to the constructing thread's Looper, which therefore has to be the
	 * thread that owns progressBar.
	 */
	private Runnable downApkRunnable = new Runnable() {

		@Override
		public void run() {
			//判断外部存储是否可用
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				// The builder is made on the download thread; only show is posted through handler.
				final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("提示");
				builder.setMessage("当前设备无SD卡，数据无法下载");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				// A dialog needs the UI thread, so it is shown through handler.
				handler.post(new Runnable() {

					@Override
					public void run() {
						builder.show();
					}
				});
				return;
			}
			//开始下载
			InputStream inputStream = null;
			FileOutputStream outputStream = null;
			try {
				// A null or malformed updateUrl throws MalformedURLException here, which the catch
				// below only prints.
				URL url = new URL(updateUrl);
				Log.i("UpdateManager", "更新apk的Url=" + updateUrl);
				//获取手机存储apk的路径
				downloadLocalPath = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ AppConfig.DOWNLOAD_FILE_DIR;
				//更新apk名称
				String[] split = updateUrl.split("/");
				// The file name is the last path segment of the url; for example, a url ending in
				// files/app.apk gives app.apk.
				updateApkName = split[split.length - 1];
				apkFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ AppConfig.DOWNLOAD_FILE_DIR + updateApkName;
				//使用HttpUrlConnection
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				//数据总长度
				int length = conn.getContentLength();
				inputStream = conn.getInputStream();
				//创建路径
				File file = new File(downloadLocalPath);
				if (!file.exists()) {
					// mkdir creates only the last directory level, so the parent path must already
					// exist.
					file.mkdir();
				}
				//创建文件
				File apkFile = new File(apkFilePath);
				// An earlier file with the same name is overwritten.
				outputStream = new FileOutputStream(apkFile);
				int count = 0;
				//缓存
				byte buffer[] = new byte[1024];
				//写入到文件中
				do {
					// read returns -1 at end of stream, and progress is computed before that
					// check. With a length of 2048, the first 1024-byte read gives a progress of
					// 50.
					int numread = inputStream.read(buffer);
					count += numread;
					//计算进度条的位置
					progress = (int) ((float) count / length * 100);
					//更新进度
					handler.sendEmptyMessage(1);
					//下载完成
					if (numread <= 0) {
						// Message 0 is sent only when the stream ends. An exception or a cancel
						// leaves the file uninstalled.
						handler.sendEmptyMessage(0);
						break;
					}
					outputStream.write(buffer, 0, numread);
				} while (!isInterceptDownload);//点击取消则停止下载
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
					if (outputStream != null) {
						outputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * 功能:下载完成后安装apk;
		 * 
		 */
		private void installApk() {
			File apkfile = new File(apkFilePath);
			if (!apkfile.exists()) {
				return;
			}
			// The install intent is sent only when the archive's package name and signing
			// certificates match the running app.
			if (!matchesInstalledSignatures(apkfile)) {
				Log.i("UpdateManager", "apk签名与当前应用不一致");
				return;
			}
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.fromFile(apkfile),
				"application/vnd.android.package-archive");
			mContext.startActivity(i);
		}

		/**
		 * 功能:判断apk的包名和签名是否与当前应用一致;
		 *
		 */
		private boolean matchesInstalledSignatures(File apkFile) {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
			// An unreadable archive, or one for another package, is rejected before any signatures
			// are compared.
			if (archiveInfo == null || !mContext.getPackageName().equals(archiveInfo.packageName)) {
				return false;
			}
			try {
				PackageInfo installedInfo = pm.getPackageInfo(mContext.getPackageName(),
					PackageManager.GET_SIGNATURES);
				Signature[] archived = archiveInfo.signatures;
				Signature[] installed = installedInfo.signatures;
				if (archived == null || installed == null || archived.length == 0 || installed.length == 0) {
					return false;
				}
				// Comparing sets makes the order of signatures irrelevant. Both sides must still
				// contain exactly the same distinct certificates.
				return new HashSet<Signature>(Arrays.asList(archived))
					.equals(new HashSet<Signature>(Arrays.asList(installed)));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				return false;
			}
		}

		/**
		 * 功能：在Handler中处理线程发送过来的消息;
		 *
		 */
		private Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Sent once at end of stream; hides the bar and starts the install check.
				case 0: {
					//隐藏进度条
					progressBar.setVisibility(View.INVISIBLE);
					//下载完成后安装apk
					installApk();
				}
					break;

				// Reads progress as last written by the download thread.
				case 1: {
					//更新进度条
					progressBar.setProgress(progress);
				}
					break;
				default:
					break;
				}
			}
		};
	};
}
