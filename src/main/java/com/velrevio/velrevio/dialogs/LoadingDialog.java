/*
 * Loading dialog with a spinner that answers false to the base class's back-cancel check; it
 * switches to a layout without text when there is neither a title nor a message.
 */
package com.velrevio.velrevio.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.ui.StringUtils;

public class LoadingDialog extends BaseDialog {

    private int spinnerColorRes;

    @Override
    protected int getLayoutId() {
        // The text-free layout is used only when StringUtils reports the title blank and the
        // message is null or empty; either one alone keeps the text layout.
        return StringUtils.isBlank(title) && TextUtils.isEmpty(message) ? R.layout.dialog_loading_no_text : R.layout.dialog_loading;
    }

    public LoadingDialog(Context context, String title, String message) {
        super(context, title, message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProgressBar spinner = (ProgressBar) findViewById(R.id.pb_dialog);
        // Read once at creation, so setSpinnerColor must come before the dialog is shown; the
        // default 0 leaves the spinner untinted.
        if (spinnerColorRes > 0) {
            VelrevioUtils.tintProgressBar(spinner, spinnerColorRes);
        }
    }

    @Override
    protected boolean isCancelableOnBack() {
        // Answers false to the base class's back-cancel check.
        return false;
    }

    public void setSpinnerColor(int spinnerColorRes) {
        this.spinnerColorRes = spinnerColorRes;
    }

}
