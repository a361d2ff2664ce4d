/*
 * Event posted by ErrorHandler carrying the failed request type, the final error code, optional
 * extras and at most one AlertMessage. Each setAlert or setToastAlert call replaces the previous
 * alert, and the accessors return null or false when none was set.
 */
package com.velrevio.velrevio.alerts;

import android.app.Activity;
import android.app.Dialog;

import java.util.HashMap;

public class ErrorResponse {

    private RequestType requestType;
    private int code;
    private AlertMessage alert;
    private HashMap<String, Object> extras;

    public ErrorResponse(RequestType requestType, int code) {
        this.requestType = requestType;
        this.code = code;
    }

    public AlertMessage getAlert() {
        return alert;
    }

    public RequestType getRequestType() {
        return requestType;
    }

    public int getCode() {
        return code;
    }

    public HashMap<String, Object> getExtras() { return extras; }

    /**
     * False when no alert was set, as in the response posted for a 401.
     */
    public boolean isToastAlert() {
        return this.alert != null ? this.alert.isToast() : false;
    }

    public void setAlert(String title, String message) {
        this.alert = new AlertMessage(title, message);
    }

    public void setExtras(HashMap<String, Object> extras) {
        this.extras = extras;
    }

    public void setToastAlert(String message) { this.alert = new AlertMessage(message); }

    public void showAlert(Activity activity) {
        if(this.alert != null) {
            this.alert.show(activity);
        }
    }

    /**
     * Null when there is no alert and also for a toast alert, since AlertMessage.getDialog returns
     * null for toasts.
     */
    public Dialog getDialog(Activity activity) {
        return this.alert == null ? null : this.alert.getDialog(activity);
    }

    public String getMessage() {
        return alert != null ? alert.getMessage() : null;
    }

    public String getTitle() {
        return alert != null ? alert.getTitle() : null;
    }
}
