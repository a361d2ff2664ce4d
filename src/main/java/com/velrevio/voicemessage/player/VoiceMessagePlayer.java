/*
 * Drives one voice-message bubble by binding its play button, seek bar and time label to a
 * VoiceMediaPlayer and keeping them in step with playback. When the player is idle, a tap prepares
 * a cached local file or starts a download. Playback then begins from onPrepared, and a local file
 * that fails to prepare is streamed instead. Errors and failed downloads turn the button into a
 * download action. While playing, a handler re-posts the progress updater, and the play listener
 * lets other players be stopped before this one starts.
 */
package com.velrevio.voicemessage.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.velrevio.voicemessage.PlaybackListener;
import com.velrevio.voicemessage.VoiceMediaPlayer;
import com.velrevio.voicemessage.util.FileCache;
import com.velrevio.voicemessage.util.MediaUtils;
import com.velrevio.voicemessage.download.DownloadListener;
import com.velrevio.voicemessage.download.Downloader;
import com.velrevio.voicemessage.model.Vm;
import com.velrevio.voicemessage.views.CustomVoiceMessageInnerBubble;
import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class VoiceMessagePlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
    View.OnClickListener, SeekBar.OnSeekBarChangeListener, DownloadListener, PlaybackListener {
  private Runnable progressUpdater = new ProgressUpdater(this);

  /**
   * Package-private, like seekBar, timeLabel and handler, so ProgressUpdater can read them.
   */
  VoiceMediaPlayer mediaPlayer;
  SeekBar seekBar;
  Vm message;
  Context context;
  Chronometer timeLabel;
  /**
   * Non-null only while progress updates are scheduled.
   */
  Handler handler;
  private ImageView playButton;
  PlayListener listener;

  public void setListener(PlayListener listener) {
    this.listener = listener;
  }

  /**
   * setupPlayer needs the views read above, and listeners are attached only after the player
   * exists, whether it is new or reused.
   */
  public VoiceMessagePlayer(String filePath, String uri, int duration, String token, CustomVoiceMessageInnerBubble bubble,
      VoiceMediaPlayer currentPlayer) {
    this.context = bubble.getContext();
    this.message = new Vm(filePath, uri, duration, token);
    this.seekBar = bubble.getSeekBar();
    this.timeLabel = bubble.getChronometer();
    this.playButton = bubble.getVoiceMessageButton();

    setupPlayer(currentPlayer, bubble);

    bindControls();
    attachMediaListeners();
  }

  private void setupPlayer(VoiceMediaPlayer currentPlayer, CustomVoiceMessageInnerBubble bubble) {
    // A reused player keeps its state, so the views copy its position and icon; a new player
    // starts at zero with the full duration shown.
    if (currentPlayer != null) {
      mediaPlayer = currentPlayer;

      if (mediaPlayer.isPlaying()) {
        seekBar.setMax(message.getDuration());
        seekBar.setProgress(currentPlayer.getCurrentPosition());

        playButton.setImageResource(com.velrevio.voicemessage.R.drawable.icon_pause);
        timeLabel.setText(MediaUtils.formatDuration(currentPlayer.getCurrentPosition()));

        startProgressUpdates();
      } else if (mediaPlayer.isPaused()) {
        seekBar.setMax(message.getDuration());
        seekBar.setProgress(currentPlayer.getCurrentPosition());

        playButton.setImageResource(com.velrevio.voicemessage.R.drawable.icon_play);
        timeLabel.setText(MediaUtils.formatDuration(currentPlayer.getCurrentPosition()));

        startProgressUpdates();
      } else {
        seekBar.setMax(message.getDuration());
        seekBar.setProgress(0);

        timeLabel.setText(MediaUtils.formatDuration(getMessage().getDuration()));
      }
    } else {
      mediaPlayer = new VoiceMediaPlayer(message.getFilePath());
      // attachMediaListeners sets the error listener again, for new and reused players alike.
      mediaPlayer.setOnErrorListener(this);
      timeLabel.setText(MediaUtils.formatDuration(message.getDuration()));
      seekBar.setMax(message.getDuration());
      seekBar.setProgress(0);
    }
  }

  private void bindControls() {
    playButton.setOnClickListener(this);
    seekBar.setOnSeekBarChangeListener(this);
  }

  /**
   * Each call replaces the listeners a reused player held for an older instance, so its callbacks
   * reach these views.
   */
  public void attachMediaListeners() {
    mediaPlayer.setOnPreparedListener(this);
    mediaPlayer.setOnCompletionListener(this);
    mediaPlayer.setOnErrorListener(this);
    mediaPlayer.setListener(this);
  }

  @Override public void onCompletion(MediaPlayer mp) {
    stop();
  }

  @Override public void onPrepared(MediaPlayer mp) {
    play();
  }

  @Override public boolean onError(MediaPlayer mp, int what, int extra) {
    // Resets the player first, so the icon chosen below matches the click action.
    stop();
    // Codes 1 and 100 are MediaPlayer's MEDIA_ERROR_UNKNOWN and MEDIA_ERROR_SERVER_DIED. Both
    // switch to the download action, and any other code keeps the play icon.
    switch (what) {
      case 1:
        showDownloadIcon();
        break;
      case 100:
        showDownloadIcon();
        break;
    }
    // Returning true keeps MediaPlayer from also calling onCompletion, which would run stop()
    // again.
    return true;
  }

  /**
   * A playing player pauses, a paused one resumes, and any other state loads the file first.
   */
  @Override public void onClick(View v) {
    if (mediaPlayer.isPlaying()) {
      pause();
    } else if (mediaPlayer.isPaused()){
      play();
    } else {
      handlePlayClick();
    }
  }

  public void play() {
    // Called first so that other players stop before this one starts. seekTo uses the seek bar, so
    // a drag made while paused takes effect.
    listener.onPlayRequested(message.getFilePath());
    playButton.setClickable(true);
    mediaPlayer.seekTo(seekBar.getProgress());
    mediaPlayer.start();
    showPauseIcon();
    startProgressUpdates();
  }

  public void pause() {
    mediaPlayer.pause();
    showPlayIcon();
  }

  public void stop() {
    if (mediaPlayer != null) {
      // stop() applies only once the player has started or paused; reset then returns it to idle
      // so a new data source can be set.
      if (mediaPlayer.isPlaying() || mediaPlayer.isPaused()) {
        mediaPlayer.stop();
      }
      mediaPlayer.reset();
      showPlayIcon();
      stopProgressUpdates();
      resetTimeLabel();
      resetSeekBar();
    }
  }

  private void showPlayIcon() {
    playButton.setImageResource(com.velrevio.voicemessage.R.drawable.icon_play);
  }

  private void showPauseIcon() {
    playButton.setImageResource(com.velrevio.voicemessage.R.drawable.icon_pause);
  }

  public void handlePlayClick() {
    // The message's filePath serves as the cache key. A cached file plays locally; otherwise it
    // downloads, but only when the URL is valid.
    if (this.message.getFilePath() != null) {
      String filePath = FileCache.getCachedPath(context, message.getFilePath());
      if (filePath != null) {
        prepareLocal(filePath);
      } else {
        if (MediaUtils.isValidUrl(message.getUrl())) {
          download();
        }
      }
    } else {
      // Without a key, the URL's file name is tried as one, and a cached file found under it is
      // adopted by both the message and the player. A null name or a missing cached file leads to
      // a download.
      String key = MediaUtils.getFileName(message.getUrl());
      if (key != null) {
        String filePath = FileCache.getCachedPath(context, key);
        if (filePath != null) {
          this.message.setFilePath(key);
          this.mediaPlayer.setPath(key);
          prepareLocal(filePath);
        } else {
          download();
        }
      } else {
        download();
      }
    }
  }

  /**
   * Runs after a download. It adopts the key if the message had none and records the key-to-file
   * mapping in FileCache so later taps play locally, then prepares synchronously.
   */
  public void playFile(String key, String filePath) {
    // Replaces any DownloadClickListener that showDownloadIcon installed.
    playButton.setOnClickListener(this);
    // Ends the loading animation, which would otherwise cover the icons set below when it loads late.
    Glide.clear(playButton);

    if (this.message.getFilePath() == null) {
      this.message.setFilePath(key);
      mediaPlayer.setPath(key);
    }

    showPauseIcon();
    FileCache.save(context, key, filePath);

    try {
      mediaPlayer.setDataSource(filePath);
      mediaPlayer.prepare();

      // Stays unclickable until play() re-enables it.
      playButton.setClickable(false);
    } catch (IllegalStateException e) {
      e.printStackTrace();
      mediaPlayer.reset();
      showDownloadIcon();
    } catch (IOException e) {
      mediaPlayer.reset();
      showDownloadIcon();
      e.printStackTrace();
    }
  }

  public void startProgressUpdates() {
    // Cancelling first keeps at most one updater chain running; the new Handler posts to the
    // calling thread's looper.
    stopProgressUpdates();
    handler = new Handler();
    handler.postDelayed(progressUpdater, 200);
  }

  private void prepareStreaming() {
    // Same header format that Downloader sends.
    Map<String, String> headers = new HashMap();
    headers.put("Authorization", "Token " + message.getToken());

    try {
      mediaPlayer.setDataSource(context, Uri.parse(message.getUrl()), headers);
    } catch (Exception ex) {
      showDownloadIcon();
    }

    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

    try {
      mediaPlayer.prepareAsync();
    } catch (Exception ex) {
      showDownloadIcon();
    }
  }

  /**
   * Shows the loading animation and hands off to a new Downloader; the result comes back through
   * onDownloaded or onDownloadFailed.
   */
  final void download() {
    showLoading();

    Downloader helper = new Downloader();
    helper.setListener(this);
    helper.download(message.getUrl(), message.getToken(), context, MediaUtils.getFilePath(context, message.getFilePath()));
  }

  private void prepareLocal(String path) {
    try {
      mediaPlayer.setDataSource(path);
      mediaPlayer.prepare();
    } catch (IOException e) {
      mediaPlayer.reset();
      prepareStreaming();
    }
  }

  private void showLoading() {
    playButton.setClickable(false);
    // Clears the current icon so that only the GIF shows; playFile and onDownloadFailed remove the
    // GIF later.
    playButton.setImageResource(0);
    Glide.with(context)
        .load(com.velrevio.voicemessage.R.drawable.loading_gif)
        .asGif()
        .into(playButton);
  }

  private void showDownloadIcon() {
    playButton.setClickable(false);
    playButton.setImageResource(com.velrevio.voicemessage.R.drawable.icon_download);
    // setOnClickListener makes the view clickable again, so the button ends up clickable, running
    // the download action instead of onClick.
    playButton.setOnClickListener(null);
    playButton.setOnClickListener(new DownloadClickListener(this));
  }

  @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // A drag seeks at once only while playing; while paused, play() applies the position through
    // seekTo.
    if (fromUser && mediaPlayer.isPlaying()) {
      mediaPlayer.seekTo(progress);
    }
  }

  @Override public void onStartTrackingTouch(SeekBar seekBar) {
    // Halts updates so they don't move the thumb under the user's finger; onStopTrackingTouch
    // restarts them only while playing.
    if (handler != null) {
      handler.removeCallbacks(progressUpdater);
    }
  }

  @Override public void onStopTrackingTouch(SeekBar seekBar) {
    if (mediaPlayer.isPlaying()) {
      startProgressUpdates();
    }
  }

  /**
   * Reflects a stop reported by the VoiceMediaPlayer; unlike stop(), it leaves the player itself
   * untouched.
   */
  @Override public void onStop() {
    showPlayIcon();
    stopProgressUpdates();
    resetSeekBar();
    resetTimeLabel();
  }

  @Override public void onPause() {
    showPlayIcon();
  }

  @Override public void onDownloaded(String key, String filePath) {
    playFile(key, filePath);
  }

  @Override public void onDownloadFailed() {
    // Removes the loading GIF before the download icon is shown.
    Glide.clear(playButton);
    showDownloadIcon();
  }

  public VoiceMediaPlayer getMediaPlayer() {
    return mediaPlayer;
  }

  public void stopProgressUpdates() {
    if (handler != null) {
      handler.removeCallbacks(progressUpdater);
      // Cleared so that onStartTrackingTouch and this method skip when nothing is scheduled.
      handler = null;
    }
  }

  private void resetSeekBar() {
    seekBar.setProgress(0);
  }

  private void resetTimeLabel() {
    timeLabel.setText(MediaUtils.formatDuration(message.getDuration()));
  }

  public Vm getMessage() {
    return message;
  }
}
