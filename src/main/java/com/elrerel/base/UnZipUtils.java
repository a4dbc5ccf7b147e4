/*
 * Extracts every entry of a zip file into a folder, creating directories for directory entries and
 * streaming each file entry through FilesUtils.copy, which also creates missing parent folders.
 */
package com.elrerel.base;

import java.io.File;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnZipUtils {

	/**
	 * Extracts every entry of zipFile into folderPath.
	 */
	public static void upZipFile(File zipFile, String folderPath) throws Exception {
		ZipFile zf = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Entry names are resolved under folderPath, so dir/b.txt lands in
				// folderPath/dir/b.txt.
				File dest = new File(folderPath, entry.getName());
				if (entry.isDirectory()) {
					dest.mkdirs();
					continue;
				}
				FilesUtils.copy(zf.getInputStream(entry), dest);
			}
		} finally {
			// The archive is released even when copying an entry throws.
			zf.close();
		}
	}
}
