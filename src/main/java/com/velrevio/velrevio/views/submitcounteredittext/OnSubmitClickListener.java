/*
 * Callback that receives the field's text when SubmitCounterEditText's submit button is clicked.
 */
package com.velrevio.velrevio.views.submitcounteredittext;

public interface OnSubmitClickListener {
    void onSubmit(String text);
}
