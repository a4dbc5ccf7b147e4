/*
 * Relaunches, after a delay, the package named in the start intent, then stops itself.
 * onStartCommand reads the delay (default 2000 ms), package name, optional url and game type
 * (default 100) from extras, and posts a runnable to handler. The runnable builds that package's
 * launch intent, adds url when non-empty and gametype always, starts it and stops the service.
 */
package com.selnevel.idiom;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class killSelfService extends Service {
    //默认2秒后推出
    private static long stopDelayed=2000;
    private String PackageName;

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        stopDelayed = intent.getLongExtra("Delayed",2000);
        PackageName=intent.getStringExtra("PackageName");

        final String url=intent.getStringExtra("url");
        final int gameType=intent.getIntExtra("gametype",100);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(PackageName);

                   Log.i("this.bridge.call","killSelfService  url:"+url+"   gametype:"+gameType);
                // url is added only when present and non-empty, while gametype is always added, as
                // 100 when the start intent lacked it.
                if(url!=null&&!url.equals("")){
                    LaunchIntent.putExtra("url", url);
                }

                   LaunchIntent.putExtra("gametype", gameType);


                startActivity(LaunchIntent);
                killSelfService.this.stopSelf();
            }
        }, stopDelayed);

        // Restarted after its process is killed, the service gets this intent again and not null.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Created at field initialisation on the thread that constructs the service, so the delayed
     * runnable runs on that thread's looper.
     */
    private Handler handler = new Handler();
}
