/*
 * Builds and sends HTTP requests for subclasses on Apache HttpClient, using a client or connection
 * built by ProxySdk when a valid proxy has been set. A public entry point stores the Handler and
 * runs a POST, GET or header-only task. The task asks the subclass for params, headers and
 * encrypted bytes, sends them, and passes the result to parseHttpResult(true, ...) or, on failure,
 * parseHttpResult(false, null). Subclasses report to the caller through notifyHttpReqResult, which
 * posts to the stored Handler. Proxy settings and errorCode are static, so every instance and
 * thread shares them.
 */
package com.elrerel.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;

import com.elrerel.proxy.ProxySdk;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

abstract public class HttpBaseReq {
	private static final String TAG = "HttpBaseReq";

	public final static int NET_OK = 0;
	public final static int NET_FAIL = 1;
	public final static int NET_302 = 2;

	// 获取从服务器返回的结果
	public abstract void parseHttpResult(boolean success, String resultStr);

	// 获取HTTP头中相关信息， 返回的Bundle 中保存着需要加入到HTTP头中的信息
	public abstract Bundle prepareHttpRequestHeader();

	// 获取HTTP参数
	public abstract String prepareHttpRequestParams();

	// 加密请求参数
	public abstract byte[] encryptRequest(String reqParams);

	// 获取请求方式
	public abstract String getRequestMethod();

	private Handler mHandler;
	/**
	 * Shared by all instances. A reply that is neither 200 nor 302 stores its HTTP status here
	 * (e.g. 404), and processHttpResult resets it to HTTP_REQUEST_OTHER_ERROR (10001) just before
	 * every success callback, so it only has meaning right after a failure.
	 */
	public static int errorCode = HttpBaseReq.HTTP_REQUEST_OTHER_ERROR;
	
	/**
	 * Static proxy state, read each time a client or connection is built. The defaults (empty ip,
	 * port -1) fail the check for a non-empty ip and a port above -1, so proxying needs all three
	 * setters; port 0 passes the check.
	 */
	private static boolean isProxy = false;
	private static String proxy_ip = "";
	private static int proxy_port = -1;
	// 处理http请求头
	private Bundle prepareRequestHeader() {
		return prepareHttpRequestHeader();
	}

	// 处理http请求参数
	private String prepareRequestContent() {
		return prepareHttpRequestParams();
	}

	public final static int HTTP_CHECK_APP_VER_SUC = 105;
	public final static int HTTP_CHECK_APP_VER_FAIL = 106;
	/**
	 * These reuse the app version codes (105 and 106), so a Handler cannot tell the two kinds of
	 * result apart by message.what alone.
	 */
	public final static int HTTP_GET_FILE_SIZE_SUC = HTTP_CHECK_APP_VER_SUC;
	public final static int HTTP_GET_FILE_SIZE_FAIL = HTTP_CHECK_APP_VER_FAIL;
	public final static int HTTP_GET_ORDERID_CYCLE_SUC = 101;
	public final static int HTTP_GET_ORDERID_CYCLE_FAIL = 102;
	public final static int HTTP_GET_ORDERID_ONCE_SUC = 103;
	public final static int HTTP_GET_ORDERID_ONCE_FAIL = 104;
	public final static int HTTP_GET_ORDERID_SUC = 107;
	public final static int HTTP_GET_ORDERID_FAIL = 108;

	public final static int HTTP_CHECK_APK_VER_SUC = 109;
	public final static int HTTP_CHECK_APK_VER_FAIL = 110;
	
	public final static int HTTP_CHECK_MODULES_VER_SUC = 111;
	public final static int HTTP_CHECK_MODULES_VER_FAIL = 112;
	
	public final static int HTTP_CHECK_MODULES_VER_SUC1 = 113;
	public final static int HTTP_CHECK_MODULES_VER_FAIL1 = 114;
	
	public final static int HTTP_REQUEST_SUCCESS = 10000; //成功
	public final static int HTTP_REQUEST_OTHER_ERROR = 10001; //其他异常
	public final static int HTTP_REQUEST_USER_EXISTS= 10006; //用户已经存在
	public final static int HTTP_REQUEST_USER_TOKEN_TIMEOUT= 10007; //token过期
	public final static int HTTP_REQUEST_GAME_NOT_FOUND = 10008; //游戏不存在
	public final static int HTTP_REQUEST_PARAMS_ERROR = 10009; //参数错误
	public final static int HTTP_REQUEST_USER_ALREADY_LOGIN = 10010; //邮箱或手机号或用户名已经被注册
	public final static int HTTP_WX_NOT_LOGIN = 10023; //微信未登陆
	
