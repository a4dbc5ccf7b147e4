/*
 * Static helpers for the update flow. They provide a string-dispatched entry that starts an app
 * update, two ways to run a multi-threaded DownFileManager download, and extraction of a
 * downloaded archive with an error dialog on failure. The first downFile overload forwards only
 * the result code to its caller. The second unzips on success, records completion in
 * downFileIsOver, and forwards progress values.
 */
package com.elrerel.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elrerel.base.FilesUtils;
import com.elrerel.base.Logger;
import com.elrerel.base.UnZipUtils;
import com.elrerel.base.Utils;
import com.elrerel.update.config.Constants;
import com.elrerel.update.down.DownFileManager;

import java.io.File;

public class UpdateManager {

    private static final String TAG = "UpdateManager";

    private static Context mCtx = null;
    /**
     * Set to true by the second downFile once the archive has been extracted; nothing here resets
     * it.
     */
    public static boolean downFileIsOver = false;
    private static String apkPathDir = "";
    /**
     * When false, showErrorDailog only logs.
     */
    private static boolean isShowAlert = true;
    /**
     * Dispatches on the method name. params are a context, two strings and an optional URL at
     * index 3. Wrong types or too few arguments end in the catch block and are logged, and the
     * method returns null in every case.
     */
    public static Object setParams(String method, Object... params){
        Object obj = null;
        try{
            if (method.equals("updateApk") || method.equals("showUpdateApkDailog")) {
                String url = params.length > 3 ? (String) params[3] : "";
                new UpdateApk().updateApk((Context) params[0], method.equals("showUpdateApkDailog"),
                        (String) params[1], (String) params[2], url);
            } else {
                Log.e(TAG,"setParams "+method+" is error");
            }
        } catch (Exception e) {
            Log.e(TAG,"setParams "+e.toString());
            e.printStackTrace();
        }
        return obj;
    }

    public static void downFile(final Context ctx,final Handler handler,String downUrl,String pathDir,String fileName, String tempName){
        final long startTime = System.currentTimeMillis();
        // The inner Handler binds to the calling thread's Looper, so downFile must be called on
        // such a thread.
        DownFileManager df = new DownFileManager(ctx, downUrl, pathDir, fileName, tempName, Constants.THREAD_COUNT, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case Constants.DOWN_SO: {
                        String decs = "down file fail";
                        if (msg.arg1 == DownFileManager.DOWN_SUC) {
                            decs = "down file suc";
                        }
                        Logger.e(TAG, "downFile " + decs);
                        long endTime = System.currentTimeMillis();
                        Logger.e(TAG, "downFile time " + (endTime - startTime));
                        if (handler != null) {
                            Message msg1 = handler.obtainMessage();
                            // The caller receives DownFileManager.DOWN_SUC or DOWN_FAIL as
                            // msg.what, copied from arg1.
                            msg1.what = msg.arg1;
                            handler.sendMessage(msg1);
                        }
                    }
                    break;
                    case Constants.UI_ANIMA:
                        break;
                }
            }
        });
        df.down();
    }
    public static void downFile(final Context ctx,String downUrl,String pathDir,final String fileName, String tempName,final Handler handler){
        DownFileManager df = new DownFileManager(ctx, downUrl, pathDir, fileName, tempName, Constants.THREAD_COUNT, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case Constants.DOWN_SO: {
                        // Extraction runs only after a successful download; a failed download or a
                        // failed extraction shows the error dialog, with msg.obj as its detail
                        // text.
                        if (msg.arg1 == DownFileManager.DOWN_SUC && UpdateManager.unzipFile(ctx,fileName)) {
                        	downFileIsOver = true;
                        } else {
                            UpdateManager.showErrorDailog(ctx, (String) msg.obj);
                        }
                    }
                    break;
                    case Constants.UI_ANIMA:{
                        // This overload needs a non-null handler; the progress value arrives as
                        // msg.what of an empty message.
                        int progress = (Integer) msg.obj;
                        handler.sendEmptyMessage(progress);
                    }break;
                }
            }
        });
        df.down();
    }

    /**
     * Reads the archive named fileName from the app's files directory, empties the assets/
     * download folder and extracts into it. The archive is then deleted whether or not extraction
     * succeeded, and the method returns true only if extraction threw nothing.
     */
    private static boolean unzipFile(Context ctx,String fileName){
        boolean unzipped = false;
        File file = new File(ctx.getFilesDir() + "/" + fileName);
        String folderPath = Utils.checkDownpath(ctx,"assets/");
        FilesUtils.delAllFile(folderPath);
        File folderFile = new File(folderPath);
        if(!folderFile.exists()){
        	folderFile.mkdir();
        }
        try{
        	UnZipUtils.upZipFile(file, folderPath);
        	unzipped = true;
        }catch(Exception e){
        	Logger.e(TAG,"unzipFile "+e.toString());
        }
        if(file.exists() && file.isFile()){
        	file.delete();
        }
        return unzipped;
    }

    public static void setIsShowAlert(boolean isAlert){
        isShowAlert = isAlert;
    }

    private static void showErrorDailog(final Context ctx,final String desc) {
        Log.e(TAG,"showErrorDailog desc:"+desc);
        if(isShowAlert){
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle("错误提示");
            builder.setMessage("加载数据失败！");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                // ctx must be an Activity, because confirming closes the dialog and then finishes
                // the Activity.
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ((Activity) ctx).finish();
                }
            });
            builder.create().show();
        }
    }
}
