/*
 * A tag chip view: the three-argument constructor inflates v_tag_view into this view, shows the
 * given text, and for editable tags shows a delete control whose clicks are passed to the
 * registered OnTagDeletedListener with this tag. Setup must run in order: the text and editable
 * flag are stored, refreshText derives the type from the flag, and setStyle then picks the
 * background from that type. getTagWidth estimates the width from the text, padding, borders and
 * the current left margin without a layout pass, and setLeftMargin updates both that margin and
 * the LinearLayout params used when the tag sits in a row.
 */
package com.velrevio.velrevio.tags;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrevio.velrevio.R;

public class Tag extends RelativeLayout {

    /**
     * Container holding the tag background.
     */
    private ViewGroup tagContainer;
    
    /**
     * Customized tag text
     */
    private TextView textView;
    
    /**
     * Made visible only in the EDITABLE style; in NORMAL style its visibility stays as the
     * inflated layout defines it.
     */
    private View deleteButton;
    
    /**
     * Text to display on view
     */
    private String text;
    
    /**
     * Left margin in pixels last set through setLeftMargin; it is added into getTagWidth so summed
     * tag widths include the gaps between tags.
     */
    private float leftMargin;

    /**
     * TagView type
     */
    private TagType type;
    
    /**
     * Is the view editable?
     */
    private boolean editable;
    
    /**
     * Tag view delete listener
     */
    OnTagDeletedListener onDeletedListener;

	public Tag(Context context) {
		// This constructor alone inflates nothing, so the container, text and delete views stay
		// null; the three-argument constructor builds the view.
		super(context);
	}
    
    public Tag(final Context context, String customText, boolean editable) {
    	this(context);
        initView(context, customText, editable);
    }

    private void initView(final Context context, String aText, boolean aEditable) {
        this.text = aText;
        this.editable = aEditable;
        
        // Inflating with this as root attaches the layout's children to this tag, so the returned
        // view is the tag itself and the lookups below search inside it.
        View layout = LayoutInflater.from(context).inflate(R.layout.v_tag_view, this);
        tagContainer = (ViewGroup) layout.findViewById(R.id.vg_tag);
        textView = (TextView) layout.findViewById(R.id.tv_tag);
        deleteButton = layout.findViewById(R.id.iv_delete_tag);
        deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener registered, a click on the delete control does nothing.
				if(onDeletedListener != null) {
					onDeletedListener.onTagDeleted(Tag.this);
				}
			}
		});
				
        // refreshText must run first: it sets the EDITABLE type that setStyle reads.
        refreshText();
        setStyle(context);
    }
    
    private void refreshText() {
        textView.setText(text);
        
        // When not editable the type stays null, and getType later turns that into NORMAL.
        if(editable) {
        	setType(TagType.EDITABLE);
        }
    }
    
    private void setStyle(Context context) {
        switch (getType()) {
            case EDITABLE:
				deleteButton.setVisibility(View.VISIBLE);
                tagContainer.setBackgroundResource(R.drawable.bg_tag_editable);
                break;

            case NORMAL:
                tagContainer.setBackgroundResource(R.drawable.bg_tag);
                break;
        }
    }

    private void setType(TagType ptype) {
        type = ptype;
    }
    
    private TagType getType() {
        // Lazily defaults to NORMAL, so setStyle always gets a non-null type.
        if (type == null) {
            type = TagType.NORMAL;
        }
        return type;
    }
    
    public String getCustomTag() {
    	// Reads the text shown on screen, whereas getText returns the stored field.
    	return textView.getText().toString();
    }
    
    public float getTagWidth() {
        // Example: text measuring 40px, horizontal padding 8px, border 1px and left margin 6px
        // give 40 + 16 + 2 + 6 = 64px.
        float tagWidth = 0;
        Paint paint = new Paint();
        paint.setTextSize(getResources().getDimension(R.dimen.text_medium));
        if(text != null) {
            tagWidth += paint.measureText(text);
        }
        tagWidth += (getResources().getDimension(R.dimen.tag_padding_horizontal) * 2) +
                (getResources().getDimension(R.dimen.tag_border_width) * 2) + leftMargin;
        return tagWidth;
    }
    
    public void resetMargin()
    {
    	setLeftMargin(0);
    }
    
    public void setLeftMargin(float margin)
    {
    	leftMargin = margin;
    	// LinearLayout params are used because tags are placed in LinearLayout rows; the float
    	// margin is truncated, so 6.7 becomes 6.
    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins((int)leftMargin, 0, 0, 0);
		setLayoutParams(layoutParams);
    }

    /**
     * Sets the listener notified when the delete button is clicked
     * @param onDeletedListener
     */
    public void setOnDeletedTagListener(OnTagDeletedListener onDeletedListener) {
        this.onDeletedListener = onDeletedListener;
    }
    
    public String getText() {
        return text;
    }
    
}
