/*
 * Shows the user's chats as a list, either the dates or the friends variant picked from arguments,
 * backed by an anonymous BaseChatListAdapter that opens a chat, offers leave-and-delete and
 * announces refreshes on the bus. The fragment is on the bus only between onResume and onPause,
 * reloading the adapter on resume and whenever a ChatQuery about the chat list or chat events
 * arrives. Reloads are held back while the list scrolls and replayed once scrolling goes idle.
 * Coming back from an opened chat may show the having-fun dialog.
 */
package com.velrevio.velrevio.chatengine.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.chatengine.ChatService;
import com.velrevio.velrevio.chatengine.activities.ChatActivity;
import com.velrevio.velrevio.chatengine.adapter.BaseChatListAdapter;
import com.velrevio.velrevio.chatengine.adapter.ChatSortOrder;
import com.velrevio.velrevio.chatengine.events.ChatQuery;
import com.velrevio.velrevio.chatengine.models.Chat;
import com.velrevio.velrevio.dialogs.Dialogs;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.ChatAction;
import com.velrevio.velrevio.events.payloads.ChatActionPayload;
import com.velrevio.velrevio.events.payloads.ListSection;
import com.velrevio.velrevio.events.payloads.SectionEvent;
import com.velrevio.velrevio.fragments.BaseFragment2;
import com.velrevio.velrevio.profiles.ActionItem;
import com.velrevio.velrevio.storage.AppPreferences;
import com.velrevio.velrevio.storage.HelperFlag;
import com.velrevio.velrevio.ui.NavigationUtils;
import com.velrevio.velrevio.ui.ViewUtils;
import com.velrevio.velrevio.views.CustomButton;
import com.squareup.otto.Subscribe;

public class ChatsListFragment extends BaseFragment2 {
    /**
     * Both flags are shared by the scroll listener and the bus handler; pendingRefresh records a
     * skipped reload that must run at the next idle scroll state.
     */
    boolean isScrolling;
    boolean pendingRefresh;
    ChatSortOrder chatsType;
    private boolean canCreateChat;
    private BaseChatListAdapter chatsAdapter;
    private RecyclerView chatsRecyclerView;
    private RelativeLayout createChatLayout;
    /**
     * Lets onActivityResult recognise a return from a chat opened by this list.
     */
    private final int chatActivityRequestCode = 234;

