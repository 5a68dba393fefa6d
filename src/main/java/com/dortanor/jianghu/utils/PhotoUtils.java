/*
 * Launches the camera or the gallery picker for an Activity or a support Fragment, resolves the
 * returned image to a file path, and saves bitmaps as PNG thumbnails. The camera path writes into
 * a timestamp-named file under PHOTO_DIR whose Uri is kept in the static imageUri. getPhotoPathBy
 * reads that Uri back when the result intent is null, and otherwise looks up the picked item's
 * file path through the content resolver. Because imageUri is shared static state, a camera launch
 * must precede reading its result, and a newer launch replaces the stored Uri.
 */
package com.dortanor.jianghu.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.dortanor.jianghu.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoUtils {
    private static String TAG = "Photo";
    /**
     * Holds the file made by the latest createPhotoFile call; each call replaces it.
     */
    private static File mCurrentPhotoFile;
    /**
     * Set by every camera launch to the file the camera is asked to write. Read back through
     * getImageSavedUri when the camera result arrives without an intent.
     */
    public static Uri imageUri;
    public static Uri imageCaiUri;
    /**
     * Request codes for startActivityForResult. The one-argument doTakePhoto uses CAMERA_WITH_DATA
     * and the Context variant of doPickPhotoFromGallery uses PHOTO_PICKED_WITH_DATA, so a result
     * handler can tell the two apart.
     */
    public static final int CAMERA_WITH_DATA = 168;
    public static final int PHOTO_PICKED_WITH_DATA = 169;
    public static final int PHOTO_CROP = 170;
    // 照片所在的目录
    public static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/jh/images/");
    //缩略图的存储目录
    public static final File PHOTO_CAI_DIR = new File(Environment.getExternalStorageDirectory() + "/jh/images/thumb");
    public File file;

    /**
     * 功能：获取当前的照片文件;
     *
     * @return
     */
    public static File createPhotoFile() {
        File photoDir = PHOTO_DIR;
        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }
        // The name has one-second resolution, so two calls in the same second get the same File.
        // The exists check then keeps that file rather than creating a second one.
        mCurrentPhotoFile = new File(photoDir, getTimestamp() + ".png");
        if (!mCurrentPhotoFile.exists()) {
            try {
                // A failure here is only printed. The File is still returned and stored, so
                // callers may get a path that does not exist yet.
                mCurrentPhotoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mCurrentPhotoFile;
    }


    /**
     * 功能:调用照相机;
     *
     * @param baseActivity
     * @param actionType
     */
    public static void doTakePhoto(Activity baseActivity, int actionType) {
        try {
            // Launch camera to take photo
            if (!PHOTO_DIR.exists()) {
                PHOTO_DIR.mkdirs();// 创建照片的存储目录
            }
            // imageUri must be set before the camera starts, because getPhotoPathBy falls back to
            // it when the result intent is null.
            imageUri = Uri.fromFile(createPhotoFile());
            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            baseActivity.startActivityForResult(intent, actionType);
        } catch (ActivityNotFoundException e) {
            // Only a missing camera app is caught. The empty file created above stays on disk.
            Toast.makeText(baseActivity, "没有找到照相机", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 功能:调用照相机;
     *
     * @param fragment
     * @param actionType
     */
    public static void doTakePhoto(Fragment fragment, int actionType) {
        try {
            // Launch camera to take photo
            if (!PHOTO_DIR.exists()) {
                PHOTO_DIR.mkdirs();// 创建照片的存储目录
            }
            // Same steps as the Activity variant, but the result is delivered to the fragment with
            // actionType as its request code.
            imageUri = Uri.fromFile(createPhotoFile());
            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            fragment.startActivityForResult(intent, actionType);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(fragment.getActivity(), "没有找到照相机", Toast.LENGTH_SHORT).show();
        }
    }

    public static void doPickPhotoFromGallery(Activity baseActivity, int actionType) {
        try {
            // Launch picker to choose photo
            final Intent intent = new Intent(Intent.ACTION_PICK);
            // The picked image comes back as the result intent's data Uri, which getPhotoPathBy
            // resolves to a file path.
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            baseActivity.startActivityForResult(intent, actionType);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(baseActivity, "没有找到相册", Toast.LENGTH_SHORT).show();
        }
    }

    public static void doPickPhotoFromGallery(Fragment fragment, int actionType) {
        try {
            // Launch picker to choose photo
            final Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            fragment.startActivityForResult(intent, actionType);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(fragment.getActivity(), "没有找到相册", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 功能:获取存储照片数据的Uri或者是默认Uri
     *
     * @return
     */
    public static Uri getImageSavedUri() {
        // A stored camera Uri wins. Otherwise a new timestamp name under PHOTO_DIR is stored and
        // returned without creating the file, so later calls keep returning that same Uri.
        if (imageUri != null) {
            return imageUri;
        } else {
            // 申明路径
            File file = new File(PHOTO_DIR, getTimestamp() + ".png");
            imageUri = Uri.fromFile(file);
            return imageUri;
        }
    }

    /**
     * 功能: 获取时间生成的名称，精确到秒;
     *
     * @return
     */
    public static String getTimestamp() {
        // Fourteen digits, from year down to seconds; a time of 14:05:09 ends the string in
        // 140509.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        return formatter.format(curDate);
    }

    /**
     * 功能：通过Uri获取图片的路径;
     *
     * @param baseActivity
     * @param data
     * @return
     */
    public static String getPhotoPathBy(BaseActivity baseActivity, Intent data) {
        String imagePath = null;
        // A null intent is taken as a camera result. The path then comes from the stored imageUri,
        // or from a new timestamp Uri if no launch set one.
        if (data == null) {
            //解决系统相机拍照时数据为空的问题
            imagePath = getImageSavedUri().getEncodedPath();
        } else {
            Uri photoUri = data.getData();
            if (photoUri == null) {
                // photoUri is null on this branch, so the toast always reads photoUri=null and the
                // method returns null.
                Toast.makeText(baseActivity, "选择图片文件出错,photoUri=" + photoUri, Toast.LENGTH_LONG).show();
            } else {
                Log.i(TAG, "data=" + data);
                Log.i(TAG, "photoUri=" + photoUri);

                String[] projection = {MediaStore.Images.Media.DATA};
                Log.i(TAG, "pojo=" + projection);
                Log.i(TAG, "baseActivity=" + baseActivity);

                // Asks the provider for the file path column. If the cursor is null, empty or
                // without that column, imagePath stays null.
                Cursor cursor = baseActivity.getContentResolver().query(photoUri, projection, null, null, null);
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndex(projection[0]);
                    if (columnIndex >= 0 && cursor.moveToFirst()) {
                        imagePath = cursor.getString(columnIndex);
                    }
                    cursor.close();
                }
                Log.i(TAG, "imagePath = " + imagePath);
                // Only the four listed endings pass. For example, photo.jpeg or photo.Jpg gets the
                // toast, but imagePath is still returned unchanged, so the toast is only a notice.
                if (imagePath == null || (!imagePath.endsWith(".png") && !imagePath.endsWith(".PNG") && !imagePath.endsWith(".jpg")
                    && !imagePath.endsWith(".JPG"))) {
                    Toast.makeText(baseActivity, "选择图片格式不正确", Toast.LENGTH_LONG).show();
                    Log.i("pickPhoto", "执行到了getPhotoPathBy");
                }

            }
        }
        // The result is null when the intent has no Uri, or when the cursor is null, empty or
        // lacks the column. A path with any other extension is still returned.
        return imagePath;
    }


    /**
     * 功能: 查看Activity的照相机;
     *
     * @param baseActivity
     */
    public static void doTakePhoto(Activity baseActivity) {
        try {
            // Launch camera to take photo
            if (!PHOTO_DIR.exists()) {
                PHOTO_DIR.mkdirs();// 创建照片的存储目录
            }
            imageUri = Uri.fromFile(createPhotoFile());
            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // Always uses CAMERA_WITH_DATA as the request code, unlike the overloads that take
            // actionType.
            baseActivity.startActivityForResult(intent, CAMERA_WITH_DATA);// 通过这种方式获取原图
        } catch (ActivityNotFoundException e) {
            Toast.makeText(baseActivity, "没有找到照相机", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 功能: 查看相册;
     */
    public static void doPickPhotoFromGallery(Context context) {
        // The context must be an Activity. Only ActivityNotFoundException is caught, so the cast
        // on the next line throws ClassCastException for any other Context.
        try {
            // Launch picker to choose photo
            final Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            ((Activity) context).startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有找到相册", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 功能：保存文件
     *
     * @param bitName
     * @param mBitmap
     * @return
     */
    public static String saveMyBitmap(String bitName, Bitmap mBitmap) {
        // Thumbnails go to a separate directory below PHOTO_DIR, created here on first use.
        File photoDir = PHOTO_CAI_DIR;
        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }
        // An existing file with the same name is overwritten.
        File f = new File(photoDir, bitName);
        try (FileOutputStream fOut = new FileOutputStream(f)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This local hides the static imageCaiUri, which stays unchanged. The path is returned
        // even when the write above failed.
        Uri imageCaiUri = Uri.fromFile(f);
        return imageCaiUri.getPath();
    }
}
