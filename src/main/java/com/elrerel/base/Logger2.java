/*
 * Wraps android.util.Log in instances made by createLogger, and each instance puts a class name in
 * front of its messages. The tag and the debug switch are static and set together by init, while
 * each instance has its own on/off switch. A message is written only when both switches are on,
 * except through all(), which ignores them.
 */
package com.elrerel.base;

import android.text.TextUtils;
import android.util.Log;

public class Logger2 {
	private static String LOG_TAG = "Log";
	private static boolean sDebug = true;
	private String mClassName;

	private boolean isOpenLog = true;/* 开启控制台 */

	private Logger2() {
	}
	
	/**
	 * An empty or null tag makes init change nothing, not even the debug flag.
	 */
	public static void init(String tag, boolean debug){
		if (!TextUtils.isEmpty(tag)) {
			Logger2.LOG_TAG = tag;
			sDebug = debug;
		}	
	}
	public static Logger2 createLogger(String className) {
		Logger2 logger = new Logger2();
		if (className != null) {
			// The name is joined to each message with no separator, so name Foo and message bar
			// log Foobar.
			logger.mClassName = "" + className;
		} else {
			logger.mClassName = "";
		}

		return logger;
	}

	public void e(String error) {
		if (sDebug) {
			if (isOpenLog) {
				Log.e(LOG_TAG, mClassName + error);
			}
		}
	}

	public void e(Throwable throwable) {
		if (sDebug) {
			if (isOpenLog) {
				// Logs the throwable with an empty message and without the class-name prefix.
				Log.e(LOG_TAG, "", throwable);
			}
		}
	}

	public void e(String error, Throwable throwable) {
		if (sDebug && isOpenLog) {
			// A null or empty message becomes empty here, whereas the other methods would print
			// null.
			String s = TextUtils.isEmpty(error) ? "" : error;
			Log.e(LOG_TAG, mClassName + s, throwable);
		}
	}

	public void w(String error) {
		if (sDebug) {
			if (isOpenLog) {
				Log.w(LOG_TAG, mClassName + error);
			}
		}
	}

	public void w(String error, Throwable throwable) {
		if (sDebug) {
			if (isOpenLog) {
				Log.w(LOG_TAG, mClassName + error, throwable);
			}
		}
	}

	public void i(String msg) {
		if (sDebug) {
			if (isOpenLog) {
				Log.i(LOG_TAG, mClassName + msg);
			}
		}
	}

	public void i(String msg, Throwable throwable) {
		if (sDebug) {
			if (isOpenLog) {
				Log.i(LOG_TAG, mClassName + msg, throwable);
			}
		}
	}

	public void d(String msg) {
		if (sDebug) {
			if (isOpenLog) {
				Log.d(LOG_TAG, mClassName + msg);
			}
		}
	}

	public void d(String msg, Throwable throwable) {
		if (sDebug) {
			if (isOpenLog) {
				Log.d(LOG_TAG, mClassName + msg, throwable);
			}
		}
	}

	public void v(String msg) {
		if (sDebug) {
			if (isOpenLog) {
				Log.v(LOG_TAG, mClassName + msg);
			}
		}
	}

	public void v(String msg, Throwable throwable) {
		if (sDebug) {
			if (isOpenLog) {
				Log.v(LOG_TAG, mClassName + msg, throwable);
			}
		}
	}

	public void all(String msg) {
		Log.d(LOG_TAG, mClassName + msg);
	}

	public void all(String msg, Throwable throwable) {
		Log.d(LOG_TAG, mClassName + msg, throwable);
	}

	public void setOpenLogcat(boolean on) {
		this.isOpenLog = on;
	}

}
