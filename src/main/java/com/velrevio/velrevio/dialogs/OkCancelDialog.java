/*
 * Dialog with ok and cancel buttons whose labels are fixed at construction. The click listeners
 * are read only in onCreate, so they must be set through the setters before the dialog is first
 * created. The buttons come from a ViewStub when the layout has one. The shown code never
 * dismisses the dialog on a click, so each listener must do that itself if needed.
 */
package com.velrevio.velrevio.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.velrevio.velrevio.R;

public class OkCancelDialog extends BaseDialog {
    private Integer layoutResId;
    private String okText;
    private String cancelText;
    private View.OnClickListener okClickListener;
    private View.OnClickListener cancelClickListener;

    protected TextView okView;
    protected TextView cancelView;

    @Override
    protected int getLayoutId() {
        // A null id selects the default ok/cancel layout.
        return layoutResId == null ? R.layout.dialog_ok_cancel : layoutResId;
    }

    public OkCancelDialog(Activity activity, String title, String message, String okText, String cancelText, Integer layoutResId) {
        // Passes the activity as both activity and context, so the status bar color is captured.
        super(activity, activity, title, message);

        this.okText = okText;
        this.cancelText = cancelText;
        this.layoutResId = layoutResId == null ? null : layoutResId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the lookups below, because the button ids live in the inflated stub
        // layout.
        inflateButtons();

        okView = (TextView) findViewById(R.id.tv_dialog_ok);
        cancelView = (TextView) findViewById(R.id.tv_dialog_cancel);

        okView.setText(okText);
        // A listener set after this point never reaches the view; a null listener leaves the
        // button without a handler.
        okView.setOnClickListener(okClickListener);

        cancelView.setText(cancelText);
        cancelView.setOnClickListener(cancelClickListener);
    }

    protected void inflateButtons() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.vs_dialog_buttons_container);

        // A layout without the stub is expected to contain the two buttons already.
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.dialog_ok_cancel_buttons);
            viewStub.inflate();
        }
    }

    public void setOkClickListener(View.OnClickListener okClickListener) {
        this.okClickListener = okClickListener;
    }

    public void setCancelClickListener(View.OnClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }
}
