/*
 * Reports a download's progress and outcome to an Android Handler. The constructor starts a Timer
 * that every 200 ms posts the latest percentage, which onDownloadProgress keeps up to date from
 * the download callbacks. onDownloadCompleted and onError both cancel that timer and then post one
 * DOWN_SO message whose arg1 is DOWN_SUC or DOWN_FAIL. On completion the temp file is first
 * renamed to the final name, and the rename's result picks the code.
 */
package com.elrerel.update.down;

import android.os.Handler;
import android.os.Message;

import com.elrerel.base.Logger;
import com.elrerel.update.config.Constants;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class DownFileListenner implements ImplDownFileListener{
    private static final String TAG = DownFileListenner.class.getName();

    Timer sendMsgTimer = new Timer();
    Handler mHandler = null;

    private String downDirPath = "";
    private String fileName = "";
    private String tempFileName = "";
    /**
     * Written by the download callback thread and read by the timer thread, so it is volatile.
     */
    private volatile int currentProgress = 0;

    public DownFileListenner(String downDirPath, String fileName, String tempFileName, Handler handler) {
        this.downDirPath = downDirPath;
        this.fileName = fileName;
        this.tempFileName = tempFileName;
        mHandler = handler;

        // Periodically report the current progress to the handler
        sendMsgTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Logger.i(TAG, "sendMsgTimer.schedule");
                // The message is built and sent on the Timer thread, but the Handler delivers it
                // on its own thread.
                Message message = mHandler.obtainMessage();
                message.what = Constants.UI_ANIMA;
                message.obj = currentProgress;
                mHandler.sendMessage(message);
            }
        } , 0, 200);
    }

    /**
     * Any existing file with the final name is removed first so the rename can take its place. The
     * return value is the rename's result, so false can leave neither the old final file nor a
     * renamed one.
     */
    public boolean deleteFile() {
        File tempFile = new File(downDirPath, tempFileName);
        File file = new File(downDirPath, fileName);
        if (file.exists()) {
            file.delete();
        }
        if (tempFile.renameTo(file)) {
            tempFile.delete();
            Logger.i(TAG, "deleteFile suc");
            return true;
        }else {
            Logger.e(TAG, "deleteFile fail");
            return false;
        }
    }

    @Override
    public void onDownloadProgress(long downloadedSize, long totalSize) {
        // Multiplying by 100 before dividing keeps integer precision: 512 of 2048 bytes gives
        // 51200 / 2048 = 25.
        currentProgress =  (int) (100 * downloadedSize / totalSize);
        Logger.i(TAG, "totalSize:" + totalSize + " downloadedSize:" + downloadedSize);
    }

    @Override
    public void onDownloadCompleted(String saveFilePath) {
        Logger.i(TAG, "down so suc");
        // Stops further scheduled progress ticks before the final DOWN_SO message is sent.
        sendMsgTimer.cancel();
        boolean renamed = deleteFile();

        Message message = new Message();
        message.what = Constants.DOWN_SO;
        message.arg1 = renamed ? DownFileManager.DOWN_SUC : DownFileManager.DOWN_FAIL;
        mHandler.sendMessage(message);
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        Logger.e(TAG, "down so fail code:" + errorCode + " message:" + errorMessage);
        sendMsgTimer.cancel();

        Message message = new Message();
        message.what = Constants.DOWN_SO;
        message.arg1 = DownFileManager.DOWN_FAIL;
        mHandler.sendMessage(message);
    }
}
