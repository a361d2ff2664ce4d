/*
 * Downloads an audio file and streams its body to a local path, then tells the listener whether
 * that worked. download enqueues the request with a DownloadCallback, which calls
 * writeResponseToFile when the response arrives and reports the outcome through the listener
 * field.
 */
package com.velrevio.voicemessage.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;

import com.velrevio.voicemessage.util.ApiFactory;

public class Downloader {
  DownloadListener listener;

  /**
   * Must be set before download, because the callback reports through this field.
   */
  public void setListener(DownloadListener listener) {
    this.listener = listener;
  }

  public void download(String url, String token, Context context, String filePath) {
    AudioApi api = ApiFactory.create(AudioApi.class);
    Call<ResponseBody> call =
        api.fetchAudio("Token ".concat(token), url);
    call.enqueue(new DownloadCallback(this, filePath, url));
  }

  /**
   * Copies the body in 4096-byte chunks until read returns -1. Any IOException yields false,
   * including one thrown while closing either stream, so true means every byte was written and
   * both streams were closed.
   */
  final boolean writeResponseToFile(ResponseBody body, String filePath) {
    try {
      File audioFile = new File(filePath);
      InputStream is = null;
      OutputStream os = null;
      try {
        byte[] fileReader = new byte[4096];

        long fileSize = body.contentLength();
        long fileSizeDownloaded = 0;

        is = body.byteStream();
        os = new FileOutputStream(audioFile);

        while (true) {
          int read = is.read(fileReader);
          if (read == -1) {
            break;
          }
          os.write(fileReader, 0, read);
          fileSizeDownloaded += read;
        }

        os.flush();
        return true;
      } catch (IOException e) {
        return false;
      } finally {
        if (is != null) {
          is.close();
        }
        if (os != null) {
          os.close();
        }
      }
    } catch (IOException e) {
      return false;
    }
  }
}