	public static void setIsProxy(boolean isproxy) {
		isProxy = isproxy;
		Logger.d(TAG, "setIsProxy isProxy:" + isProxy);
	}
	
	public static void setProxy_ip(String proxyip) {
		proxy_ip = proxyip;
		Logger.d(TAG, "setIsProxy proxy_ip:" + proxy_ip);
	}
	
	public static void setProxy_port(int proxyport) {
		proxy_port = proxyport;
		Logger.d(TAG, "setIsProxy proxy_port:" + proxy_port);
	}
	
	/**
	 * Applies the proxy through ProxySdk to a newly created WebView only when proxying is on and
	 * the address is valid. With proxying off it does nothing, and with a bad address it only
	 * logs.
	 */
	public static void setWebViewProxy(Context ctx, String applicationName) {
		if (isProxy) {
			WebView webView = new WebView(ctx);
			if (proxy_ip != null && !proxy_ip.equals("") && proxy_port > -1) {
				ProxySdk.setWebViewProxy(ctx, webView, proxy_ip, proxy_port, applicationName);
			} else {
				Logger.e(TAG, "setWebViewProxy proxy is error");
			}
		}
		
	}

	public static HttpURLConnection getHttpURLConnection(String surl) {
		HttpURLConnection connection = null;
        try {
    		URL url = new URL(surl);
        	// A direct connection is opened first and is replaced by the ProxySdk one when the
        	// proxy is valid. Any exception, such as a malformed URL, makes the method return
        	// null, so callers must check the result.
        	connection = (HttpURLConnection) url.openConnection();
        	if (isProxy) {
        		if (proxy_ip != null && !proxy_ip.equals("") && proxy_port > -1) {
        			connection = ProxySdk.getInstance().getProxyHttpUrlConnection(url, proxy_ip, proxy_port);      			
        		} else {
        			Logger.e(TAG, "proxy is error");
        		}
        	}
		} catch (Exception e) {
			Logger.e(TAG, "getHttpURLConnection " + e.toString());
			connection = null;
		}
		return connection;
	}
	
	public static HttpClient getHttpClient() {
		// A plain DefaultHttpClient is kept whenever proxying is off or the proxy address is
		// invalid.
		HttpClient client = new DefaultHttpClient();
    	if (isProxy) {
    		if (proxy_ip != null && !proxy_ip.equals("") && proxy_port > -1) {
    			client = ProxySdk.getInstance().getProxyHttpClient(proxy_ip, proxy_port);
    		} else {
    			Logger.e(TAG, "proxy is error");
    		}
    	}
    	return client;
	}
	
	// 执行服务器请求,获取文件大小
	private void executeGetFileSize(String url) {
        // Sends a GET and reports only the Content-Length header, as JSON; the response body is
        // never read.
        HttpClient client = getHttpClient();
        
        HttpGet get = new HttpGet(url);
        
		try {
			// Timeouts are in milliseconds: 20 s to connect and 10 s waiting for data.
			client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 20000);
			client.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 10000);
			            
