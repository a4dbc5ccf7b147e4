/*
 * Sets the JVM-wide system properties http.proxyHost, http.proxyPort, https.proxyHost and
 * https.proxyPort to one host and port, then logs the call. Gives true, or false if setting a
 * property throws.
 */
package com.elrerel.proxy;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

public class UnUtils {
	private static final String TAG = "UnUtils";

	/**
	 * Points the app's HTTP and HTTPS proxy settings at host:port.
	 */
	public static boolean setWebViewProxy(Context context, WebView webView, String host, int port, String appClassName) {
		try {
			System.setProperty("http.proxyHost", host);
			// Ports are stored as decimal text, e.g. 8888 becomes "8888".
			System.setProperty("http.proxyPort", String.valueOf(port));
			System.setProperty("https.proxyHost", host);
			System.setProperty("https.proxyPort", String.valueOf(port));
			Log.d(TAG, "setWebViewProxy " + appClassName + " " + host + ":" + port);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "setWebViewProxy " + e.toString());
			return false;
		}
	}
}
