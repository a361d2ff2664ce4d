/*
 * Extends CounterEditText with a submit button and two listeners. initViews reads the styled
 * attributes, inflates the layout, attaches the inherited text watcher and wires the button. A
 * click passes the text to the submit listener, then empties the field. The overridden hooks add
 * the text-length callback and apply the button's label and visibility after the parent's own
 * handling.
 */
package com.velrevio.velrevio.views.submitcounteredittext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velrevio.velrevio.AppStyleables;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.views.CounterEditText;

public class SubmitCounterEditText extends CounterEditText {

    private String submitText;
    private boolean submitVisible;
    private TextView submitButton;

    /**
     * This field is package-private, unlike the other listener, so same-package code can assign it
     * without the setter.
     */
    OnSubmitClickListener submitClickListener;
    private OnTextChangedListener textChangedListener;

    public SubmitCounterEditText(Context context) {
        super(context, null);
    }

    public SubmitCounterEditText(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public SubmitCounterEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void initViews(Context context, AttributeSet attrs) {
        // Indices 0 to 3 follow the order of AppStyleables.SubmitCounterEditText. Missing values
        // default to 300 characters and a visible button. recycle runs in finally, even if a read
        // throws.
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, AppStyleables.SubmitCounterEditText, 0, 0);
        try {
            hint = typedArray.getString(0);
            maxChars = typedArray.getInt(2, 300);
            submitText = typedArray.getString(1);
            submitVisible = typedArray.getBoolean(3, true);
        } finally {
            typedArray.recycle();
        }

        View customView = LayoutInflater.from(context).inflate(R.layout.v_submit_counter_edit_text, this);
        editText = (EditText) customView.findViewById(R.id.et_field);
        counterView = (TextView) customView.findViewById(R.id.tv_counter);
        submitButton = (TextView) customView.findViewById(R.id.tv_submit);

        editText.addTextChangedListener(textWatcher);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (submitClickListener != null) {
                    submitClickListener.onSubmit(editText.getText().toString());
                }
                // The field is cleared only after the listener has read the text. Clearing it
                // fires the registered text watcher like any other edit.
                editText.setText("");
            }
        });

        // Applies the button label and visibility once the views exist, since updateSubmitState
        // dereferences submitButton.
        updateSubmitState();
    }

    @Override
    protected void notifyTextChanged() {
        // The parent's handling runs first, then the listener gets getTextLength().
        super.notifyTextChanged();
        if (textChangedListener != null) {
            textChangedListener.onTextChanged(getTextLength());
        }
    }

    @Override
    protected void updateSubmitState() {
        super.updateSubmitState();

        submitButton.setText(submitText);
        setSubmitVisibility(submitVisible);
    }

    /**
     * GONE also frees the button's space. This setting does not change submitVisible, so the next
     * updateSubmitState restores the attribute's value.
     */
    public void setSubmitVisibility(boolean visible) {
        submitButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOnSubmitClickListener(OnSubmitClickListener submitClickListener) {
        this.submitClickListener = submitClickListener;
    }

    public void setOnTextChangedListener(OnTextChangedListener textChangedListener) {
        this.textChangedListener = textChangedListener;
    }
}
