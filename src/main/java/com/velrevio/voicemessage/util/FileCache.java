package com.velrevio.voicemessage.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * Remembers where the audio file for a key lives on disk, across app runs. The key is the file
 * name the message is uploaded and downloaded under (MediaUtils.getFileName of its url).
 */
public final class FileCache {

  private static final String PREFERENCES_NAME = "voice_message_cache";

  private FileCache() {
  }

  private static SharedPreferences preferences(Context context) {
    return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
  }

  public static void save(Context context, String key, String filePath) {
    preferences(context).edit().putString(key, filePath).apply();
  }

  /**
   * Returns the cached file's path, or null when nothing was saved under the key or the file is
   * gone.
   */
  public static String getCachedPath(Context context, String key) {
    String filePath = preferences(context).getString(key, null);
    return filePath != null && new File(filePath).exists() ? filePath : null;
  }
}
