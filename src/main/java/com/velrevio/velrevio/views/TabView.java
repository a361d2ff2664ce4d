/*
 * A tab cell that shows an icon, a label and a badge and is tied to a fragment class and tag.
 * Child views are inflated and bound when the view is attached to a window: the icon then picks up
 * the stored selected state, but the label color and badge calls made earlier are not applied.
 * select redraws the icon and label color and publishes the fragment tag through
 * UiUtils.setCurrentTab, while deselect only redraws. An optional Task listener is registered with
 * the event bus and executed on each attachment, and unregistered on detach.
 */
package com.velrevio.velrevio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.profiles.Task;
import com.velrevio.velrevio.ui.UiUtils;

public class TabView extends RelativeLayout {
    private CustomTextView label;
    private String title;
    private int iconSelected;
    private int iconUnselected;
    private boolean selected = false;
    private CustomTextView badge;

    private boolean registered;
    private Task listener;
    private ImageView icon;
    private Class relatedFragment;
    private String relatedFragmentTag;

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TabView(Context context, Class relatedFragment, String relatedFragmentTag, int titleRes, int iconUnselected,
                   int iconSelected) {
        this(context, relatedFragment, relatedFragmentTag, context != null ? context.getString(titleRes) : null,
                iconUnselected, iconSelected);
    }

    public TabView(Context context, Class relatedFragment, String relatedFragmentTag, String title, int iconUnselected,
                   int iconSelected) {
        this(context);

        this.relatedFragment = relatedFragment;
        this.relatedFragmentTag = relatedFragmentTag;
        this.title = title;
        this.iconUnselected = iconUnselected;
        this.iconSelected = iconSelected;
    }

    public void setListener(Task listener) {
        this.listener = listener;
    }

    public void hideBadge() {
        if (badge != null) {
            badge.setVisibility(GONE);
        }
    }

    public void deselect() {
        selected = false;
        refresh();
    }

    public void select() {
        selected = true;
        refresh();
        publishSelection();
    }

    public void clearBadge() {
        setBadgeCount(0);
    }

    private void bindIcon() {
        if (icon == null) {
            icon = (ImageView) findViewById(R.id.iv_tab);
            updateIcon();
        }
    }

    private void bindLabel() {
        // Binding sets only the title text; the label color waits for the next select or deselect.
        if (label == null) {
            label = (CustomTextView) findViewById(R.id.tv_tab);
            updateLabelText();
        }
    }

    private void bindBadge() {
        if (badge == null) {
            badge = (CustomTextView) findViewById(R.id.tv_tab_notification);
        }
    }

    public Class getRelatedFragment() {
        return relatedFragment;
    }

    public String getRelatedFragmentTag() {
        return this.relatedFragmentTag;
    }

    private void setupView() {
        // The cast requires a LinearLayout parent; width 0 with weight 1 gives each tab set up
        // this way an equal share of the row.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        params.width = 0;
        params.weight = 1;
        setLayoutParams(params);
        // Inflation happens only while no child view has been bound, so reattaching does not add a
        // second copy of the layout.
        if (icon == null && label == null && badge == null) {
            inflate(getContext(), R.layout.tab_view, this);
        }
        bindIcon();
        bindLabel();
        bindBadge();
        getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

        // registered pairs this register with the unregister in onDetachedFromWindow, and execute
        // runs right after each registration.
        if (listener != null && !registered) {
            BusProvider.getBus().register(listener);
            registered = true;
            listener.execute();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setupView();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (listener != null && registered) {
            BusProvider.getBus().unregister(listener);
            registered = false;
        }
    }

    public void setBadgeCount(int count) {
        if (badge != null) {
            if (count > 0) {
                // Positive counts show as text; zero or less clears the text, yet the badge stays
                // visible, so clearBadge leaves an empty badge showing while hideBadge removes it.
                badge.setText("" + count);
            } else {
                badge.setText("");
            }
            badge.setVisibility(VISIBLE);
        }
    }

    private void updateIcon() {
        if (icon != null) {
            icon.setImageResource(selected ? iconSelected : iconUnselected);
        }
    }

    private void updateLabelColor() {
        if (label != null) {
            label.setTextColor(VelrevioUtils.getColor(label.getContext(), selected ? R.color.blue_tab : R.color.grey_tab));
        }
    }

    private void updateLabelText() {
        if (label != null) {
            label.setText(title);
        }
    }

    private void refresh() {
        updateIcon();
        updateLabelColor();
        invalidate();
    }

    private void publishSelection() {
        // The tag, not the fragment class, is what marks the current tab.
        UiUtils.setCurrentTab(getRelatedFragmentTag());
    }
}
