/*
 * Shows a circular progress bar in a dialog and lets callers push a progress value from any
 * thread; each value is clamped to 0..100 and applied on the UI thread through the bar's post
 * queue.
 */
package com.velrevio.velrevio.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.velrevio.velrevio.R;

public class CircularProgressDialog extends BaseDialog {

    private final int maxProgress = 100;
    private final int minProgress = 0;

    ProgressBar progressBar;

    public CircularProgressDialog(Context context, String title, String message) {
        super(context, title, message);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_progress;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressBar = (ProgressBar) findViewById(R.id.pb_circular);
    }

    /**
     * Calls are ignored until onCreate has found the bar. Example: 150 is clamped to 100 and -5 to
     * 0 before being posted.
     */
    public void setProgress(int progress) {
        if(progressBar != null){
            final int adjustedProgress =
                    progress < minProgress ? minProgress :
                            progress > maxProgress ? maxProgress :
                                    progress;
            progressBar.post(new Runnable() {
                @Override
                public void run() {
                    // Re-checked because the runnable runs later, on the UI thread.
                    if (progressBar != null) {
                        progressBar.setProgress(adjustedProgress);
                    }
                }
            });
        }
    }
}
