/*
 * Adds a shared loading dialog and a two-button error dialog to BaseFragment. The loading dialog
 * is built on the first showProgress and reused, and showRequestError turns an ErrorResponse alert
 * into a dialog whose buttons call onRequestFailed and showRequestDialog with the response's
 * request type, for subclasses to override.
 */
package com.velrevio.velrevio.fragments;

import android.view.View;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.alerts.AlertMessage;
import com.velrevio.velrevio.alerts.ErrorResponse;
import com.velrevio.velrevio.alerts.RequestType;
import com.velrevio.velrevio.dialogs.Dialogs;
import com.velrevio.velrevio.dialogs.LoadingDialog;
import com.velrevio.velrevio.ui.NavigationUtils;
import com.velrevio.velrevio.ui.StringUtils;

public abstract class BaseProgressFragment extends BaseFragment {

    public LoadingDialog progressDialog;

    protected BaseProgressFragment(String name) {
        super(name);
    }

    public void dismissProgress() {
        Dialogs.dismissSafely(progressDialog);
    }

    public void showProgress() {
        // Always blue; showColoredProgress is private and called only from here.
        this.showColoredProgress(R.color.blue);
    }

    private void showColoredProgress(int color) {
        // The colour applies only when the dialog is first built; later calls reuse it unchanged.
        if(progressDialog == null){
            progressDialog = Dialogs.createResourceDialog(getActivity(), color);
        }
        progressDialog.show();
    }

    protected void showRequestError(final ErrorResponse response) {
        AlertMessage alert = response.getAlert();
        if (alert == null) {
            response.showAlert(getActivity());
        } else {
            // Toast alerts take this path too; their title is null, so the dialog for a 429 toast
            // shows an empty title above the message.
            String title = alert.getTitle();
            String message = alert.getMessage();
            // A blank title or message is replaced by an empty string before display.
            Dialogs.showTwoButtonDialog(  getActivity(),
                    StringUtils.isBlank(title)?"":title,
                    StringUtils.isBlank(message)?"":message,
                    getString(R.string.button_retry),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onRequestFailed(response.getRequestType());
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showRequestDialog(response.getRequestType());
                        }
                    }
            );
        }
    }

    /**
     * Called from the first button of the error dialog; does nothing by default.
     * @param requestType type of the failed request
     */
    protected void onRequestFailed(RequestType requestType) {};

    /**
     * Called from the second button of the error dialog; pops the current fragment by default.
     * @param requestType type of the failed request
     */
    protected void showRequestDialog(RequestType requestType) {
        NavigationUtils.popFragment(getActivity(), getFragmentManager());
    }

}