    public ChatsListFragment() {
        super("CHATS_LIST");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays the dates list when there are no arguments or no "chats_type" key.
        chatsType = ChatSortOrder.DATES;
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("chats_type"))
                chatsType = (ChatSortOrder) args.get("chats_type");
            canCreateChat = args.getBoolean("can_create_chat", false);
        }
        chatsAdapter = new BaseChatListAdapter(this.chatsType) {
            @Override
            public void onChatSelected(Chat chat) {
                if (chat != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("chat_id", chat.getChatId());
                    // The chat id travels as the "chat_id" extra, and the request code marks the
                    // result as coming back from this chat.
                    NavigationUtils.startActivityForResult(getActivity(), ChatActivity.class, chatActivityRequestCode, bundle);
                }
            }

            @Override
            public void onChatAction(final Chat chat) {
                if (chat != null) {
                    ActionItem item = new ActionItem(getString(R.string.chat_options_leave_and_delete), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // If the chat service is not connected the option does nothing.
                            if (ChatsListFragment.this.chatService != null)
                                ChatsListFragment.this.chatService.getStanzaSender().confirmLeaveChat(getActivity(), chat);
                        }
                    });
                    item.setSelected(true);
                    Dialogs.showActionItemsDialog(getContext(), getString(R.string.chat_options_title), null,
                            new ActionItem[]{item});
                }
            }

            @Override
            protected void onDataRefreshed() {
                // A FRIENDS list reports the friends section; every other sort order reports the
                // dates section.
                BusProvider.getBus().post(new SectionEvent(ChatsListFragment.this.chatsType == ChatSortOrder.FRIENDS ?
                        ListSection.CHAT_FRIENDS : ListSection.CHAT_DATES));
            }

            @Override
            protected int getItemLayout() {
                return R.layout.v_placeholder_empty;
            }
        };
        // The service may not be connected yet here, so onChatServiceConnected repeats this
        // hand-off.
        refreshAdapterSource();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_chats_list, container, false);
        createChatLayout = (RelativeLayout) view.findViewById(R.id.ll_create_chat);
        createChatLayout.setVisibility(canCreateChat ? View.VISIBLE : View.GONE);
        // The create buttons are wired only when their layout is visible.
        if (canCreateChat)
            setupCreateButtons();
        this.chatsRecyclerView = ViewUtils.findRecyclerView(view, R.id.rv_chats_list,
                new LinearLayoutManager(getContext()));
        this.chatsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Dragging and settling both count as scrolling; only the idle state allows a
                // reload.
                isScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
                // Example: a chat update arrives mid-fling, refreshChats returns false and
                // pendingRefresh becomes true; when the fling settles to idle this branch clears
                // the flag and reloads once.
                if (!isScrolling && pendingRefresh) {
                    pendingRefresh = false;
                    refreshChats();
                }
            }
        });
        chatsAdapter.setRecyclerView(chatsRecyclerView);
        this.chatsRecyclerView.setAdapter(chatsAdapter);
        return view;
    }

    private void setupCreateButtons() {
        if (this.createChatLayout != null) {
            CustomButton createChatBttn = (CustomButton) this.createChatLayout.findViewById(R.id.tv_create_chat);
            createChatBttn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button only posts a bus event; the subscriber to ChatActionPayload
                    // starts the creation flow.
                    BusProvider.getBus().post(new ChatActionPayload(ChatAction.CREATE_CHAT));
                }
            });
            createChatBttn = (CustomButton) this.createChatLayout.findViewById(R.id.tv_create_group);
            createChatBttn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BusProvider.getBus().post(new ChatActionPayload(ChatAction.CREATE_GROUP));
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before the reload means updates posted during it still reach onChatsChanged.
        registerBus();
        refreshChats();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (chatsAdapter != null) {
            // Cancelling the load keeps results from arriving while the fragment is paused and off
            // the bus.
            chatsAdapter.cancelLoad();
        }
        unregisterBus();
    }

    @Override
    public void onChatServiceConnected(ChatService chatService) {
        super.onChatServiceConnected(chatService);
        refreshAdapterSource();
    }

    private void refreshAdapterSource() {
        // Does nothing until both adapter and service exist, so it can be called from onCreate
        // before connection.
        if (this.chatsAdapter != null && this.chatService != null) {
            this.chatsAdapter.setChatService(chatService);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (chatsAdapter != null) {
            chatsAdapter.release();
            chatsAdapter = null;
        }
        if (chatsRecyclerView != null) {
            chatsRecyclerView.removeAllViewsInLayout();
            chatsRecyclerView = null;
        }
        if (createChatLayout != null) {
            createChatLayout.removeAllViewsInLayout();
            createChatLayout = null;
        }
    }

    // methods

    private void applySearch(String query) {
        // A null query, sent by onSearchCancelled, clears the filter.
        if (this.chatsAdapter != null)
            chatsAdapter.setFilter(query);
    }

    /**
     * Returns true only when a load was started; false means the adapter is gone or the list is
     * scrolling, and the caller decides whether to retry.
     */
    final boolean refreshChats() {
        if (chatsAdapter != null && !isScrolling) {
            this.chatsAdapter.load();
            return true;
        } else
            return false;
    }

    @Override
    public void onSearchQueryChanged(String query) {
        this.applySearch(query);
    }

    @Override
    public void onSearchCancelled() {
        this.applySearch(null);
    }

    @Subscribe
    public void onChatsChanged(final ChatQuery query) {
        if (query.isChatsList() || query.isChatEvents()) {
            VelrevioUtils.logDebug("Chats has changed!");
            // A refused refresh is remembered so the scroll listener can run it once the list goes
            // idle.
            pendingRefresh = !refreshChats();
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // on return of chat activity, handle having fun dialog
        if (reqCode == chatActivityRequestCode) {
            // Needs the app not yet rated, the helper not yet shown and the session count at or
            // above the stored threshold; the postpone is recorded before the dialog appears.
            if (!AppPreferences.isRateAppDone()
                    && !AppPreferences.isHelperShown(HelperFlag.HAVING_FUN_DIALOG)
                    && AppPreferences.getNumSessions() >= AppPreferences.getNextMinSessionsForHavingFun()) {
                AppPreferences.postponeHavingFunDialog();
                Dialogs.showHavingFunDialog(getActivity());
            }
        }
    }
}
