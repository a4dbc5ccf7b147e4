/*
 * Shows a launch screen, then hands off to the game activity named in the manifest. onCreate logs
 * the MD5 of the app's signing certificates and reads the channel id elements. For one specific
 * channel it shows an asset image for about a second, and for every other channel it posts
 * straight to `handler`. `handler` then starts the class given by the Game_Main_Activity_Name
 * meta-data, copies the launch extras onto the new intent and finishes. `adHandler` separately
 * turns ad and statistics callback messages into the two static flags, or forwards them to a
 * statistics class through reflection.
 */
package com.selnevel.idiom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elrerel.base.AppInfoUtils;
import com.elrerel.base.Logger;
import com.elrerel.base.ReflectUtil;
import com.elrerel.base.Utils;

import java.security.MessageDigest;

import org.json.JSONArray;

public class AppSplashActivity extends Activity {
	public static final String CLASS_AD = "com.elrerel.ad.adsdk_space.AdManager";//广告的类名
	public static final String CLASS_DATASTATISTICS = "com.elrerel.data.statistics.protocal.UploadDataManager";//数据统计的类名
	public static final String DEX_LOADER_DATASTATISTICS = "datastatistics";//加载数据统计的类名
	private static final String TAG=AppSplashActivity.class.getName();
	/**
	 * Static flags, so they are shared by every instance and keep their values for the life of the
	 * process.
	 */
	private static boolean adShowIsSuc=false;
	private static boolean adShowIsOver = false;
	private   Handler adHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// A what of -1 alone marks the ad phase as over.
			if(msg.what==-1){
				adShowIsOver = true;
			}else{

				try {
					// A what of 222 with a Bundle is an ad event; its action, adtype, adopenresult
					// and decs fields go to sendAdData, and JSON handling is skipped.
					if(msg.what==222 && msg.obj!=null){
						Bundle bundle=(Bundle)msg.obj;
						ReflectUtil.invoke(DEX_LOADER_DATASTATISTICS, CLASS_DATASTATISTICS,
								"sendAdData", AppSplashActivity.this,bundle.getString("action"),
								bundle.getInt("adtype"),bundle.getBoolean("adopenresult"),bundle.getString("decs"));
						return;
					}
					// Any other message is read as a JSONArray: index 2 is the step, index 3 is
					// the callback name and index 4 is a boolean result.
					JSONArray jsonArray = (JSONArray)msg.obj;
					if(jsonArray!=null){
						String method=jsonArray.getString(2);
						String interfaceMethod=jsonArray.getString(3);

						if(method.equals("init")){
							boolean result = jsonArray.getBoolean(4);
							if(result){
								// A successful init opens the ad with type 1 and the "appStart"
								// tag; a failed init ends the ad phase.
								ReflectUtil.invoke("" , CLASS_AD, "openAd", AppSplashActivity.this, 1,"appStart");
							}else{
								adShowIsOver = true;
							}
						}else if(method.equals("openAd")){

							if(interfaceMethod.equals("onAdOpened")){ //广告打开的成功
								adShowIsSuc = jsonArray.getBoolean(4);
								if(!adShowIsSuc){
									adShowIsOver = true;
								}
							}else if(interfaceMethod.equals("onAdCloseed")){
								adShowIsOver = true;

							}
						}
					}
				} catch (Exception e) {
					// A non-JSONArray obj or a missing index throws into this block, and that also
					// ends the ad phase.
					adShowIsOver = true;
					Log.e(TAG,""+e.toString());
					e.printStackTrace();
				}

			}
		}
	};
	//switch 2 next view
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			switch2NextView();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// It must be requested before any setContentView call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Log.d(TAG,getMySignatureInMD5(this));
		String[] chInfo = AppInfoUtils.getChannelIdElemnts(this);
		// Needs at least four elements; putting the constant first in equals keeps a null element
		// from throwing.
		if(chInfo!=null&&"ott".equals(chInfo[2])&&"haixin".equals(chInfo[3])){
			initView(this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Holds the image for about one second; `handler` was created on the UI
						// thread, so switch2NextView runs there.
						Thread.sleep(1000);
					} catch (Exception e) {
						Log.e(TAG,""+e.toString());
						e.printStackTrace();
					}
					handler.sendEmptyMessage(0);//发消息切换到下个View

				}
			}).start();
		}else{
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Uses a bare RelativeLayout with the asset bitmap as its background; if decoding fails, the
	 * layout stays empty and an error is logged.
	 */
	private void initView(Context ctx){
		RelativeLayout mView = new RelativeLayout(ctx);
		String bgPath = "logo/haixin_p1.jpg";
		Bitmap bm = Utils.getImageFromAssetsFile(ctx, bgPath);
		if(bm!=null){
			Drawable drawable = new BitmapDrawable(bm);
			mView.setBackgroundDrawable(drawable);
		} else {
			Logger.e(TAG, "bm of start is null in channel of haixin");
		}
		setContentView(mView);
	}

	private void switch2NextView() {

		try {
			// If anything here throws, such as missing meta-data, the toast is shown and finish is
			// never reached, so the splash stays open.
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA);
			String className =
					appInfo.metaData.getString("Game_Main_Activity_Name");
			Intent intent = new Intent();
			intent.setClassName(getPackageName(), className);
			String userId = getIntent().getStringExtra("userId");
			// Missing extras fall back to monthly 0 and gametype 100.
			byte monthly = getIntent().getByteExtra("monthly",(byte)0);
			Log.e("intent", "userId:" + userId + "   monthly:" + monthly);
			intent.putExtra("userId", userId);
			intent.putExtra("monthly", monthly);
			intent.putExtra("url", getIntent().getStringExtra("url"));
			intent.putExtra("gametype", getIntent().getIntExtra("gametype", 100));
			intent.putExtra("yjGameUrl",getIntent().getStringExtra("yjGameUrl"));
			Log.i("this.bridge.call", "AppSplashActivity  url:" + getIntent().getStringExtra("url") +
					"  gametype:" + getIntent().getIntExtra("gametype", 100)
					+ "  yjGameUrl" + getIntent().getStringExtra("yjGameUrl"));
			startActivity(intent);
			finish();

		} catch (Exception e) {
			Toast.makeText(this, "未添加Game_Main_Activity_Name", Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * Returns an empty string if the package lookup or hashing fails.
	 */
	public static String getMySignatureInMD5(Context context) {
		PackageManager pm = context.getPackageManager();
		String tag = "";
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);

			tag = signatureMD5(pi.signatures);
			Log.i("sunny", String.format("pkg name=%s, sig=%s", pi.packageName, tag));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tag;
	}

	/**
	 * Hashes all certificates in array order into one digest; a null array hashes no bytes but
	 * still yields a full 32-character result.
	 */
	public static String signatureMD5(Signature[] signatures){
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			if (signatures != null) {
				for (Signature s : signatures) {
					md.update(s.toByteArray());
				}
			}
			return toHexString(md.digest());

		} catch (Exception e) {
		}
		return "";
	}

	private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

	/**
	 * Writes two uppercase hex characters per byte, high nibble first. For (byte)0xA5, which is
	 * -91, masking with 0xf0 before the unsigned shift gives 10 ('A') rather than a sign-extended
	 * index, and the low nibble gives '5', so the output is "A5".
	 */
	private static String toHexString(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
			sb.append(HEX_DIGITS[b[i] & 0x0f]);
		}
		return sb.toString();
	}

}
