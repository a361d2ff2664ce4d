/*
 * Info dialog whose whole container reacts to a tap and which adds a separate cancel icon; both
 * listeners are stored first and attached once in onCreate, so they must be set before the dialog
 * is created.
 */
package com.velrevio.velrevio.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velrevio.velrevio.R;

public class ClickableInfoDialog extends InfoDialog {

    View.OnClickListener clickListener;
    View.OnClickListener cancelClickListener;

    public ClickableInfoDialog(Activity context, String title, CharSequence message, @Nullable Integer layoutResId, View.OnClickListener clickListener) {
        super(context, title, message, layoutResId);
        this.clickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout given must contain both the container and the cancel icon, as neither lookup
        // is null-checked.
        ViewGroup dialogContainer = (ViewGroup) this.findViewById(R.id.clickableDialog);
        dialogContainer.setOnClickListener(this.clickListener);
        ImageView cancelButton = (ImageView) this.findViewById(R.id.dialog_info_clickable_cancel_btn);
        cancelButton.setOnClickListener(cancelClickListener);
    }

    @Override
    public void setOkClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setCancelClickListener(View.OnClickListener clickListener){
        this.cancelClickListener = clickListener;
    }
}
