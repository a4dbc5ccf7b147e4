/*
 * Answers the game engine's plugin callbacks. The lifecycle callbacks only log. Login builds its
 * reply from extras on the hosting activity's intent, and Pay reaches the billing class by
 * reflection. Each reply, as JSON text, is put between single quotes inside a JavaScript call run
 * through ConchJNI.
 */
package com.selnevel.idiom;

import android.app.Activity;
import android.util.Log;

import com.elrerel.base.ReflectUtil;

import org.json.JSONObject;

import layaair.game.IMarket.IPluginRuntimeProxy;
import layaair.game.browser.ConchJNI;

/**
 * What the game engine asks of the app: login from the user that AppSplashActivity forwarded, and
 * payment through the billing SDK. Results go back to the game's loginResult and payResult.
 */
public class RuntimeProxy implements IPluginRuntimeProxy {
    private static final String TAG = "RuntimeProxy";
    private static final String CLASS_PAY = "com.elrerel.pay.paysdk_dx_hunan.PayManager";
    /**
     * Reply sent when the intent has no userId or the payment call gives null.
     */
    private static final String FAIL = "{\"result\":-1,\"desc\":\"fail\"}";
    private final Activity mActivity;

    public RuntimeProxy(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onCreated() {
        Log.i(TAG, "onCreated");
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
    }

    @Override
    public void Login(JSONObject jsonObj) {
        // Without a userId extra the reply stays FAIL.
        String userId = mActivity.getIntent().getStringExtra("userId");
        String result = FAIL;
        if (userId != null) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("result", 0);
                obj.put("userId", userId);
                // monthly is 0 when the extra is absent; it has to be put as a byte, since
                // getByteExtra gives the default for extras of another type.
                obj.put("monthly", mActivity.getIntent().getByteExtra("monthly", (byte) 0));
                result = obj.toString();
            } catch (Exception e) {
                Log.e(TAG, "Login " + e.toString());
            }
        }
        // The JSON text becomes the single quoted argument of loginResult.
        ConchJNI.RunJS("loginResult('" + result + "')");
    }

    @Override
    public void Pay(JSONObject jsonObj) {
        // An empty module name makes ReflectUtil.invoke use the app's own classes, as
        // BaseLibraryTest checks; pay on the class named by CLASS_PAY receives the activity and
        // the request as JSON text.
        Object answer = ReflectUtil.invoke("", CLASS_PAY, "pay", mActivity, jsonObj.toString());
        ConchJNI.RunJS("payResult('" + (answer != null ? answer : FAIL) + "')");
    }
}
