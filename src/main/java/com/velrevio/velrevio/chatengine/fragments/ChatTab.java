/*
 * Builds one tab header: the constructor inflates the tab layout, writes the title and styles it
 * unselected, and later calls recolor the title or show, blank or hide the notification badge
 * through a lookup that re-inflates a missing view. The tab also keeps at most one Task listener
 * registered on the shared bus. After release() drops all references, the setters do nothing
 * because no context is left to inflate from.
 */
package com.velrevio.velrevio.chatengine.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.profiles.Task;
import com.velrevio.velrevio.views.CustomTextView;

public class ChatTab {
    private final int titleId = R.id.tv_tab_title;
    private final int notificationId = R.id.tv_tab_notification;
    private String title;
    private Fragment fragment;
    private String tag;
    private View tabView;
    private Task listener;
    private Context context;

    public ChatTab(Context context, String title, String tag, Fragment fragment) {
        this.title = title;
        this.fragment = fragment;
        this.tag = tag;
        this.context = context;
        inflateView();
    }

    public String getTag() {
        return this.tag;
    }

    public Fragment getFragment() {
        return this.fragment;
    }

    public String getTitle() {
        return this.title;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The view is inflated with no parent; with a null context nothing is inflated and tabView
     * stays null.
     */
    private void inflateView() {
        if (this.context != null) {
            this.tabView = LayoutInflater.from(this.context).inflate(R.layout.v_toolbar_tab, null);
            CustomTextView titleView = (CustomTextView) this.tabView.findViewById(this.titleId);
            titleView.setText(this.title);
            setSelected(false);
        }
    }

    public View getView() {
        return this.tabView;
    }

    /**
     * Returns null once release() has cleared the context, so every caller checks for null before
     * touching the view.
     */
    private CustomTextView findTabView(int id) {
        if (this.tabView == null)
            inflateView();
        return (this.tabView == null) ? null : (CustomTextView) this.tabView.findViewById(id);
    }

    public void setSelected(boolean selected) {
        CustomTextView titleView = findTabView(this.titleId);
        if (titleView != null) {
            int colorId = (selected) ? R.color.white : R.color.white_opaque;
            titleView.setTextColor(VelrevioUtils.getColor(this.context, colorId));
        }
    }

    public void clearNotificationCount() {
        this.setNotificationCount(0);
    }

    /**
     * A positive count shows its digits, e.g. 3 becomes "3"; zero or a negative count blanks the
     * text but keeps the badge visible, and only hideNotification() removes it.
     */
    public void setNotificationCount(int count) {
        CustomTextView notificationView = findTabView(this.notificationId);
        if (notificationView != null) {
            if (count > 0)
                notificationView.setText("" + count);
            else
                notificationView.setText("");
            notificationView.setVisibility(View.VISIBLE);
        }
    }

    public void hideNotification() {
        CustomTextView notificationView = findTabView(this.notificationId);
        if (notificationView != null) {
            notificationView.setVisibility(View.GONE);
        }
    }

    /**
     * The old listener is unregistered first; a non-null new one is registered and executed at
     * once, while null only clears it.
     */
    public void setListener(Task listener) {
        this.unregisterListener();
        this.listener = listener;
        if (this.listener != null) {
            BusProvider.getBus().register(this.listener);
            this.listener.execute();
        }
    }

    private void unregisterListener() {
        if (this.listener != null) {
            BusProvider.getBus().unregister(this.listener);
            this.listener = null;
        }
    }

    public void release() {
        this.unregisterListener();
        this.tabView = null;
        this.title = null;
        this.fragment = null;
        this.tag = null;
        this.context = null;
    }
}
