/*
 * Handles the result of one audio download: a successful response is written to the target path
 * and reported with a key taken from the URL's file name, and any failure goes to
 * onDownloadFailed.
 */
package com.velrevio.voicemessage.download;

import com.velrevio.voicemessage.util.MediaUtils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

class DownloadCallback extends RetryCallback<ResponseBody> {
  final String url;
  final String filePath;
  final Downloader downloader;

  DownloadCallback(Downloader downloader, String filePath, String url) {
    this.downloader = downloader;
    this.filePath = filePath;
    this.url = url;
  }

  @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
    // Non-2xx responses fail at once; only transport failures reach the retry logic in the base
    // class.
    if (response.isSuccessful()) {
      boolean writtenToDisk = downloader.writeResponseToFile(response.body(), filePath);
      if (writtenToDisk) {
        downloader.listener.onDownloaded(MediaUtils.getFileName(url), filePath);
      } else {
        downloader.listener.onDownloadFailed();
      }
    } else {
      downloader.listener.onDownloadFailed();
    }
  }

  @Override public void onFinalFailure(Throwable t) {
    downloader.listener.onDownloadFailed();
  }
}
