/*
 * Info dialog that counts down from a given number of milliseconds and shows the time left as
 * HH:MM:SS. onCreate draws the starting value and then starts a CountDownTimer that redraws the
 * label every second. When the timer finishes, it posts a ResetPayload on the bus and dismisses
 * the dialog. An earlier dismissal cancels the timer through onDismissed, which is enabled because
 * shouldNotifyDismiss returns true.
 */
package com.velrevio.velrevio.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.ResetPayload;

import java.util.concurrent.TimeUnit;

public class CountdownDialog extends InfoDialog {
    private static final long ONE_SECOND_MS = TimeUnit.SECONDS.toMillis(1);

    private long remainingMillis;
    private TextView timerView;
    CountDownTimer timer;

    public CountdownDialog(Activity activity, String title, CharSequence message, long remainingMillis) {
        this(activity, title, message, remainingMillis, okLabel);
    }

    public CountdownDialog(Activity activity, String title, CharSequence message, long remainingMillis, String action) {
        super(activity, title, message, action);

        this.remainingMillis = remainingMillis;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_countdown;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        timerView = (TextView) findViewById(R.id.tv_dialog_countdown);
        // Draws the unpadded value, so the label is right before the first tick arrives.
        displayTime(remainingMillis);

        // If remaining millis is less than one second,
        // add one second to the timer duration.
        if (remainingMillis < ONE_SECOND_MS)
            remainingMillis += ONE_SECOND_MS;

        timer = new CountDownTimer(remainingMillis, ONE_SECOND_MS) {
            @Override
            public void onTick(long millisUntilFinished) {
                displayTime(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                BusProvider.getBus().post(new ResetPayload());
                // Cleared before the dismissal so that onDismissed, which runs during it, does not
                // cancel a timer that has already finished.
                timer = null;
                Dialogs.dismissSafely(CountdownDialog.this);
            }
        };

        timer.start();
    }

    @Override
    protected void onDismissed() {
        // Stops the ticks from updating a dismissed dialog; the null check covers both the
        // finished case and a repeated dismissal.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

    }

    @Override
    protected boolean shouldNotifyDismiss() {
        return true;
    }

    @SuppressLint("SetTextI18n")
    private void displayTime(long millis) {
        // Hours are not wrapped; minutes and seconds are wrapped. For example, 3,725,000 ms is
        // 3725 s, which gives 1 hour, 62 % 60 = 2 minutes and 3725 % 60 = 5 seconds, shown as
        // 01:02:05.
        String hms = String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1));

        timerView.setText(hms);

    }
}
