package com.velrevio.voicemessage.util;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Helpers for voice message files: durations, names and local paths.
 */
public final class MediaUtils {

  private static final String VOICE_DIRECTORY = "voice_messages";

  private MediaUtils() {
  }

  /**
   * Milliseconds as m:ss, e.g. 65000 gives 1:05.
   */
  public static String formatDuration(int millis) {
    int seconds = millis / 1000;
    return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
  }

  public static boolean isValidUrl(String url) {
    return url != null && URLUtil.isValidUrl(url);
  }

  /**
   * The last path segment of the url, e.g. ".../uploads/up3/voice.m4a" gives "voice.m4a".
   */
  public static String getFileName(String url) {
    return url == null ? null : Uri.parse(url).getLastPathSegment();
  }

  /**
   * The local name of the file for a message url: the same name getFileName gives, so the key a
   * downloaded file is saved under is the key it is looked up with.
   */
  public static String getFilePath(String url) {
    return getFileName(url);
  }

  /**
   * The absolute path in the app's cache where the file with the given name is downloaded.
   */
  public static String getFilePath(Context context, String fileName) {
    File directory = new File(context.getCacheDir(), VOICE_DIRECTORY);
    directory.mkdirs();
    return new File(directory, fileName).getAbsolutePath();
  }

  /**
   * Duration of an audio file in milliseconds, 0 when it cannot be read.
   */
  public static int getDuration(Context context, String filePath) {
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      retriever.setDataSource(filePath);
      String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
      return duration != null ? Integer.parseInt(duration) : 0;
    } catch (RuntimeException e) {
      return 0;
    } finally {
      try {
        retriever.release();
      } catch (IOException e) {
        // Nothing is left to free.
      }
    }
  }

  /**
   * A coarse loudness envelope: the size of each encoded audio sample in the file. Empty when the
   * file cannot be read.
   */
  public static int[] getAmplitudes(String filePath) {
    List<Integer> sizes = new ArrayList<>();
    MediaExtractor extractor = new MediaExtractor();
    try {
      extractor.setDataSource(filePath);
      if (extractor.getTrackCount() > 0) {
        extractor.selectTrack(0);
        long size;
        while ((size = extractor.getSampleSize()) >= 0) {
          sizes.add((int) size);
          extractor.advance();
        }
      }
    } catch (Exception e) {
      sizes.clear();
    } finally {
      extractor.release();
    }
    int[] amplitudes = new int[sizes.size()];
    for (int i = 0; i < amplitudes.length; i++) {
      amplitudes[i] = sizes.get(i);
    }
    return amplitudes;
  }
}
