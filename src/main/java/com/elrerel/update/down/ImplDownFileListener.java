/*
 * Callbacks for download progress in bytes, completion with a save path, or an error.
 */
package com.elrerel.update.down;

public interface ImplDownFileListener {
	public void onDownloadProgress(long downloadedSize, long totalSize);

	public void onDownloadCompleted(String saveFilePath);

	public void onError(int errorCode, String errorMessage);
}
