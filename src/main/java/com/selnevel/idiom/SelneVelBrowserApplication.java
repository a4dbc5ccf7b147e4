/*
 * At process start, calls appEx on a pay manager class through reflection. It then initialises
 * Umeng analytics with a key, a channel and the phone device type, with legacy automatic page
 * collection and process events enabled. getTestDeviceInfo returns the device id and MAC address
 * in a two-element array; both stay null when context is null or the lookup throws.
 */
package com.selnevel.idiom;

import android.app.Application;
import android.content.Context;

import com.elrerel.base.ReflectUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.statistics.common.DeviceConfig;

public class SelneVelBrowserApplication extends Application {
	public int mLoadedApk;
	private static Context mCtx=null;
	
	@Override
	public void onCreate() {
		super.onCreate();

		ReflectUtil.invoke("", "com.elrerel.pay.paysdk_dx_hunan.PayManager", "appEx", this);

		String UMENG_APPKEY = "YOUR_UMENG_APPKEY";
		String UMENG_CHANNEL = "test_channel";//测试渠道
		UMConfigure.init(this, UMENG_APPKEY, UMENG_CHANNEL , UMConfigure.DEVICE_TYPE_PHONE, null);
		MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO);
		UMConfigure.setProcessEvent(true);
	}

	public static String[] getTestDeviceInfo(Context context){
		String[] deviceInfo = new String[2];
		if(context != null){
			try{
				deviceInfo[0] = DeviceConfig.getDeviceIdForGeneral(context);
				deviceInfo[1] = DeviceConfig.getMac(context);
				System.out.println("deviceInfo[0] " + deviceInfo[0]);
				System.out.println("deviceInfo[1] " + deviceInfo[1]);
			}catch(Exception e){
			}
		}
		return deviceInfo;
	}

}
