/*
 * Extends the LayaConch5 engine host to record screen orientation and app version at construction,
 * pass key events into the native engine, and bracket pause and resume with JS notifications. Both
 * constructors register the new instance in the static ms_layaConche. On pause the JS side is
 * notified first, and the calling thread then sleeps before the base pause runs. On resume the JS
 * side is notified before the base resume.
 */
package com.selnevel.idiom;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import layaair.game.browser.ConchJNI;
import layaair.game.browser.ExportJavaFunction;
import layaair.game.conch.LayaConch5;
import layaair.game.network.NetworkReceiver;

public class SpaceConch5 extends LayaConch5 {

    /**
     * Created only by the Context constructor; the no-argument constructor leaves it null.
     */
    private NetworkReceiver m_pNetWorkReveiver;

    public SpaceConch5()
    {
        super();
        ms_layaConche = this;
    }

    @SuppressWarnings("deprecation")
    public SpaceConch5(Context context)
    {
        super();
        setContext(context);
        Configuration config = context.getResources()
                .getConfiguration();
        try {
            // Landscape when width in dp exceeds height in dp: 640x360 gives true, while a square
            // 400x400 gives false.
            m_bHorizontalScreen = config.screenWidthDp > config.screenHeightDp ? true
                    : false;
        } catch (NoSuchFieldError e) {
            // Configuration.screenWidthDp may be missing; fall back to display metrics
            WindowManager windowManager = (WindowManager) mCtx
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics d = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(d);
            m_bHorizontalScreen = d.widthPixels > d.heightPixels ? true
                    : false;
        }
        m_pNetWorkReveiver = new NetworkReceiver();

        ms_layaConche = this;

        // Version name and version code are read from the context after it has been set above.
        m_appVersion = getLocalVersionName(context);
        m_appLocalVersion = getLocalVersion(context);
    }


    /**
     * Every down and up is sent to the native side as 0 or 1. The return value then decides who
     * handles the key: false when the engine runs as a plugin; otherwise the back key is consumed
     * on both down and up, and every other key returns false.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Log.e("input", ">>>>>>>>>>>>>>>>" + keyCode);
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            ConchJNI.handleKeyEvent(keyCode, 0);
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            ConchJNI.handleKeyEvent(keyCode, 1);
        }

        boolean ret = true;
        ExportJavaFunction exp = ExportJavaFunction.GetInstance();
        if (exp != null && exp.m_pEngine.getIsPlug()) {
            ret = false;
        } else {
            Log.e("", "exp is null");
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_DOWN) {

                Log.e("", "onKey = " + keyCode);

            } else if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_UP) {
                // back key release is consumed

            } else {
                ret = false;
            }
        }
        return ret;
    }

    @Override
    public void onPause() {
        ConchJNI.RunJS("window.onNativePause('pause')");
        Log.e("0", "!!!!!!!!!! SpaceConch5 onPause");
        //延迟2秒,等js处理线程pause 完成
        try {
            // Blocks the calling thread for 2000 ms so the JS side can finish pausing before
            // super.onPause runs.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.e("0", "!!!!!!!!!! SpaceConch5 onPause sleep over");

        super.onPause();
    }

    @Override
    public void onResume() {
        ConchJNI.RunJS("window.onNativeResume('resume')");
        Log.e("0", "!!!!!!!!!! SpaceConch5 onResume");
        super.onResume();
    }

}
