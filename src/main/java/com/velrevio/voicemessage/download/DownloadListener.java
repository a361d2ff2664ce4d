/*
 * Callbacks that receive a finished download's cache key and file path, or a failure.
 */
package com.velrevio.voicemessage.download;

public interface DownloadListener {
  void onDownloaded(String key, String filePath);
  void onDownloadFailed();
}
