/*
 * List dialog that walks through the states of DialogState. It starts by showing options,
 * switchToReason() shows a reason input, and submit() moves to LOADING and passes the trimmed
 * reason to onSubmit. The subclass then calls finish(done) to reach DONE with a result message.
 * Every state change must be followed by updateViews(), which maps the state to the visible views
 * and to whether back cancels the dialog. The dialog registers on the bus in onCreate and
 * unregisters when it is detached from the window.
 */
package com.velrevio.velrevio.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.ui.ViewUtils;
import com.velrevio.velrevio.views.CounterEditText;
import com.velrevio.velrevio.views.CustomButton;

public abstract class FormDialog extends ListDialog {
    protected DialogState state = DialogState.OPTIONS;
    private ProgressBar progressBar;
    private ViewGroup buttonsContainer;
    CounterEditText reasonInput;
    CustomButton okButton;

    public FormDialog(Context context, String title, String description) {
        super(context, title, description);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cancel button
        cancelButton.setText(R.string.button_cancel);

        // Ok Button
        okButton = (CustomButton) findViewById(R.id.tv_dialog_ok);
        okButton.setText(getOkTextId());
        okButton.setVisibility(View.GONE);
        // Ok acts only in DONE, where it dismisses, and in REASON, where it hides the keyboard and
        // submits; in OPTIONS and LOADING a click does nothing.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (state) {
                    case DONE:
                        dismiss();
                        break;
                    case REASON:
                        ViewUtils.hideKeyboard(getContext(), reasonInput);
                        submit();
                        break;
                }
            }
        });

        // Reason
        reasonInput = (CounterEditText) findViewById(R.id.et_reason);
        reasonInput.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only non-blank text shows ok; for example "   " trims to nothing and keeps ok
                // hidden. While ok is visible, cancel switches to a left-rounded shape so that the
                // two buttons share the bottom edge.
                if (state == DialogState.REASON) {
                    boolean visible = s.toString().trim().length() > 0;

                    if (okButton != null)
                        okButton.setVisibility(visible ? View.VISIBLE : View.GONE);

                    if (cancelButton != null)
                        cancelButton.setBackgroundResource(visible ? R.drawable.bg_secondary_button_bottom_left_rounded : R.drawable.bg_secondary_button_bottom_rounded);
                }
            }
        });

        reasonInput.setHintId(getHintId());

        buttonsContainer = (ViewGroup) findViewById(R.id.vg_ok_cancel_buttons);
        progressBar = (ProgressBar) findViewById(R.id.pb_dialog);
        VelrevioUtils.tintProgressBar(progressBar, R.color.blue);

        // Applies the initial state's visibility before the dialog is registered on the bus.
        updateViews();
        register();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Balances the register() call in onCreate.
        unregister();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_options;
    }

    private void setVisible(View view, boolean visible) {
        if (view != null)
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void updateViews() {
        setVisible(listView, state == DialogState.OPTIONS);
        setVisible(reasonInput, state == DialogState.REASON);
        setVisible(progressBar, state == DialogState.LOADING);
        setVisible(buttonsContainer, state != DialogState.LOADING);
        // Ok is hidden in REASON until the text watcher shows it. Subclasses that override
        // isDoneState() also change when ok appears.
        setVisible(okButton, isDoneState());
        setVisible(cancelButton, state != DialogState.LOADING && state != DialogState.DONE);

        if (okButton != null) {
            if (state == DialogState.REASON)
                okButton.setBackgroundResource(R.drawable.bg_primary_button_bottom_right_rounded);
            else if (state == DialogState.DONE)
                okButton.setBackgroundResource(R.drawable.bg_primary_button_bottom_rounded);
        }

        if (cancelButton != null && state == DialogState.OPTIONS)
            cancelButton.setBackgroundResource(R.drawable.bg_secondary_button_bottom_rounded);

        // In LOADING, back cannot cancel the dialog; every other state restores it.
        setCancelable(state != DialogState.LOADING);
    }

    protected void switchToReason() {
        state = DialogState.REASON;
        updateViews();
    }

    abstract protected int getOkTextId();

    abstract protected int getDefaultMessageId();

    abstract protected int getDoneMessageId();

    abstract protected int getHintId();

    protected boolean isDoneState() {
        return state == DialogState.DONE;
    }

    /**
     * Message ids of 0 or less keep the current message text. The done flag chooses between the
     * done message and the default message.
     */
    protected void finish(boolean done) {
        state = DialogState.DONE;

        if (okButton != null)
            okButton.setText(R.string.button_accept);

        if (messageView != null)
            if (done) {
                if (getDoneMessageId() > 0)
                    messageView.setText(getDoneMessageId());
            } else {
                if (getDefaultMessageId() > 0)
                    messageView.setText(getDefaultMessageId());
            }

        updateViews();
    }

    protected void submit() {
        // Read before the state changes, because the check depends on REASON. A submit from any
        // other state passes null to onSubmit.
        String text = state == DialogState.REASON && reasonInput != null ? reasonInput.getText().toString().trim() : null;

        state = DialogState.LOADING;
        updateViews();

        onSubmit(text);
    }

    abstract protected void onSubmit(String text);
}
