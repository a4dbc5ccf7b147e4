package com.elrerel.update;

import android.content.Context;

import com.elrerel.base.AppInfoUtils;

public class VersionManagementUtil {

	/**
	 * Compares dot-separated version numbers part by part, so 1.0.10 is newer than 1.0.9. A missing
	 * part counts as 0. Gives more than 0 when version1 is newer, 0 when equal, less than 0 when older;
	 * a part that is not a number throws NumberFormatException.
	 */
	public static int compareVersion(String version1, String version2) {
		String[] parts1 = version1.split("\\.");
		String[] parts2 = version2.split("\\.");
		for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
			int v1 = i < parts1.length ? Integer.parseInt(parts1[i].trim()) : 0;
			int v2 = i < parts2.length ? Integer.parseInt(parts2[i].trim()) : 0;
			if (v1 != v2) {
				return v1 - v2;
			}
		}
		return 0;
	}

	public static String getVersion(Context ctx) {
		return AppInfoUtils.getVersionName(ctx);
	}
}
