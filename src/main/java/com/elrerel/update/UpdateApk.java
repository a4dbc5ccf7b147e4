/*
 * Checks for a newer build of an app and installs it. updateApk stores the app name, versions and
 * URL, prepares the APK directory and starts a server version check. The check's reply posts
 * message 0 to mHandler, which compares the running version, the highest APK already in the
 * directory and the server version. Message 2 installs the local APK, message 3 downloads the
 * server build and installs it once downApkHandler receives DOWN_SUC, and message 1 stops.
 * Installing shows a dialog when showUi is set; otherwise it tries a silent pm install and falls
 * back to the system installer.
 */
package com.elrerel.update;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.elrerel.base.AppInfoUtils;
import com.elrerel.base.Configs;
import com.elrerel.base.FilesUtils;
import com.elrerel.base.Logger;
import com.elrerel.base.Utils;
import com.elrerel.update.data.CheckMoludesVersion;
import com.elrerel.update.down.DownFileManager;
import com.elrerel.update.model.ModulesInfo;
import com.elrerel.update.widget.CustomDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 用来实现APK静默升级的类
 * 
 */
public class UpdateApk {
	private static final String TAG = "UpdateApk";
	private Context mCtx = null;
	private boolean showUi = false;
	private String appName = "";
	/**
	 * Version whose APK will be installed. It starts as the caller's version and is replaced by
	 * the winner in getMaxVersion before any install.
	 */
	private String maxVer = "1.0.0";
	private String updateUrl = "";
	private ModulesInfo modulesInfo = new ModulesInfo();
	private static final String APK_TAG = ".apk";
	private static final String VERSION_TAG = "_v";

	/**
	 * 升级APK
	 * 
	 * @param context
	 *            上下文
	 * @param showui
	 *            显示UI标识
	 * @param appname
	 *            应用名称
	 * @param appver
	 *            应用版本
	 */
	public void updateApk(Context context, boolean showui, String appname,
			String appver) {
		updateApk(context, showui, appname, appver, "");
	}

	/**
	 * 升级APK
	 * 
	 * @param context
	 *            上下文
	 * @param showui
	 *            显示UI标识
	 * @param appname
	 *            应用名称
	 * @param appver
	 *            应用版本
	 * @param url
	 *            升级URL
	 */
	public void updateApk(Context context, boolean showui, String appname,
			String appver, String url) {
		this.mCtx = context;
		this.showUi = showui;
		// appname must contain ".apk", and the stem before its first occurrence becomes appName,
		// so "game.apk" gives "game". Without ".apk", indexOf returns -1 and substring throws.
		this.appName = appname.substring(0, appname.indexOf(APK_TAG));
		this.maxVer = appver;
		this.updateUrl = url;

		modulesInfo.setModuleName(appname);
		modulesInfo.setLocalVersion(appver);

		setApkPathDir(context);
		// Must run after setApkPathDir, because the later comparison scans apkPathDir.
		getServiceVer(context, modulesInfo);
	}

	private String apkPathDir = "";

	private void setApkPathDir(Context ctx) {
		// 取出程序的包名
		String packageName = AppInfoUtils.getPackageName(ctx);

		// 获取APK的路径
		apkPathDir = Utils.checkApkDownpath(ctx, packageName + File.separator
				+ "apk");

		// Falls back to a shared modules/apk location when the package-specific path comes back
		// null or empty.
		if (apkPathDir == null || apkPathDir.equals("")) {
			apkPathDir = Utils.checkDownpath(ctx, File.separator + "modules"
					+ File.separator + "apk");
		}
		Logger.e(TAG, "apkPathDir " + apkPathDir);
		File apkPathFile = new File(apkPathDir);
		if (!apkPathFile.exists()) {
			try {
				apkPathFile.mkdirs();
			} catch (Exception e) {
				Logger.e(TAG, "createNewFile " + e.toString());
			}
		}
	}

	private void downApk(Context ctx, String downApkPath) {
		// The final and temporary names share the appName_v<version> stem, for example
		// game_v2.4.0.apk and game_v2.4.0.tmp. The .tmp name lacks ".apk", so getMaxVersionLocal
		// never counts a file under that name.
		String downName = appName + VERSION_TAG
				+ modulesInfo.getServerVersion() + APK_TAG;
		String tempDownSoName = appName + VERSION_TAG
				+ modulesInfo.getServerVersion() + ".tmp";

		UpdateManager.downFile(ctx, downApkHandler, modulesInfo.getDownUrl(),
				downApkPath, downName, tempDownSoName);

	}

