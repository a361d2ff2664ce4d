package com.velrevio.velrevio.tags;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.velrevio.velrevio.ui.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tags grouping views. A placeholder for different Tag views.
 */
public class TagsGroup extends LinearLayout implements OnTagDeletedListener {
	
	/**
	 * Default constants
	 */
	private final int gravity = Gravity.START;
	
	/**
	 * Max width, default is the screen width.
	 */
	private int maxWidth;

	private List<TagRow> rows;

	private List<Tag> tags;

	private OnTagDeletedListener onDeletedTagListener;
	
	private AnimatorSet animator;
	
	private List<String> tagList;

	/**
	 * Following are the constructors
	 */
	public TagsGroup(Context context) {
		super(context);
		init();
	}

	public TagsGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TagsGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Add rows to current layout
	 */
	private void addRows() {
		// Existing rows are dropped first so a relayout does not attach rows twice; with rows null
		// the group ends up empty.
		this.removeAllViews();
		if (rows != null) {
			for (TagRow row : rows) {
				addView(row);
			}
		}
	}

	/**
	 * Clean up the animator and related
	 */
	private void cancelAnimations() {
		if (animator != null) {
			animator.cancel();
			animator.setTarget(null);
			animator.removeAllListeners();
			List<Animator> animators = animator.getChildAnimations();
			for (Animator anim : animators) {
				anim.removeAllListeners();
				anim.cancel();
				anim.setTarget(null);
			}
			animator = null;
		}
	}

	/**
	 * Setter of maximum width for tags group
	 * 
	 * @param width
	 */
	public void setMaxWidth(int width) {
		maxWidth = width;
	}

	public void setTags(List<String> tags) {
		setTagsAndRefresh(tags, false);
	}

	/**
	 * The caller's list is kept by reference and sorted in place by createTagViews, so the caller
	 * sees the longest-first order and later removals by deletion.
	 */
	public void setTagsAndRefresh(List<String> tags, boolean useAnimation) {
		tagList=tags;
		createTagViews(tags, useAnimation);
		layoutRows();
		addRows();
	}

	public void setOnDeletedTagListener(OnTagDeletedListener onDeletedTagListener) {
		this.onDeletedTagListener = onDeletedTagListener;
	}

	/**
	 * Setup of maximum width and layout params
	 */
    private void init() {
		maxWidth = ViewUtils.getScreenWidth();
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);
        setGravity(gravity);
    }
    
	private void createTagViews(List<String> tags, boolean useAnimation) {
		this.tags = new ArrayList<>();
		if (tags != null && !tags.isEmpty()) {
			// Longest text first, so long tags open rows and shorter ones can fill the gaps; the
			// sort is stable for equal lengths.
			Collections.sort(tags, new TagLengthComparator());
			Tag tagView;
			for (String tagText : tags) {
				tagView = new Tag(getContext(), tagText, useAnimation);
				// Only animated tags report deletions to this group.
				if (useAnimation) {
					tagView.setOnDeletedTagListener(this);
				}
				this.tags.add(tagView);
			}
		}
	}

	@Override
	public void onTagDeleted(Tag tag) {
		// The text is dropped and rows rebuilt only if the view belonged to this group; the outer
		// listener is told either way.
		if(removeTag(tag)) {
			tagList.remove(tag.getCustomTag());
			layoutRows();
			addRows();
		}
		if(onDeletedTagListener != null) {
			onDeletedTagListener.onTagDeleted(tag);
		}
	}
	
	private boolean removeTag(Tag tagToRemove) {
		return tags.remove(tagToRemove);
	}
	
	public List<String> getTagList(){
		return tagList;
	}

	/**
	 * Build the row.
	 */
	private void layoutRows() {
		// Greedy wrap: a tag joins the current row if the row width plus the tag fits in maxWidth.
		// Otherwise the first later tag that fits is pulled forward. Otherwise the row is closed.
		// Example: maxWidth 300, row at 250, next tag 80, a later tag 40: the 40 joins, then the
		// 80 is tried again.
		rows = new ArrayList<>();
		if (tags != null) {
			List<Tag> sortedTagsView = new ArrayList<>();
			sortedTagsView.addAll(tags);
			TagRow row = new TagRow(this, getContext());
            int previousChildrenCount;
            Tag mTag;
            float widthSoFar;
			
			while (sortedTagsView.size() > 0) {
				previousChildrenCount = row.getChildCount();
				mTag = sortedTagsView.get(0);
				// must remove from parent if has, or cause
				// java.lang.IllegalStateException: The specified child already
				// has a parent. You must call removeView() on the child's
				// parent first.
				ViewUtils.removeFromParent(mTag);

                //set margin to the left
				if (previousChildrenCount > 0) {
					mTag.setLeftMargin(row.getHorizontalMargin());
				}
				
				// Below API 21 the tag width is computed from its text and dimensions rather than
				// measured.
				if (Build.VERSION.SDK_INT < 21) {
					widthSoFar = ViewUtils.measureWidth(row) + mTag.getTagWidth();
				} 
				else {
					widthSoFar = ViewUtils.measureWidth(row) + ViewUtils.measureWidth(mTag);
				}
				// An empty row accepts any tag, even one wider than maxWidth, so each pass places
				// a tag and the loop ends.
				if (previousChildrenCount == 0 || maxWidth >= widthSoFar) {
					row.addView(mTag);
					sortedTagsView.remove(0);
				} 
				else {
					// new row
					boolean filled = false;
					// try use the rest of tags to fill current row
					if (sortedTagsView.size() > 1) {
						for (int i = 1; i < sortedTagsView.size(); i++) {
							Tag nextTag = sortedTagsView.get(i);
							//set margin to the left
							nextTag.setLeftMargin(row.getHorizontalMargin());
							// Here the row width is the sum of computed tag widths, not a
							// measurement.
							widthSoFar = row.getContentWidth() + nextTag.getTagWidth();
							if (maxWidth >= widthSoFar) {
								ViewUtils.removeFromParent(nextTag);
								row.addView(nextTag);
								sortedTagsView.remove(nextTag);
								filled = true;
								break;
							}
						}
					}
					if (!filled) {
						rows.add(row);
						row = new TagRow(this, getContext());
						// Rows after the first one get a top margin
						row.applyTopMargin();
						// The first tag on a row must have left margin at 0
						mTag.resetMargin();
						row.addView(mTag);
						sortedTagsView.remove(0);
					}
				}
			}
			// With an empty tag list one empty row is still added.
			rows.add(row);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		cancelAnimations();
	}

	/**
	 * Leaves tagList untouched; removeAllViewsInLayout does not request a new layout pass.
	 */
	public void clearTags(){
		if (rows != null) {
			for (TagRow row : rows){
			    row.removeAllViewsInLayout();
            }
            rows.clear();
            rows = null;
        }
		if (tags != null){
			tags.clear();
			tags = null;
		}
		this.removeAllViewsInLayout();
	}
	
}
