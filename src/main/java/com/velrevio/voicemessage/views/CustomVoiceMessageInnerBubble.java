/*
 * Inflates its layout into itself and caches the play button, seek bar and chronometer, which
 * callers reach only through the three getters. Both constructors end in the two-argument one, so
 * each instance inflates once and holds the same three references for its life.
 */
package com.velrevio.voicemessage.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.velrevio.voicemessage.R;

/**
 * The inside of a voice message bubble: a play button, a seek bar and the time label that a
 * VoiceMessagePlayer drives.
 */
public class CustomVoiceMessageInnerBubble extends LinearLayout {
  private ImageView voiceMessageButton;
  private SeekBar seekBar;
  private Chronometer chronometer;

  public CustomVoiceMessageInnerBubble(Context context) {
    this(context, null);
  }

  public CustomVoiceMessageInnerBubble(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Passing this as the root attaches the inflated children to this layout, so the findViewById
    // calls below search them.
    LayoutInflater.from(context).inflate(R.layout.v_voice_message_inner_bubble, this);
    voiceMessageButton = (ImageView) findViewById(R.id.iv_voice_message_button);
    seekBar = (SeekBar) findViewById(R.id.iv_voice_message_seekbar);
    chronometer = (Chronometer) findViewById(R.id.ch_voice_message_chronometer);
  }

  public ImageView getVoiceMessageButton() {
    return voiceMessageButton;
  }

  public SeekBar getSeekBar() {
    return seekBar;
  }

  public Chronometer getChronometer() {
    return chronometer;
  }
}
