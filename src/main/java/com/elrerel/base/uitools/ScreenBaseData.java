/*
 * Captures the configuration orientation and the default display's pixel width and height once, in
 * the constructor, and exposes them through getters that never refresh.
 */
package com.elrerel.base.uitools;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenBaseData {
    private int orientation = 0;
    private int displayScreenWidth = 0;
    private int displayScreenHeight = 0;

    public ScreenBaseData(Context context) {
        getOrientation(context);
        getDisplayScreen(context);
    }

    private void getOrientation(Context context) {
        Configuration cfg = context.getResources().getConfiguration();
        // Only landscape maps to 0; portrait and every other configuration value map to 1.
        // LayoutUtils scales only when it sees 0.
        if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横竖屏的判断
            this.orientation = 0;

        } else {
            // 其他情形
            this.orientation = 1;
        }
    }

    private void getDisplayScreen(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The width and height are taken as pixel counts from the default display's metrics.
        mWindowManager.getDefaultDisplay().getMetrics(dm);

        displayScreenWidth = dm.widthPixels;
        displayScreenHeight = dm.heightPixels;
    }

    public int getOrientation() {

        return orientation;
    }

    public int getDisplayScreenWidth() {

        return displayScreenWidth;
    }

    public int getDisplayScreenHeight() {

        return displayScreenHeight;
    }
}
