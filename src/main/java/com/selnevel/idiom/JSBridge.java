/*
 * Provides static entry points that take strings, numbers and JSON from game script and route them
 * to native code. The splash methods post Runnables to a main-looper Handler, so
 * MainActivity.mSplashDialog is only touched on the UI thread, in the order the calls arrived.
 * login and recharge parse JSON for MainActivity.mProxy and report failure back through
 * ConchJNI.RunJS. writeLog flattens a JSON object into a string map for MobclickAgent. restartAPP
 * and exitGame use mMainActivity.
 */
package com.selnevel.idiom;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Iterator;

import layaair.game.browser.ConchJNI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏JS和native通信的类
 */
public class JSBridge {

    /**
     * Bound to the main looper, so posts from any calling thread run on the UI thread.
     */
    public static Handler m_Handler = new Handler(Looper.getMainLooper());

    /**
     * Must be assigned before restartAPP or exitGame is called.
     */
    public static Activity mMainActivity = null;
    static public void hideSplash() {
        Log.d("this.bridge.call","hideSplash JSBridge");
        m_Handler.post(new Runnable() {
            public void run() {
                MainActivity.mSplashDialog.dismissSplash();
            }
        });

    }

    static public void showSplash() {
        Log.d("this.bridge.call","showSplash JSBridge");
        m_Handler.post(new Runnable() {
            public void run() {
                MainActivity.mSplashDialog.showSplash();
            }
        });
    }

    static public void setFontColor(final String color) {
        m_Handler.post(new Runnable() {
            public void run() {
                // Accepts #RRGGBB, #AARRGGBB or a named color; any other text leaves the color as it is.
                try {
                    MainActivity.mSplashDialog.setFontColor(Color.parseColor(color));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The dialog is updated only after every element converts, so a JSONException leaves the old
     * tips in place.
     */
    static public void setTips(final JSONArray tips) {
        m_Handler.post(new Runnable() {
            public void run() {
                try {

                    String[] tipsArray = new String[tips.length()];
                    for (int i = 0; i < tips.length(); ++i) {
                        tipsArray[i] = tips.getString(i);
                    }

                    MainActivity.mSplashDialog.setTips(tipsArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Follows the same color rules as setFontColor.
     */
    static public void bgColor(final String color) {
        m_Handler.post(new Runnable() {
            public void run() {
                try {
                    MainActivity.mSplashDialog.setBackgroundColor(Color.parseColor(color));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    static public void loading(final double percent) {
        m_Handler.post(new Runnable() {
            public void run() {
                // The cast truncates toward zero, so 57.9 is shown as 57.
                MainActivity.mSplashDialog.setPercent((int) percent);
            }
        });
    }

    static public void showTextInfo(final boolean showflag) {
        m_Handler.post(new Runnable() {
            public void run() {
                MainActivity.mSplashDialog.showTextInfo(showflag);
            }
        });
    }

    public static void restartAPP(String url, int gametype) {
        Log.i("JSBridge","url:"+url+"   gametype:"+gametype);
        // Passes 100L together with the url and gametype it was given.
        RestartAPPTool.restartAPP(mMainActivity, 100L, url, gametype);
    }

    public static void exitGame(String param){
        Log.i("JSBridge exitGame",param);
        mMainActivity.finish();
        // Ends the process immediately after the finish request.
        System.exit(0);
    }

    public static void login(String param){
        Log.i("JSBridge login",param.toString());
        try {
            JSONObject object = new JSONObject(param);
            MainActivity.mProxy.Login(object);
        } catch (Exception e) {
            e.printStackTrace();
            // Runs for bad JSON and for any exception thrown by Login, and sends result -1 with
            // desc "fail" to the script.
            ConchJNI.RunJS("loginResult('{\"result\":-1,\"desc\":\"fail\"}')");
        }
    }

    public static void recharge(String param){
        Log.i("JSBridge recharge",param.toString());
        try {
            JSONObject object = new JSONObject(param);
            MainActivity.mProxy.Pay(object);
        } catch (Exception e) {
            e.printStackTrace();
            // Same fallback as login, but reports through payResult.
            ConchJNI.RunJS("payResult('{\"result\":-1,\"desc\":\"fail\"}')");
        }
    }

    public static void writeLog(String eventId, String param){
        Log.i("JSBridge writeLog","eventId:"+eventId+"--- info:"+param);
        try {
            // param must be JSON object text; any failure is only printed, and no event is sent.
            JSONObject jsonObject=new JSONObject(param);
            HashMap map=jsonToObject(jsonObject);
            MobclickAgent.onEventObject(MainActivity.mAct,eventId,map);
       } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every value is stored as its string form, so {"lv":3} becomes {"lv":"3"} and a nested object
     * becomes its JSON text.
     */
    public static HashMap jsonToObject(JSONObject jsonObj) throws Exception{

        Iterator<String>  nameItr = jsonObj.keys();
        HashMap<String,String> outMap =new HashMap<String,String>();
        while(nameItr.hasNext()){
            String name = nameItr.next();
            String value=jsonObj.getString(name);
            outMap.put(name,value);
        }
        return outMap;

    }


}
