package com.elrerel.base;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnZipUtils {

	/**
	 * Extracts every entry of zipFile into folderPath; an entry that would land outside it is skipped.
	 */
	public static void upZipFile(File zipFile, String folderPath) throws IOException {
		File folder = new File(folderPath).getCanonicalFile();
		ZipFile zf = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File dest = new File(folder, entry.getName()).getCanonicalFile();
				if (!dest.getPath().startsWith(folder.getPath() + File.separator)) {
					continue;
				}
				if (entry.isDirectory()) {
					dest.mkdirs();
					continue;
				}
				dest.getParentFile().mkdirs();
				InputStream in = zf.getInputStream(entry);
				OutputStream out = new FileOutputStream(dest);
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
				out.close();
				in.close();
			}
		} finally {
			zf.close();
		}
	}
}
