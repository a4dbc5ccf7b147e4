/*
 * Copies bytes from app assets or from another file into a destination file, empties folders
 * recursively and changes file modes by running chmod. The three public copy methods open their
 * own source stream and pass it, with the destination, to copy. copy creates the parent folders,
 * streams the data in 8 KB blocks and closes both streams. The public methods turn any exception
 * into a logged false, and UnZipUtils reuses copy for each archive entry.
 */
package com.elrerel.base;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FilesUtils {
	private static final String TAG = "FilesUtils";

	/**
	 * Copies the asset assetsDir/name into destDir/name. With cover 0 an existing file is kept.
	 */
	public static boolean CopyFile(Context ctx, String name, String assetsDir, String destDir, int cover) {
		File dest = new File(destDir, name);
		// Any nonzero cover overwrites; with cover 0 an existing destination counts as success and
		// the asset is never opened.
		if (cover == 0 && dest.exists()) {
			return true;
		}
		try {
			return copy(ctx.getAssets().open(assetsDir + "/" + name), dest);
		} catch (Exception e) {
			Logger.e(TAG, "CopyFile " + e.toString());
			return false;
		}
	}

	public static boolean CopyFileToFile(Context ctx, String srcDir, String srcName, String destDir, String destName) {
		try {
			return copy(new FileInputStream(new File(srcDir, srcName)), new File(destDir, destName));
		} catch (Exception e) {
			Logger.e(TAG, "CopyFileToFile " + e.toString());
			return false;
		}
	}

	public static boolean CopyAssetsFileToFile(Context ctx, String assetsName, String destDir, String destName) {
		try {
			return copy(ctx.getAssets().open(assetsName), new File(destDir, destName));
		} catch (Exception e) {
			Logger.e(TAG, "CopyAssetsFileToFile " + e.toString());
			return false;
		}
	}

	/**
	 * Package-private so UnZipUtils can stream zip entries through it; the outer finally closes in
	 * even when the output file can't be created, and the exception reaches the caller.
	 */
	static boolean copy(InputStream in, File dest) throws Exception {
		try {
			dest.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(dest);
			try {
				byte[] buffer = new byte[8192];
				int len;
				// Only len bytes are written, so the last, shorter block carries no stale buffer
				// bytes; a 20000-byte source goes out as 8192, 8192 and 3616.
				while ((len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
			}
			return true;
		} finally {
			in.close();
		}
	}

	/**
	 * Empties the folder, keeping the folder itself.
	 */
	public static void delAllFile(String folder) {
		File[] files = new File(folder).listFiles();
		if (files == null) {
			return;
		}
		// A subfolder is emptied before its own delete because File.delete fails on a non-empty
		// directory; a missing or unreadable folder makes listFiles give null and the method
		// returns quietly.
		for (File file : files) {
			if (file.isDirectory()) {
				delAllFile(file.getPath());
			}
			file.delete();
		}
	}

	public static void chmod(String mode, String path) {
		try {
			// waitFor blocks until the chmod process exits, so the mode is in place when the call
			// returns; its exit code is not checked.
			Runtime.getRuntime().exec(new String[]{"chmod", mode, path}).waitFor();
		} catch (Exception e) {
			Logger.e(TAG, "chmod " + e.toString());
		}
	}
}
