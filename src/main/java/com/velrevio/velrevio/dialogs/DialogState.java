/*
 * Stages of a FormDialog: choosing an option, typing a reason, waiting on a submit, and showing
 * the result.
 */
package com.velrevio.velrevio.dialogs;

public enum DialogState {
    OPTIONS, REASON, LOADING, DONE
}