            HttpResponse response = client.execute(get);           
            if (response != null && response.getStatusLine() != null) {
            	// A 200 reply with no Content-Length header leaves the loop and ends in
            	// parseHttpResult(false, null), the same as a non-200 status.
            	if (response.getStatusLine().getStatusCode() == 200) {	
            		// 首先读取头数据
                    Header[] handers = response.getAllHeaders(); 
                    // Only Content-Length is used, matched without regard to case as HTTP names
                    // are, and passed on as JSON such as {"Content-Length":1024}. A missing header
                    // or a non-numeric value ends in failure.
                    for(Header header:handers)
                    {
                        if(header.getName().equalsIgnoreCase("Content-Length"))
                        {
                            String val = header.getValue();
                            long length=Long.parseLong(val);
                            Log.i(TAG, "length :"+length);
                            JSONObject res1 = new JSONObject();
                            res1.put("Content-Length", length);
                            Log.i(TAG, "res :"+res1.toString());
                            processHttpResult(res1.toString());
                            return;
                        }
                    }
              
            	} else {
            		errorCode = response.getStatusLine().getStatusCode();
            		Logger.e(TAG, "executeGetFileSize() failed  code: " + response.getStatusLine().getStatusCode());                		
            	}
            }
		} catch (UnknownHostException e1) {
        	// On a DNS failure, replice swaps the host for a fixed address and the whole task runs
        	// again on the same thread. That call reports the outcome, so this frame returns
        	// without a failure callback.
        	String newStr = replice(url);
        	executeGetFileSize(newStr);
        	Logger.e(TAG, "UnknownHostException " + e1.toString());
        	return;
        } catch (Exception e) {
        	Logger.e(TAG, "executeHttpTask " + e.toString());
		} finally {
			// Runs on every path, including the retry return. Each retry builds its own client, so
			// each client is shut down exactly once.
			client.getConnectionManager().shutdown();
		}
        
        parseHttpResult(false, null);
	}

	// 执行服务器请求
	private void executeHttpTask(String url) {
		// An empty or null body fails at once, before any client is built.
		String body = prepareRequestContent();
        Logger.i(TAG, "http request body: "+ body);
        if (body == null || body.equals("")) {
        	parseHttpResult(false, null); 
        	return;
        }
        HttpClient client = getHttpClient();
        
        HttpPost post = new HttpPost(url); 
        
		try {
			// addHeader appends rather than replaces, so a Content-Type key in the subclass Bundle
			// is sent as a second header.
			post.addHeader("Content-Type", "application/json");
			            
            Bundle header = prepareRequestHeader();
            if (header != null) {
	            Set<String> keySet = header.keySet();
	            for (String key : keySet) {
	            	// Bundle.getString returns null for a key whose value is not a String, so only
	            	// String entries give a real header value.
	            	String value = header.getString(key);
	                post.addHeader(key, value);
	            }
            }
           
			client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 15000);
			client.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 15000);
			
			// Whatever encryptRequest returns is sent as the raw POST body; the plain body string
			// is used only for logging and the empty check.
			byte [] bs = encryptRequest(body);
			ByteArrayEntity myEntity = new ByteArrayEntity(bs);
            post.setEntity(myEntity);
       
            
            HttpResponse response = client.execute(post);
           
            if (response != null && response.getStatusLine() != null) {
				Logger.e(TAG, "executeHttpTask4 " + url + "---status:"
						+ response.getStatusLine().getStatusCode());
			}
            
            if (response.getStatusLine().getStatusCode() == 200) {				
                HttpEntity entity = response.getEntity();
                byte[] cont = EntityUtils.toByteArray(entity);
        		// The bytes are decoded with the platform default charset, not a charset taken
        		// from the response headers.
        		String result = new String(cont);
                Logger.i(TAG, "http respones body:"+ result);
                processHttpResult(result);
                return;
            } else if (response.getStatusLine().getStatusCode() == 302) {
            	Logger.e(TAG, "execute() failed  code: NET_302" + response.getStatusLine().getStatusCode());
            } else {
            	errorCode = response.getStatusLine().getStatusCode();
            	Logger.e(TAG, "execute() failed code: " + response.getStatusLine().getStatusCode() + " url:"+ url);            		
            }
		} catch (UnknownHostException e1) {
        	String newStr = replice(url);
        	executeHttpTask(newStr);
        	Logger.e(TAG, "UnknownHostException " + e1.toString());
        	return;
        } catch (Exception e) {
        	Logger.e(TAG, "executeHttpTask " + e.toString());
        	e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
        
        parseHttpResult(false, null);
	}

	private void executeHttpTaskGet(String url) {
		String body = prepareRequestContent();
		Logger.i(TAG, "executeHttpTaskGet http request body: "+ body);
        if (body == null || body.equals("")) {
        	parseHttpResult(false, null); 
        	return;
        }
        // The params string becomes the query exactly as given, with nothing URL-encoded: a url
        // ending in /p with body a=1&b=2 gives .../p?a=1&b=2.
        String requestUrl = url + "?" + body;
        Log.d(TAG, "executeHttpTaskGet requestUrl: "+ requestUrl);
        HttpClient client = getHttpClient();
        
        HttpGet get = new HttpGet(requestUrl);
        
		try {
			
			client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
			client.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 10000);
			            
            HttpResponse response = client.execute(get);
           
            if (response != null && response.getStatusLine() != null) {
	           
	            	if (response.getStatusLine().getStatusCode() == 200) {				
	                    HttpEntity entity = response.getEntity();
	                    byte[] cont = EntityUtils.toByteArray(entity);
	            		String result = new String(cont);
	                    Logger.e(TAG, "executeHttpTaskGet http respones body:"+ result);
	                    processHttpResult(result);
	                    return;
	                } else if (response.getStatusLine().getStatusCode() == 302) {
	                	Logger.e(TAG, "executeHttpTaskGet execute() failed  code: NET_302" + response.getStatusLine().getStatusCode());
	                } else {
	                	errorCode = response.getStatusLine().getStatusCode();
	                	Logger.e(TAG, "executeHttpTaskGet execute() failed  code: " + response.getStatusLine().getStatusCode());            		
	                }
            }
		} catch (UnknownHostException e1) {
        	// The retry rewrites the base url, not requestUrl. The new call asks the subclass for
        	// params again and then rebuilds the query.
        	String newStr = replice(url);
        	executeHttpTaskGet(newStr);
        	Logger.e(TAG, "UnknownHostException " + e1.toString());
        	return;
        } catch (Exception e) {
        	Logger.e(TAG, "executeHttpTaskGet " + e.toString());
		} finally {
			client.getConnectionManager().shutdown();
		}
        
        parseHttpResult(false, null);
	}
	
	private void processHttpResult(String resultStr) {
		errorCode = HTTP_REQUEST_OTHER_ERROR;
		// A null result counts as failure; any other string, even an empty one, is passed on as
		// success.
		if (resultStr == null) {
			parseHttpResult(false, null); 
			Logger.e(TAG, "processHttpResult" + resultStr);			
		} else {
			parseHttpResult(true, resultStr);				
		}
	}
	
	public void notifyHttpReqResult(int result) {
		// With no Handler stored, the result is dropped silently. Otherwise the Message is queued
		// to the Handler's thread, so the caller receives it there rather than on the worker
		// thread.
		if (mHandler != null) {
			Message message = new Message();
			message.what = result;
			mHandler.sendMessage(message);

		}
	}
	
	public void notifyHttpReqResult(int result, Object res) {
		if (mHandler != null) {
			Message message = new Message();
			message.what = result;
			if (res != null) {
				message.obj = res;
			}
			mHandler.sendMessage(message);
		}
	}
	
	// 通知http请求状态给上层
	public void notifyHttpReqResult(int result, String res) {
		if (mHandler != null) {
			Message message = new Message();
			message.what = result;
			message.obj = res;
			mHandler.sendMessage(message);

		}
	}

	// 执行http请求
	public void execute(final String url, final Handler handler) {
		// The Handler field belongs to the instance and each call overwrites it. If one instance
		// is reused for overlapping requests, all results go to the last Handler.
		mHandler = handler;
		// Each call starts a fresh thread, so parseHttpResult and the subclass callbacks run off
		// the caller's thread.
		new Thread(new Runnable() {
			public void run() {				
				executeHttpTask(url);
			}
		}).start();
	}

	// Get方法
	public void executeGet(final String url,final Handler handler){

		mHandler = handler;
		new Thread(new Runnable() {
			public void run() {
				executeHttpTaskGet(url);
			}
		}).start();
	}

	// 获取文件大小
	public void executeGetFileSize(final String url, final Handler handler) {
		mHandler = handler;
		new Thread(new Runnable() {
			public void run() {
				executeGetFileSize(url);
			}
		}).start();
	}
	
	// 在当前线程直接执行http请求
	public void executeHttpDirectly(final String url, final Handler handler){
		mHandler = handler;
		// Blocks the calling thread for the whole request, including any DNS retry.
		executeHttpTask(url);
	}

