/*
 * An EditText that limits its text by byte length rather than character count. The first
 * setMaxBytes call installs a single TextWatcher; later calls only change the limit. On each
 * change the watcher remembers text that fits and otherwise puts back the last text that fitted,
 * with the cursor at its end.
 */
package com.velrevio.velrevio.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class CustomEditText extends EditText {

    /**
     * Ensures repeated setMaxBytes calls never stack more than one watcher.
     */
    private boolean listenerAdded;
    
    CharSequence lastValidText;
    
    int maxBytes;

    public CustomEditText(Context context) {
        this(context, null);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setMaxBytes(int bytes){
    	maxBytes = bytes;
    	
    	if(!listenerAdded){
    		listenerAdded = true;
    		addTextChangedListener(new TextWatcher() {
    			@Override
    			public void onTextChanged(CharSequence s, int start, int before, int count) {
    				if(s != null){
    					// getBytes uses the platform default charset; under UTF-8 "é" is 2 bytes,
    					// so a limit of 3 accepts "aé" but rejects "éé".
    					if(s.toString().getBytes().length <= maxBytes){
    						lastValidText = s.toString();
    					}else{
    						// setText fires onTextChanged again with the restored text, which
    						// passes the check and is stored again.
    						setText(lastValidText);
    						setSelection(lastValidText.length());
    					}
    				}
    			}

    			@Override
    			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    			}

    			@Override
    			public void afterTextChanged(Editable s) {
    			}
    		});
    	}
    }
}
