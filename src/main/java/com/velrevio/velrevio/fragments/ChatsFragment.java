/*
 * Shows the chat list on the search toolbar screen, keeping one ChatsListFragment created in
 * onCreate with date sort order and placing it in the content frame each time the view is made.
 * The chat service is handed to the list from both onCreate and the service connection callback,
 * so whichever of the two happens last supplies it. The fragment listens on the bus only from
 * onResume to onPause, and in that time a SectionEvent is answered by posting a LabelPayload for
 * discovery.
 */
package com.velrevio.velrevio.fragments;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.analytics.Analytics;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsScreen;
import com.velrevio.velrevio.chatengine.adapter.ChatSortOrder;
import com.velrevio.velrevio.chatengine.fragments.ChatsListFragment;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.LabelPayload;
import com.velrevio.velrevio.events.payloads.SectionEvent;
import com.squareup.otto.Subscribe;

public class ChatsFragment extends SearchToolbarFragment {

    private ChatsListFragment chatListFragment;

    public ChatsFragment() {
        super("CHATS");
    }

    @Override
    protected boolean shouldBindChatService() {
        return true;
    }

    @Override
    protected void onChatServiceConnected(final ComponentName componentName, final IBinder iBinder) {
        super.onChatServiceConnected(componentName, iBinder);
        // Only hands over the service while the fragment is attached.
        if (isAdded()) {
            updateChatsFromService();
        }
    }

    private void updateChatsFromService() {
        if (chatListFragment != null && chatService != null)
            chatListFragment.setChatService(chatService);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(R.color.blue);
        chatListFragment = new ChatsListFragment();
        final Bundle extras = new Bundle();
        // The list fragment takes its sort order from this argument key.
        extras.putSerializable("chats_type", ChatSortOrder.DATES);
        chatListFragment.setArguments(extras);
        updateChatsFromService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        setToolbarColor(VelrevioUtils.getColor(getContext(), R.color.blue));
        setSearchCallback(chatListFragment);
        // Replace removes whatever was in the frame before, so a recreated view holds a single
        // list; allowing state loss lets the commit go through even after state has been saved.
        getChildFragmentManager().beginTransaction().replace(R.id.content_frame_with_toolbar, chatListFragment, "CHATS_LIST").commitAllowingStateLoss();
        setToolbarTitle(getString(R.string.tab_chats_root_title).toUpperCase());
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        chatListFragment = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterBus();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerBus();
        Analytics.trackScreen(AnalyticsScreen.DATING_CHATS);
    }

    @Subscribe
    public void onChatsPlaceholderButtonClickedEvent(final SectionEvent sectionEvent) {
        BusProvider.getBus().post(new LabelPayload("DISCOVERY"));
    }
}
