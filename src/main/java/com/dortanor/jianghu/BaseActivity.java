/*
 * Shared base for the app's screens. On create it caches the application object as MyApplication
 * and logs the concrete screen's class name. Navigation and toasts are passed on to ViewUtils. A
 * selected index lives in the application object, so every screen that calls setSelectedIndex or
 * getIndex reads and writes the same value.
 */
package com.dortanor.jianghu;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.ta.TAApplication;
import com.ta.util.db.TASQLiteDatabase;
import com.dortanor.jianghu.utils.ViewUtils;

public class BaseActivity extends FragmentActivity {

    public MyApplication myApplication;
    private TASQLiteDatabase sqLiteDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException unless the running application is a MyApplication.
        // Subclasses must call super.onCreate before they touch myApplication or the index
        // helpers, because it is null until this line runs.
        myApplication = (MyApplication) this.getApplication();
        Log.i("BaseActivity", this.getClass().getSimpleName());
    }

    protected String getAPP_PATH() {
        return getApplicationContext().getFilesDir().getAbsolutePath();
    }

    protected void toActivity(Context fromActivity, Class toActivityClass, Bundle arguments) {
        ViewUtils.toActivity(fromActivity, toActivityClass, arguments);
    }

    protected void toActivity(Context fromActivity, Class toActivityClass) {
        ViewUtils.toActivity(fromActivity, toActivityClass, null);
    }

    protected void showToast(String content) {
        ViewUtils.showToast(content, this);
    }

    public void setSelectedIndex(int index) {
        // The value is stored on the application rather than on this activity, so it survives
        // switching between screens.
        myApplication.index = index;
    }

    public int getIndex() {
        return myApplication.index;
    }

    public TAApplication getTAApplication() {
        return (TAApplication) this.getApplication();
    }

    public void setViewVisible(View view, int visibility) {
        view.setVisibility(visibility);
    }

    /**
     * When selectedIndex is within range, exactly one view ends up selected; an index outside the
     * array, such as -1, clears all of them.
     */
    public void setViewSelected(View[] view, int selectedIndex) {
        for (int i = 0; i < view.length; i++) {
            if (i == selectedIndex) {
                view[i].setSelected(true);
            } else {
                view[i].setSelected(false);
            }
        }
    }
}
