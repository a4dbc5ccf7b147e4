/*
 * Downloads one byte range of a URL on its own thread and writes it into a shared file through
 * FileAccess, which is created with the range's start position. run() opens a connection, requests
 * the range, and copies 1 KB reads into the file, adding each write's return value to downSize.
 * isDownOver turns true only after the read loop ends without an exception. The static isWork flag
 * is shared by every fetch: a failure clears it, which stops the read loops of the others and
 * makes the polling thread in DownFileManager abort.
 */
package com.elrerel.update.down;

import android.content.Context;
import android.os.SystemClock;

import com.elrerel.base.HttpBaseReq;
import com.elrerel.base.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;

public class FileSplitterFetch extends Thread {
	private static final String TAG = "FileSplitte";

    /**
     * Static and volatile so that a failure on one fetch thread is seen by all the others and by
     * the polling thread.
     */
    static volatile boolean isWork = true;

    private Context mCtx = null;

    private int order = -1;
	private String sURL = "";
	private long nStartPos = 0;
	private long nEndPos = 0;
	private String filePath = "";
	private FileAccess fileAccessI = null;
	
	/**
	 * Written only by this thread and read by the poller, hence volatile.
	 */
	volatile long downSize = 0;

	private volatile boolean isDownOver = false;
		
	public FileSplitterFetch(Context ctx, int order, String sURL, String filePath, long nStartPos, long nEndPos, DownFileListenner listenner) throws IOException {
        this.mCtx = ctx;

		this.order = order;
		this.sURL = sURL;
		this.filePath = filePath;
		this.nStartPos = nStartPos;
		this.nEndPos = nEndPos;
		// The FileAccess is opened in the constructor, so an IOException here reaches the caller
		// before the thread is started.
		fileAccessI = new FileAccess(filePath, this.nStartPos);
	}
	
	public static boolean isWork() {
		return isWork;
	}

	public boolean isDownOver() {
		return isDownOver;
	}
	
	public long getDownSize() {
		return downSize;
	}

	public void run() {
		try {
            Logger.i(TAG, "start down" + nStartPos + "-" + nEndPos);
            HttpURLConnection conn = HttpBaseReq.getHttpURLConnection(sURL);
            if (conn == null) {
                Logger.e(TAG, "conn is null");
                isWork = false;
                return;
            }

			// HTTP byte ranges include both ends, so bytes=0-3 asks for four bytes.
			conn.setRequestProperty("Range", "bytes=" + nStartPos + "-" + nEndPos);

			InputStream inStream = conn.getInputStream();

			long curTime = SystemClock.uptimeMillis();            
			Logger.i(TAG, "beginTime:" + curTime);
			
			byte[] buffer = new byte[1024];
			int offset = 0;

			// Exits at end of stream or as soon as another thread clears isWork; in both cases the
			// code below marks this fetch as over.
			while ((offset = inStream.read(buffer, 0, 1024)) > 0 && isWork) {
				downSize += fileAccessI.write(buffer, 0, offset);					
			}
			long overTime = SystemClock.uptimeMillis();
			Logger.i(TAG, "overTime:" + overTime);	

            inStream.close();
			isDownOver = true;
		}catch (UnknownHostException e){
            // Retry once with the replaced URL
            try{
                Logger.e(TAG, "UnknownHostException");
                // sURL keeps the replaced address; an IOException on this second attempt, another
                // UnknownHostException included, clears isWork instead of retrying.
                sURL = HttpBaseReq.replice(sURL);
                HttpURLConnection conn = HttpBaseReq.getHttpURLConnection(sURL);
                if (conn == null) {
                    Logger.e(TAG, "conn is null");
                    isWork = false;
                    return;
                }

                conn.setRequestProperty("Range", "bytes=" + nStartPos + "-" + nEndPos);

                InputStream inStream = conn.getInputStream();

                long curTime = SystemClock.uptimeMillis();
                Logger.i(TAG, "beginTime:" + curTime);

                byte[] buffer = new byte[1024];
                int offset = 0;

                while ((offset = inStream.read(buffer, 0, 1024)) > 0 && isWork) {
                    downSize += fileAccessI.write(buffer, 0, offset);
                }
                long overTime = SystemClock.uptimeMillis();
                Logger.i(TAG, "overTime:" + overTime);

                inStream.close();
                isDownOver = true;
            }catch (IOException ex) {
                Logger.e(TAG, "FileSplitterFetch run " + ex.toString());
                isWork = false;
            }
        } catch (IOException e) {
			Logger.e(TAG, "FileSplitterFetch run " + e.toString());
            isWork = false;
		}
	}
}
