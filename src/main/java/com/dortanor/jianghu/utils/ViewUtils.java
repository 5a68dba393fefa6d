/*
 * Static helpers for Android UI chores: a long toast where each new message replaces the last,
 * activity launches with optional extras, and an exit confirmation dialog. Both toast methods
 * share one static Toast, so cancelToast dismisses whichever message is current.
 */
package com.dortanor.jianghu.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class ViewUtils {
    /**
     * Most recently created toast; null until the first showToast call.
     */
    private static Toast mToast;

    public static void showToast(String content, Context context) {
        if (mToast == null) {
            mToast = Toast.makeText(context, content, Toast.LENGTH_LONG);
        } else {
            // Cancelling first makes the old message vanish at once instead of queueing behind the
            // new one.
            mToast.cancel();
            mToast = Toast.makeText(context, content, Toast.LENGTH_LONG);
        }
        mToast.show();
    }

    public static void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    public static void toActivity(Context fromActivity, Class toActivityClass, Bundle arguments) {
        Intent intent = new Intent();
        intent.setClass(fromActivity, toActivityClass);
        // With null arguments the intent simply carries no extras.
        if (arguments != null) {
            intent.putExtras(arguments);
        }
        fromActivity.startActivity(intent);
    }

    public static void toActivityForResult(Activity fromActivity, Class toActivityClass, Bundle arguments, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(fromActivity, toActivityClass);
        if (arguments != null) {
            intent.putExtras(arguments);
        }
        // requestCode is handed back to fromActivity's onActivityResult.
        fromActivity.startActivityForResult(intent, requestCode);
    }

    public static void showExitDialog(Context context, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("退出").setMessage("确定退出？");
        // Both buttons share one listener, which must tell them apart by its which argument.
        dialog.setPositiveButton("确定", listener);
        dialog.setNegativeButton("取消", listener);
        dialog.create().show();
    }
}