	/**
	 * Both paths install the file named from apkPathDir, appName and maxVer, so maxVer must
	 * already hold the chosen version.
	 */
	private void doInstall() {
		if (showUi) {
			showUpdateDialog(mCtx, maxVer, "");
		} else {
			if (!silentIntallApk(apkPathDir)) {
				install(mCtx, apkPathDir);
			}
		}
	}

	/**
	 * The cancel button casts mCtx to Activity, so it throws when updateApk was given a
	 * non-Activity context. Otherwise it finishes the activity and ends the whole process.
	 */
	private void showUpdateDialog(Context ctx, String version, String message) {
		CustomDialog.Builder builder = new CustomDialog.Builder(ctx);

		final CustomDialog dlg = builder
				.setTitle(ctx.getResources().getString(R.string.is_update))
				.setTitleVersion("版本号：" + version)
				.setMessage(message.replace("\\n", "\n"))
				.setPositiveButton("确定升级",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								if (!silentIntallApk(apkPathDir)) {
									install(mCtx, apkPathDir);
								}
							}
						})
				.setNegativeButton("取消升级",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								((Activity) mCtx).finish();
								System.exit(0);
							}
						}).create();

		Window dialogWindow = dlg.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dlg.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		// 初始化确定按钮的焦点
		Button positiveButton = (Button) dlg.findViewById(R.id.positiveButton);
		positiveButton.requestFocus();
		// 显示升级对话框
		dlg.show();
	}

	private void install(Context ctx, String filePath) {

		// The path follows the download naming, for example <apkPathDir>/game_v2.4.0.apk.
		String apkFilePath = this.apkPathDir + File.separator + appName + "_v"
				+ this.maxVer + ".apk";
		Logger.e("UpdateApk", "开始执行安装: " + apkFilePath);
		File apkfile = new File(apkFilePath);

		Intent i = new Intent(Intent.ACTION_VIEW);
		// FLAG_ACTIVITY_NEW_TASK lets the installer activity start from a non-Activity context.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Logger.w("UpdateApk", "正常进行安装");
		i.setDataAndType(Uri.fromFile(apkfile),
				"application/vnd.android.package-archive");

		ctx.startActivity(i);

	}

	/**
	 * Runs pm install -r, which replaces the installed app, as a child process. It succeeds only
	 * if the combined output contains "Success". Standard error is read to its end before standard
	 * output. Any exception leaves result empty, so the method returns false and the caller falls
	 * back to the installer intent.
	 */
	private boolean silentIntallApk(String apkPath) {
		String apkFilePath = this.apkPathDir + File.separator + appName + "_v"
				+ this.maxVer + ".apk";
		String[] args = { "pm", "install", "-r", apkFilePath };
		String result = "";
		ProcessBuilder processBuilder = new ProcessBuilder(args);
		Process process = null;
		InputStream errIs = null;
		InputStream inIs = null;
		boolean flag = false;

		FilesUtils.chmod("755", apkFilePath);
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			process = processBuilder.start();
			errIs = process.getErrorStream();
			int read = -1;
			while ((read = errIs.read()) != -1) {
				baos.write(read);
			}
			baos.write('\n');
			inIs = process.getInputStream();
			while ((read = inIs.read()) != -1) {
				baos.write(read);
			}
			byte[] data = baos.toByteArray();
			result = new String(data);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (errIs != null) {
					errIs.close();
				}
				if (inIs != null) {
					inIs.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (process != null) {
				process.destroy();
			}
		}
		// 如果含有“Success”字符串，说明安装程序安装成功
		if (result.contains("Success")) {
			flag = true;

		} else {
			Log.v("install silent ",
					"detail activitiy: silent intall failed reason :" + result);
		}
		Log.i(TAG, "silentIntallApk result: " + result);
		return flag;
	}

	/**
	 * Ties favour the running app, then the local file, so a download or install only happens for
	 * a strictly newer version. Reading compareVersion as negative when its first argument is
	 * lower: running 2.3.0, local 2.4.0 and server 2.4.0 give maxVer 2.4.0 and message 2, while
	 * server 2.5.0 gives message 3. A comparison exception is only printed, so no message is sent
	 * and the flow stops.
	 */
	private void getMaxVersion(Context ctx, String filePath) {
		String versionthis = getVersion(ctx);
		String versionLocal = getMaxVersionLocal(ctx, filePath);
		String versionSer = modulesInfo.getServerVersion();
		Logger.d(TAG, "version:::this: " + versionthis + " Local: "
				+ versionLocal + " ser: " + versionSer);
		try {

			int deff = VersionManagementUtil.compareVersion(versionthis,
					versionLocal);
			if (deff >= 0) {
				deff = VersionManagementUtil.compareVersion(versionthis,
						versionSer);
				if (deff >= 0) {
					maxVer = versionthis;
					mHandler.sendEmptyMessage(1);
				} else {
					// update to : versionSer
					maxVer = versionSer;
					mHandler.sendEmptyMessage(3);
				}
			} else {
				deff = VersionManagementUtil.compareVersion(versionLocal,
						versionSer);
				if (deff >= 0) {
					maxVer = versionLocal;
					mHandler.sendEmptyMessage(2);
				} else {
					maxVer = versionSer;
					mHandler.sendEmptyMessage(3);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getVersion(Context ctx) {
		return VersionManagementUtil.getVersion(ctx);
	}

	/**
	 * Returns the highest version among files whose names contain both ".apk" and appName. It
	 * starts from "1.0.0", so only strictly higher versions replace it. The version is the text
	 * after the last "_v" once the last ".apk" is cut off, so game_v2.4.0.apk gives 2.4.0. A file
	 * whose version fails to compare is skipped.
	 */
	private String getMaxVersionLocal(Context ctx, String filePath) {
		String maxVersion = "1.0.0";

		if (filePath == null || filePath.equals("")) {
			return maxVersion;
		}

		File file = new File(filePath);
		File[] mFiles = file.listFiles();
		if (mFiles == null) {
			return maxVersion;
		}

		for (int i = 0; i < mFiles.length; i++) {
			File files = mFiles[i];
			if (files.isFile()) {
				String fname = files.getName();

				if (fname.contains(APK_TAG) && fname.contains(appName)) {
					fname = fname.substring(0, fname.lastIndexOf(APK_TAG));
					String version = fname.substring(fname
							.lastIndexOf(VERSION_TAG) + 2);
					try {
						int deff = VersionManagementUtil.compareVersion(
								version, maxVersion);
						if (deff > 0) {
							maxVersion = version;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		return maxVersion;
	}

	private void getServiceVer(Context ctx, ModulesInfo modulesInfo) {

		String tempUrl = Configs.MODULES_UPDATE_URL;
		if (updateUrl != null && !updateUrl.equals("")) {
			tempUrl = updateUrl;
		}

		// The callback does not inspect its message and always posts 0, so the comparison runs
		// with whatever server version modulesInfo holds at that moment.
		new CheckMoludesVersion(ctx, modulesInfo).execute(tempUrl,
				new Handler() {

					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						mHandler.sendEmptyMessage(0);
					}

				});
	}

	/**
	 * Created without a Looper argument, so this handler and the others bind to the thread that
	 * constructs UpdateApk. That thread must have a Looper, and every step of the flow runs on it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				getMaxVersion(mCtx, apkPathDir);
				break;
			case 1:
				// 当前应用是最高版本
				Logger.e(TAG, "当前版本是最高版本");
				break;
			case 2:
				// 本地是最高的版本
				Logger.e(TAG, "本地版本是最高版本");
				doInstall();
				break;
			case 3:
				// 服务器上面是最高的版本
				Logger.e(TAG, "服务器上版本是最高版本");
				downApk(mCtx, apkPathDir);
				break;

			default:

				break;
			}
		}

	};
	private Handler downApkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A failed download ends the flow without any install.
			case DownFileManager.DOWN_FAIL:

				break;
			// Installing after a download relies on maxVer having been set to the server version
			// in getMaxVersion, which matches the downloaded file name.
			case DownFileManager.DOWN_SUC:
				doInstall();
				break;

			default:
				Logger.e(TAG, "downFile default:" + msg.what);
				break;

			}
		}

	};
}
