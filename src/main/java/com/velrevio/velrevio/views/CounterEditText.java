/*
 * A text field with a live count of the characters still allowed, laid out vertically. The
 * constructor calls initViews, which reads the hint and limit from styled attributes, inflates the
 * layout and attaches textWatcher. After every edit the watcher calls notifyTextChanged, which
 * calls updateSubmitState to rewrite the counter. Once initViews returns, the constructor applies
 * the hint and a length filter of maxChars, so initViews must leave editText and maxChars set.
 */
package com.velrevio.velrevio.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrevio.velrevio.AppStyleables;
import com.velrevio.velrevio.R;

/**
 * A text field with a counter of the characters still allowed. Subclasses inflate their own
 * layout in initViews; it must set editText and counterView and attach textWatcher.
 */
public class CounterEditText extends LinearLayout {

    protected String hint;
    protected int maxChars;
    protected EditText editText;
    protected TextView counterView;

    /**
     * Created by a field initializer, which runs right after super() returns and so before
     * initViews attaches it in the constructor.
     */
    protected final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            notifyTextChanged();
        }
    };

    public CounterEditText(Context context) {
        this(context, null);
    }

    public CounterEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CounterEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // Must run before the hint and filter lines below, since it sets editText, hint and
        // maxChars; in a subclass override, that subclass's own field initializers have not run
        // yet at this point.
        initViews(context, attrs);
        // The limit keeps the counter from going below zero.
        if (hint != null) {
            editText.setHint(hint);
        }
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxChars)});
    }

    /**
     * Reads AppStyleables.CounterEditText: hint at 0, max chars at 1 (300 when unset).
     */
    protected void initViews(Context context, AttributeSet attrs) {
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, AppStyleables.CounterEditText, 0, 0);
        try {
            hint = typedArray.getString(0);
            maxChars = typedArray.getInt(1, 300);
        } finally {
            // Recycled in finally so the TypedArray is returned even if reading an attribute
            // throws.
            typedArray.recycle();
        }

        View customView = LayoutInflater.from(context).inflate(R.layout.v_counter_edit_text, this);
        editText = (EditText) customView.findViewById(R.id.et_field);
        counterView = (TextView) customView.findViewById(R.id.tv_counter);
        editText.addTextChangedListener(textWatcher);
        // Fills the counter before any typing, e.g. an empty field with the default limit shows
        // 300.
        updateSubmitState();
    }

    protected void notifyTextChanged() {
        updateSubmitState();
    }

    /**
     * Shows how many characters may still be typed.
     */
    protected void updateSubmitState() {
        // Remaining characters, e.g. a limit of 300 with 12 typed shows 288.
        counterView.setText(String.valueOf(maxChars - getTextLength()));
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public int getTextLength() {
        return editText.getText().length();
    }

    public void addTextWatcher(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public void setHintId(int hintId) {
        editText.setHint(hintId);
    }
}
