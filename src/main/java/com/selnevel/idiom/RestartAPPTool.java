package com.selnevel.idiom;

import android.app.Activity;
import android.content.Intent;

/**
 * Restarts the app: killSelfService, in a process of its own, starts it again after the delay.
 */
public class RestartAPPTool {

    public static void restartAPP(Activity activity, long delay, String url, int gametype) {
        Intent intent = new Intent(activity, killSelfService.class);
        intent.putExtra("Delayed", delay);
        intent.putExtra("PackageName", activity.getPackageName());
        intent.putExtra("url", url);
        intent.putExtra("gametype", gametype);
        activity.startService(intent);
        activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
