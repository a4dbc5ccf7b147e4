/*
 * Downloads one URL into a file by splitting it into byte ranges fetched in parallel. down() asks
 * GetFileSize for the length, and the answer comes back to the inner handler. That handler reads
 * Content-Length from a JSON string, creates the temp file and starts a worker thread. The worker
 * launches threadCount FileSplitterFetch threads, sums their byte counts every 200 ms to post
 * UI_ANIMA percentages to mHandler, and finally renames the temp file to fileName. Each failure
 * and the final success go to mHandler as a DOWN_SO message, with the code in arg1 and a text in
 * obj.
 */
package com.elrerel.update.down;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elrerel.base.Logger;
import com.elrerel.update.config.Constants;
import com.elrerel.update.data.GetFileSize;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class DownFileManager {

    private static final String TAG = "DownFileManager";

	/**
	 * DOWN_FAIL and DOWN_SUC are the codes placed in arg1 of the DOWN_SO messages sent to
	 * mHandler.
	 */
	public static final int DOWN_FAIL = 0;
	public static final int DOWN_SUC = 1;
	public static final int DOWN_ING = 2;

    private Context mCtx = null;

	private String downUrl = "";
	private String downDirPath = "";
	private String fileName = "";
	private String tempFileName = "";
	private int threadCount = 1;
    private Handler mHandler = null;

	/**
	 * fileSize is set from the Content-Length reply; downSize and percent hold the running total
	 * of the handler's case 2.
	 */
	private long fileSize = 0;
    private long downSize = 0;
    private int percent = 0;

    private File tmpFile = null;

	public DownFileManager(Context ctx, String downUrl, String downDirPath, String fileName, String tempFileName, int threadCount, Handler handler) {
        this.mCtx = ctx;
		this.downUrl = downUrl;
		this.downDirPath = downDirPath;
		this.fileName = fileName;
		this.tempFileName = tempFileName;
		this.threadCount = threadCount;
        mHandler = handler;

		// mkdir creates only the last directory level, so the parent of downDirPath must already
		// exist.
		File file = new File(downDirPath);
		if (!file.exists()) {
			file.mkdir();
		}

        // A leftover temp file from an earlier run is removed so the new download starts from an
        // empty file.
        tmpFile = new File(this.downDirPath, this.tempFileName);
        if (tmpFile.exists()) {
            tmpFile.delete();
        }
	}

	public void down() {
		isDownComplete();

		GetFileSize getFileSize = new GetFileSize();
		// The size result arrives asynchronously at the inner handler below, not at mHandler.
		getFileSize.executeGetFileSize(downUrl, handler);
	}

	private boolean isDownComplete() {
		return false;
	}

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

	/**
	 * Does nothing when no outer Handler was given; the text travels in obj for the receiver.
	 */
	private void sendMsg(int code, String msg) {
        if (mHandler != null) {
            Message message = new Message();
            message.what = Constants.DOWN_SO;
            message.arg1 = code;
            message.obj = msg;
            mHandler.sendMessage(message);
        }
	}

	/**
	 * Created with the no-argument Handler constructor during field initialization, so it binds to
	 * the Looper of the thread that constructs DownFileManager, which must have one.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GetFileSize.HTTP_GET_FILE_SIZE_FAIL: {
				Log.e(TAG, "GetFileSize.HTTP_GET_FILE_SIZE_FAIL");
				sendMsg(DOWN_FAIL, "get file size fail");
				break;
			}
			case GetFileSize.HTTP_GET_FILE_SIZE_SUC: {
				try{
					JSONObject json = new JSONObject((String) msg.obj);
					if(json == null){
                        Logger.e(TAG, "json is null");
						sendMsg(DOWN_FAIL, "get file size fail");
						return;
					}
					// The reply must be a JSON string with a numeric Content-Length; bad JSON or a
					// missing key ends in the catch and a DOWN_FAIL report.
					fileSize = json.getLong("Content-Length");
				}catch(Exception e){
                    Logger.e(TAG, "HTTP_GET_FILE_SIZE_SUC " + e.toString());
					sendMsg(DOWN_FAIL, "get file size fail e");
					return;
				}

				try{
					// A positive size is required because it is the divisor of both the range
					// split and the progress percentage below.
					if (fileSize > 0) {
					    tmpFile.createNewFile();
					}else {
						sendMsg(DOWN_FAIL, "fileSize < 0");
						return;
					}
				}catch (IOException e) {
                    Logger.e(TAG, "tmpFile.createNewFile() " + e.toString());
					sendMsg(DOWN_FAIL, "createNewFile e");
					return;
				}

				// The split, polling and rename run off the handler thread because the loop below
				// sleeps between checks.
				new Thread(new Runnable() {
					public void run() {
						FileSplitterFetch[] fsfArray = new FileSplitterFetch[threadCount];

						long block;
						// Rounds the block size up so threadCount blocks cover the file: fileSize
						// 10 with 3 threads gives block 4 and ranges 0-3, 4-7 and 8-10, the last
						// one ending at fileSize.
						if(fileSize % threadCount == 0){
							block = fileSize / threadCount;
						}else {
							block = fileSize / threadCount + 1;
						}

						// The shared static flag is reset before any fetch starts, since a failure
						// in an earlier download leaves it false.
						FileSplitterFetch.isWork = true;
						for (int i = 0; i < fsfArray.length; i++) {
							long start = i * block;
							long end;
							if (start + block >= fileSize) {
								end = fileSize;
							}else {
								end = start + block - 1;
							}

							try{
								FileSplitterFetch fileSplitterFetch = new FileSplitterFetch(mCtx, i, downUrl, downDirPath + "/" + tempFileName, start, end, null);
								fileSplitterFetch.start();

								fsfArray[i] = fileSplitterFetch;
							}catch (IOException e){
                                Logger.e(TAG, "fileSplitterFetch.start() " + e.toString());
								// Clearing the shared flag makes fetch threads that have already
								// started leave their read loops.
								FileSplitterFetch.isWork = false;
								sendMsg(DOWN_FAIL, "createFileSplitterFetch e");
								return;
							}
						}

						boolean isFinish = false;

						long downloadSize;
						int progress = 0;
						long timeStart;
						long timeCurrent;
						timeStart = System.currentTimeMillis();
						// Poll the fetch threads until all of them have finished
						while (!isFinish) {
							// Assume finished until some fetch reports it is not over;
							// downloadSize is rebuilt from zero on each pass.
							isFinish = true;
							downloadSize = 0;
							for (int i = 0; i < fsfArray.length; i++) {
								// A failing fetch thread clears the shared static flag, which
								// aborts the whole download here.
								if (!FileSplitterFetch.isWork()) {
                                    Logger.e(TAG, "down so fail");
									sendMsg(DOWN_FAIL, "thread is not working");
									return;
								}
								downloadSize += fsfArray[i].getDownSize();

								if (!fsfArray[i].isDownOver()) {
									isFinish = false;
								}
							}
							// For example, 3000 of 12000 bytes gives 300000 / 12000 = 25.
							progress = (int)(100 * downloadSize / fileSize);
							Logger.i(TAG, "downSize:" + downloadSize + " progress:" + progress);
							Message msg = mHandler.obtainMessage();
							msg.what = Constants.UI_ANIMA;
							msg.obj = progress;
							mHandler.sendMessage(msg);
														
							timeCurrent = System.currentTimeMillis();
							int usedTime = (int) ((timeCurrent - timeStart) / 1000);
							Logger.i(TAG, "curTime = " + timeCurrent + " downloadSize = " + downloadSize + " usedTime " + usedTime);
							
							try {
								Thread.sleep(200);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
                        Logger.i(TAG, "down so suc");

						// Reached only after every fetch reported isDownOver, so the temp file is
						// fully written before it is renamed to fileName.
						if (deleteFile()) {
							sendMsg(DOWN_SUC, "down suc");
						} else {
							sendMsg(DOWN_FAIL, "rename fail");
						}
					}
				}).start();

				break;
			}
			// Adds each arg1 byte increment to downSize and posts UI_ANIMA only when the whole
			// percent changes: 512 bytes of a 2048 byte file moves percent from 0 to 25.
			case 2: {
                int arg1 = msg.arg1;
                Logger.i(TAG, "arg1:" + arg1);
                Logger.i(TAG, "downSize:" + downSize);
                downSize += arg1;
                Logger.i(TAG, "downSize:" + downSize);
                Logger.i(TAG, "fileSize:" + fileSize);
                int temppercent = (int) (((float) downSize / fileSize) * 100);
                Logger.i(TAG, "temppercent:" + temppercent +"----percent:"+percent);
                if(temppercent != percent){
                	if (mHandler != null) {
                		Message message = new Message();
                		message.what = Constants.UI_ANIMA;
                		message.obj = temppercent;
                		mHandler.sendMessage(message);
                	}
                	percent = temppercent;
                }
				break;
            }
			default:
				break;
			}
		}
		
	};
}
