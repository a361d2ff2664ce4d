/*
 * A horizontal LinearLayout holding one row of Tag views for its owning TagsGroup. getContentWidth
 * adds up each child tag's estimated width, including left margins, so the owner can test whether
 * another tag still fits, and applyTopMargin spaces rows after the first one.
 */
package com.velrevio.velrevio.tags;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.velrevio.velrevio.ui.ViewUtils;

/**
 * A row of tags.
 */
class TagRow extends LinearLayout {

	// Pointer to its owner
	final TagsGroup owner;
	private float horizontalMargin = ViewUtils.getMarginMedium();
	private int topMargin = (int) ViewUtils.getMarginMedium();
	
	public TagRow(TagsGroup owner, Context context) {
		super(context);
		this.owner = owner;
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, 0, 0);
		setLayoutParams(layoutParams);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.START);
	}

	/**
	 * Relies on the LinearLayout params set in the constructor and changes only their top margin.
	 */
	public void applyTopMargin() {
		LayoutParams layoutParams = (LayoutParams) getLayoutParams();
		layoutParams.topMargin = topMargin;
		setLayoutParams(layoutParams);
	}

	public float getHorizontalMargin() {
		return horizontalMargin;
	}
	
	public float getContentWidth() {
		float contentWidth = 0;
		int totalChildren = this.getChildCount();
		for (int i = 0; i < totalChildren; i++) {
			// Every child is cast to Tag, so a child of any other type would throw
			// ClassCastException.
			Tag tag = ((Tag) this.getChildAt(i));
			contentWidth += tag != null ? tag.getTagWidth() : 0;
		}

		return contentWidth;
	}
}
