/*
 * Two-button confirm dialog built on BaseDialog: the buttons come from a ViewStub inflated in
 * onCreate in a normal or inverted arrangement, then get labels, backgrounds and click handlers.
 * The inverted and singleButton flags are plain fields read during creation, so setInverted and
 * setSingleButton must be called before the dialog is shown. OK dismisses and then notifies its
 * listener; cancel goes through onCancelClicked, which subclasses can reuse from their own
 * buttons.
 */
package com.velrevio.velrevio.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrevio.velrevio.R;

public class ConfirmDialog extends BaseDialog {

    View.OnClickListener okClickListener;
    protected boolean inverted;
    private boolean singleButton;

    protected TextView okButton;
    protected TextView cancelButton;
    protected ImageView iconView;

    private View.OnClickListener cancelClickListener;

    private String okText;
    private String cancelText;
    private int iconResId;

    /**
     * Falls back to the base class's default OK and cancel labels through the constructor chain.
     */
    public ConfirmDialog(Activity context, String title, String message, int iconResId) {
        this(context, title, message, okLabel, iconResId);
    }

    public ConfirmDialog(Activity context, String title, String message, String ok, int iconResId) {
        this(context, title, message, ok, cancelLabel, iconResId);
    }

    public ConfirmDialog(Activity context, String title, String message, String ok, String cancel, int iconResId) {
        super(context, context, title, message);
        this.okText = ok;
        this.cancelText = cancel;
        this.iconResId = iconResId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_ok_cancel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede the lookups below, because the buttons live in the layout the stub
        // inflates.
        inflateButtons();

        okButton = (TextView) findViewById(R.id.tv_dialog_ok);
        cancelButton = (TextView) findViewById(R.id.tv_dialog_cancel);
        iconView = (ImageView) findViewById(R.id.iv_dialog);

        // An iconResId of 0 or less, as RateAppDialog passes, leaves the icon view as the layout
        // defines it.
        if (iconResId > 0 && iconView != null) {
            iconView.setImageResource(iconResId);
            iconView.setVisibility(View.VISIBLE);
        }

        okButton.setText(okText);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the dialog closes whatever the listener then does.
                dismiss();
                if (okClickListener != null) {
                    okClickListener.onClick(v);
                }
            }
        });

        cancelButton.setText(cancelText);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClicked(v);
            }
        });

        // Exactly one button gets a special background: the cancel button when inverted, otherwise
        // OK.
        if (inverted) {
            setButtonBackground(cancelButton, true, false);
        } else {
            setButtonBackground(okButton, false, true);
        }

        // A single-button dialog keeps only OK, rounded on both corners.
        if (singleButton) {
            cancelButton.setVisibility(View.GONE);
            setButtonBackground(okButton, true, true);
        }
    }

    public void setOkClickListener(View.OnClickListener okClickListener) {
        this.okClickListener = okClickListener;
    }

    public void setCancelClickListener(View.OnClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }

    public void setSingleButton(boolean singleButton) {
        this.singleButton = singleButton;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    protected void inflateButtons() {
        ViewStub stub = (ViewStub) findViewById(R.id.vs_dialog_buttons_container);
        // Null when the layout has no stub or it was already inflated, since an inflated ViewStub
        // leaves the hierarchy; then nothing is inflated.
        if (stub != null) {
            stub.setLayoutResource(inverted ? R.layout.dialog_ok_cancel_buttons_inverted
                    : R.layout.dialog_ok_cancel_buttons);
            stub.inflate();
        }
    }

    protected void onCancelClicked(View v) {
        // cancel() rather than dismiss(), so Dialog's own cancel listener fires before the
        // caller's listener.
        cancel();
        if (cancelClickListener != null) {
            cancelClickListener.onClick(v);
        }
    }
}
