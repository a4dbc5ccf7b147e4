/*
 * Builds network objects that may go through a proxy: a SOCKS-routed Socket, an HTTP-proxied
 * HttpURLConnection or an Apache HttpClient with a default proxy route. In each of these three
 * builders, a null or empty proxy address means a direct connection. Exceptions are logged and
 * turned into a null return. WebView proxy setup is passed straight to UnUtils.
 */
package com.elrerel.proxy;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class ProxySdk {
	private String TAG = ProxySdk.class.getName();
	/**
	 * Created when the class loads, so getInstance hands back this shared object. Its null branch
	 * would only create an unshared new one.
	 */
	private static ProxySdk instance = new ProxySdk();

	public static ProxySdk getInstance() {
		if (instance == null)
			return new ProxySdk();
		else
			return instance;
	}

	public static boolean setWebViewProxy(Context context, WebView webView,
			String host, int port, String className) {
		return UnUtils.setWebViewProxy(context, webView, host, port, className);
	}

	public Socket getProxySocket(String destAddress, int destPort,
			String proxyAddress, int proxyPort, int timeout) {
		Socket sock = null;
		try {
			if ((proxyAddress != null) && (!proxyAddress.equals(""))) {
				// Through a SOCKS proxy, connect waits at most timeout milliseconds for the
				// destination; a timeout of 0 waits indefinitely.
				Proxy sock_proxy = new Proxy(Proxy.Type.SOCKS,
						new InetSocketAddress(proxyAddress, proxyPort));
				sock = new Socket(sock_proxy);
				sock.connect(new InetSocketAddress(destAddress, destPort),
						timeout);
				Log.d(TAG, "getProxySocket sock = " + sock);
			} else {
				// The direct path connects inside the constructor, so the timeout argument does
				// not apply here.
				sock = new Socket(destAddress, destPort);
			}
		} catch (Exception e) {
			Log.e(TAG, "error = " + e);
			try {
				// Closes a socket that was created but failed to connect, then reports the failure
				// as null.
				if (sock != null) sock.close();
			} catch (Exception ce) {
			}
			sock = null;
		}
		return sock;
	}

	public HttpURLConnection getProxyHttpUrlConnection(URL url,
			String proxyAddress, int proxyPort) {
		HttpURLConnection httpURLConnection = null;
		try {
			if ((proxyAddress != null) && (!proxyAddress.equals(""))) {
				InetSocketAddress addr = new InetSocketAddress(proxyAddress,
						proxyPort);
				Proxy proxy = new Proxy(Proxy.Type.HTTP, addr);
				// openConnection only prepares the connection, and nothing is sent until the
				// caller connects or reads. A non-HTTP URL fails the cast and ends in null.
				httpURLConnection = (HttpURLConnection) url
						.openConnection(proxy);

				Log.d(TAG, "conn = " + httpURLConnection.toString());
			} else {
				httpURLConnection = (HttpURLConnection) url.openConnection();
			}
		} catch (Exception e) {
			Log.e(TAG, "error = " + e);
			httpURLConnection = null;
		}
		return httpURLConnection;
	}

	public HttpClient getProxyHttpClient(String proxyAddress, int proxyPort) {
		HttpClient httpClient = null;
		try {
			httpClient = new DefaultHttpClient();
			if ((proxyAddress != null) && (!proxyAddress.equals(""))) {
				HttpHost proxy = new HttpHost(proxyAddress, proxyPort);
				// This is the Apache HttpClient parameter key for the default proxy route, so
				// every request from this client goes through the proxy.
				httpClient.getParams().setParameter(
						"http.route.default-proxy", proxy);
			}
			Log.d(TAG, "httpClient = " + httpClient.toString());
		} catch (Exception e) {
			Log.e(TAG, "error = " + e);
			httpClient = null;
		}
		return httpClient;
	}

	public boolean ftpProxy(String destAddress, int destPort,
			String proxyAddress, int proxyPort, String userName, String password,
			String downloadPath, String fileName, String savePath){
		return false;
	}

}