/* 
 * 	  截取url中的ip
 */
	private static String getHost(String url) {
		// Returns the text between the first :// and the next slash, with any port included. If
		// the text after :// is a.b.com:8080/x, the result is a.b.com:8080; a string without ://
		// gives an empty result.
		Logger.e(TAG, "getHost");
		String detailPre = "://";
		String httpUrl = "";
		int detailLen = detailPre.length();
		
		// The scheme's "://", http or https, is found anywhere in the string, not only at the start.
		int sindex = url.indexOf(detailPre);
		if (sindex != -1) {
			String detailEnd = url.substring(sindex+detailLen, url.length());
			
			int endindex = detailEnd.indexOf("/");
			if (endindex != -1) {
				httpUrl = detailEnd.substring(0, endindex);
			} else {
				httpUrl = detailEnd;
			}
		}
		
		return httpUrl;
	}
	
/*
 *            替换url中的ip
 */
	public static String replice(String str) {
		Logger.e(TAG, "replice");
		String seo = getHost(str);
		// The host is used as a regular expression, so every match anywhere in the URL is
		// replaced. A port kept in the host is replaced along with it: a.b.com:8080 followed by /x
		// becomes the literal followed by /x.
		String newStr = str.replaceAll(seo, "203.0.113.10");
		
		return newStr;
	}
}
