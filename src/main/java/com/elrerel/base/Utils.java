package com.elrerel.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;

import java.io.File;
import java.io.InputStream;

public class Utils {
	private static final String TAG = "Utils";

	/**
	 * Reads an image from the assets; null when it is missing or can't be decoded.
	 */
	public static Bitmap getImageFromAssetsFile(Context ctx, String fileName) {
		Bitmap image = null;
		try {
			InputStream is = ctx.getResources().getAssets().open(fileName);
			try { image = BitmapFactory.decodeStream(is); } finally { is.close(); }
		} catch (Exception e) {
			Logger.e(TAG, "getImageFromAssetsFile " + e.toString());
		}
		return image;
	}

	/**
	 * WifiInfo gives the address as a little-endian int: its lowest byte is the first part.
	 */
	public static String intToIp(int ip) {
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
	}

	/**
	 * The folder dir under the app's files directory.
	 */
	public static String checkDownpath(Context ctx, String dir) {
		return new File(ctx.getFilesDir(), dir).getPath();
	}

	/**
	 * The folder dir on external storage when it is mounted and writable, else "".
	 */
	public static String checkApkDownpath(Context ctx, String dir) {
		File root = Environment.getExternalStorageDirectory();
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && root != null && root.canWrite()) {
			return new File(root, dir).getPath();
		}
		return "";
	}

	/**
	 * A state list of two asset images: the first when pressed or focused, the second otherwise.
	 */
	public static Drawable getSelectorDrawable(Context ctx, String pressedAsset, String normalAsset) {
		StateListDrawable drawable = new StateListDrawable();
		Drawable pressed = new BitmapDrawable(ctx.getResources(), getImageFromAssetsFile(ctx, pressedAsset));
		drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
		drawable.addState(new int[]{android.R.attr.state_focused}, pressed);
		drawable.addState(new int[]{}, new BitmapDrawable(ctx.getResources(), getImageFromAssetsFile(ctx, normalAsset)));
		return drawable;
	}
}
