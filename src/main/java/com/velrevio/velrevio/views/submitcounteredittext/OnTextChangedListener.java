/*
 * Callback that receives the current text length after each text change in SubmitCounterEditText.
 */
package com.velrevio.velrevio.views.submitcounteredittext;

public interface OnTextChangedListener {
    void onTextChanged(int count);
}
