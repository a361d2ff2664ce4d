/*
 * Holds one user-facing notice that is either a titled dialog or a bare toast, chosen by which
 * constructor built it. Click listeners collect in a list behind a single fan-out listener, which
 * createDialog attaches to the OK button when it first builds the dialog. show, dismiss and
 * getDialog share the lazily created dialog, so a dismissed alert builds a fresh one on the next
 * show.
 */
package com.velrevio.velrevio.alerts;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.velrevio.velrevio.dialogs.Dialogs;
import com.velrevio.velrevio.dialogs.InfoDialog;

import java.util.ArrayList;
import java.util.List;

public class AlertMessage {

    private String title;
    private String message;
    private boolean toast;
    private InfoDialog dialog;
    List<View.OnClickListener> listeners;
    private View.OnClickListener clickListener;
    private boolean cancelable;

    public AlertMessage(String title, String message){
        this.title = title;
        this.message = message;
    }

    /**
     * The one-argument form leaves title null and marks the message as a toast, so show never
     * creates a dialog for it.
     */
    public AlertMessage(String message){
        this.toast = true;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public boolean isToast() {
        return toast;
    }

    public void addListener(View.OnClickListener listener) {
        if(listeners == null) {
            listeners = new ArrayList<>();
        }

        listeners.add(listener);
        // The fan-out listener reads the live list at click time, so listeners added after the
        // dialog exists still run, in insertion order; it only reaches the button if it existed
        // before createDialog ran.
        if(clickListener == null) {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listeners != null && listeners.size() > 0) {
                        for(View.OnClickListener listener:listeners) {
                            listener.onClick(v);
                        }
                    }
                }
            };
        }
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void show(Activity activity) {
        if(activity!=null) {
            if(toast) {
                Dialogs.showCenteredToast(activity, message);
            } else {
                createDialog(activity);
                dialog.show();
            }
        }
    }

    /**
     * Only a showing dialog is cancelled and dropped; a created but hidden dialog is kept and
     * reused.
     */
    public void dismiss() {
        if(isShowing()) {
            try {
                dialog.cancel();
            } catch (Exception ignored) {}
            dialog = null;
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void createDialog(Activity activity) {
        if(dialog == null) {
            dialog = Dialogs.createMessageDialog(activity, title, message);
            if(clickListener != null) {
                dialog.setOkClickListener(clickListener);
            }
            // When the flag is set, the dialog can only be closed through its button
            if(cancelable) {
                dialog.setCancelable(false);
            }
        }
    }

    public Dialog getDialog(Activity activity) {
        if(toast) {
            return null;
        } else {
            createDialog(activity);
            return dialog;
        }
    }

}
