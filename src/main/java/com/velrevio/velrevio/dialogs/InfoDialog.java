/*
 * Single-button info dialog: it shows the base title and message with one OK button, optionally in
 * a caller-supplied layout. The OK label is kept in the font field and applied in onCreate;
 * tapping OK dismisses the dialog and then runs the listener set by setOkClickListener.
 */
package com.velrevio.velrevio.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.ui.ViewUtils;

public class InfoDialog extends BaseDialog {

    View.OnClickListener okClickListener;

    /**
     * Holds the OK button label passed to the constructors.
     */
    private String font;
    private Integer layoutResId;

    private TextView okButton;

    public InfoDialog(Activity context, String title, CharSequence message) {
        this(context, title, message, okLabel);
    }

    public InfoDialog(Activity context, String title, CharSequence message, String ok) {
        super(context, context, title, message);
        font = ok;
    }

    public InfoDialog(Activity context, String title, CharSequence message, @Nullable Integer layoutResId) {
        this(context, title, message, okLabel, layoutResId);
    }

    public InfoDialog(Activity context, String title, CharSequence message, String ok, @Nullable Integer layoutResId) {
        super(context, context, title, message);
        font = ok;
        this.layoutResId = layoutResId == null ? null : layoutResId;
    }

    @Override
    protected int getLayoutId() {
        // A null layoutResId, as the constructors without a layout argument leave it, selects the
        // default info layout.
        return layoutResId == null ? R.layout.dialog_info : layoutResId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        okButton = (TextView) findViewById(R.id.tv_dialog_ok);
        // Custom layouts may lack the OK button; then no label, listener or background is applied.
        if (okButton != null) {
            ViewUtils.setTextSafe(okButton, font);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (okClickListener != null) {
                        okClickListener.onClick(v);
                    }
                }
            });
            setButtonBackground(okButton, true, true);
        }
    }

    public void setOkClickListener(View.OnClickListener okClickListener) {
        this.okClickListener = okClickListener;
    }

    protected void setOkButtonBackground(int drawableRes) {
        // Has no effect before onCreate or when the layout has no OK button.
        if (okButton != null) {
            okButton.setBackgroundResource(drawableRes);
        }
    }
}
