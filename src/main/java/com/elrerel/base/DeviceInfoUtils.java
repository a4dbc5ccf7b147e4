/*
 * Reads device identity and network details: OS version and a brand-model string, the Wi-Fi
 * address and the first non-loopback IPv4 address, the MAC address from sysfs, the serial number
 * and the screen size. setParams lets callers reach two of these by method name. Most read
 * failures end as an empty string or null instead of an exception.
 */
package com.elrerel.base;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class DeviceInfoUtils {
	private final static String TAG = DeviceInfoUtils.class.getName();
	/**
	 * Only "getSysVersion" and "getDeviceUa" are recognised; any other name, or an exception, is
	 * logged and null is returned.
	 */
	public static Object setParams(String methodName, Object... objs) {
		Object object =  null;
		try {
			if (methodName.equals("getSysVersion")) {
				object = DeviceInfoUtils.getSysVersion();
			} else if (methodName.equals("getDeviceUa")) {
				object = DeviceInfoUtils.getDeviceUa();
			} else {
				Log.e(TAG,"setParams "+methodName+" is error");
			}
		} catch (Exception e) {
			Log.e(TAG,"setParams "+e.toString());
		}
		return object;
	}

	public static String getSysVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceUa() {
		// For example, brand "Acme" and model "X1" give "Acme-X1".
		return  Build.BRAND + "-" + Build.MODEL;
	}


	public static String getWifiIp(Context ctx) {
		WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		String ip = Utils.intToIp(ipAddress);
		return  ip;
	}

	/**
	 * Despite the name, walks every interface and returns the first non-loopback IPv4 address,
	 * which may belong to Wi-Fi; returns "" when none exists or enumeration fails.
	 */
	public static String getEthernetIp()
	{
		String ipAddress = "";
		try
		{
			Enumeration<NetworkInterface> enumerationNetworkInterface = NetworkInterface.getNetworkInterfaces();
			while (enumerationNetworkInterface.hasMoreElements())
			{
				NetworkInterface networkInterface = enumerationNetworkInterface.nextElement();
				Enumeration<InetAddress> enumerationInetAddres = networkInterface.getInetAddresses();
				while (enumerationInetAddres.hasMoreElements())
				{
					InetAddress inetAddress = enumerationInetAddres.nextElement();
					// ipAddress is overwritten for each address checked, so the reset after the
					// loops is needed to return "" rather than the last IPv6 or loopback address
					// seen.
					ipAddress = inetAddress.getHostAddress();
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address)
					{
						Logger.d(TAG,"ipAddress "+ipAddress);
						return ipAddress;
					}
				}
			}
			ipAddress = "";
		}catch (Exception e)
		{
			e.printStackTrace();
			Logger.e(TAG,"getEthernetIp "+e.toString());
			ipAddress = "";
		}
		return ipAddress;
	}

	public static String getMac() {
		String myeth0MacAddress = "";
		String eth0MacAddress = getEth0MacAddress();
		String wlanMacAddress = getWlanMacAddress();
		// eth0 is preferred; wlan0 is used only when eth0 gives null or "", and "" is returned
		// when both fail.
		if (eth0MacAddress != null && !eth0MacAddress.equals("")) {
			myeth0MacAddress = eth0MacAddress;
		} else if (wlanMacAddress != null && !wlanMacAddress.equals("")) {
			myeth0MacAddress = wlanMacAddress;
		}else {
			Logger.e(TAG, "mac is null");
		}
		return myeth0MacAddress;
	}

	/**
	 * get eth0 mac
	 * @return eth0 mac address in upper case
	 */
	public static String getEth0MacAddress() {
		String macInfoPath = "/sys/class/net/eth0/address";
		 return readMacAddressFile(macInfoPath);
	}

	public static String getWlanMacAddress() {
		String macInfoPath = "/sys/class/net/wlan0/address";
		return readMacAddressFile(macInfoPath);
	}

	public static String readMacAddressFile(String  macInfoPath){
		String mac = "";
		File f = new File(macInfoPath);
		try {
			InputStream is = new FileInputStream(f);
			InputStreamReader inputreader = new InputStreamReader (is);
			BufferedReader buffreader = new BufferedReader (inputreader);
			// An empty file makes readLine return null; toUpperCase then throws, the catch
			// swallows it and null is returned, while a missing file returns "".
			mac = buffreader.readLine();
			buffreader.close();
			is.close();
			mac = mac.toUpperCase();
		} catch(Exception e){
		}
		return mac;
	}

	public static String getSerialNumber() {
		return Build.SERIAL;
	}

	//mac to mac12
	public static String MacCutColon (String mac) {
		// Keeps two characters at offsets 0, 3, 6, 9, 12 and 15, dropping the separators:
		// "aa:bb:cc:dd:ee:ff" gives "aabbccddeeff". Input shorter than 17 characters throws
		// StringIndexOutOfBoundsException.
		int len = 2;
		String mac12 = mac.substring(0,len);
		for(int i=1;i<6;i++) {
			mac12 += mac.substring(i*3,i*3+len);
		}
		return mac12;
	}

	//get screen px
	public static int[] getScreenPx(Context ctx) {
		// Index 0 holds the width and index 1 the height, in pixels, of the default display.
		int[] screenPx = {0,0};
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);

		int screenWidth = dm.widthPixels;
		int screenHeigh = dm.heightPixels;
		screenPx[0] = screenWidth;
		screenPx[1] = screenHeigh;
		return screenPx;
	}
}
