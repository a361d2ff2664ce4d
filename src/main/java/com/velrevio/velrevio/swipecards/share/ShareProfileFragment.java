/*
 * Lets the user share a profile, read from the "profile_interface" argument, to one of their chats
 * or friends, picked from a horizontal list that can be searched. onCreateView binds the views and
 * creates a ShareSearchPresenter. A search runs once both the presenter and the bound chat service
 * exist, either right away or from onChatServiceConnected. Results come back through the ShareView
 * methods, which switch the CustomViewAnimator between its loading, no-friends and list children.
 * Row taps arrive over the Otto bus as ObjectPayload or PlaceholderEvent and are handled by the
 * @Subscribe methods. A tap shares to an existing chat, or creates a friend chat first.
 */
package com.velrevio.velrevio.swipecards.share;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.analytics.Analytics;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsScreen;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsEvent;
import com.velrevio.velrevio.apimanager.ApiManager;
import com.velrevio.velrevio.chatengine.events.ChatSelection;
import com.velrevio.velrevio.chatengine.models.Chat;
import com.velrevio.velrevio.chatengine.models.WSRequestStanza;
import com.velrevio.velrevio.dialogs.Dialogs;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.engines.ProfileInterface;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.ChatDialogEvent;
import com.velrevio.velrevio.events.payloads.DialogAction;
import com.velrevio.velrevio.events.payloads.ObjectPayload;
import com.velrevio.velrevio.events.payloads.PlaceholderEvent;
import com.velrevio.velrevio.fragments.BaseFragment;
import com.velrevio.velrevio.models.Friend;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.ui.StringUtils;
import com.velrevio.velrevio.ui.ViewUtils;
import com.velrevio.velrevio.views.CustomViewAnimator;
import com.velrevio.velrevio.views.SpacingItemDecoration;
import com.squareup.otto.Subscribe;

import org.solovyev.android.views.llm.LinearLayoutManager;

import java.util.List;

public class ShareProfileFragment extends BaseFragment implements ShareView {

    /**
     * The profile passed to shareProfile. It stays null when the fragment has no arguments.
     */
    private ProfileInterface profileInterface;
    private ShareAdapter adapter;
    private CustomViewAnimator viewSwitcher;
    private ProgressBar progressBar;

    private RecyclerView recyclerView;
    /**
     * Created once in initSearch and kept when the view is recreated; released only in onDestroy.
     */
    private ShareSearchPresenter presenter;

    /**
     * Set in setUpList and cleared in onDestroyView, which is why the SearchView listeners check
     * searchView for null.
     */
    SearchView searchView;
    View searchTitle;

    public ShareProfileFragment() {
        super("SHARE_PROFILE_FRAGMENT");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            profileInterface = getArguments().getParcelable("profile_interface");
        }
        // Paired with unregisterBus in onDestroy, so the @Subscribe methods below can get events
        // from here until onDestroy, even while no view exists.
        registerBus();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_share_profile, container, false);
        // bindViews must run before initSearch: the presenter's constructor calls showLoading, and
        // that does nothing while viewSwitcher is null.
        bindViews(view);
        initSearch();
        return view;
    }

    @Override
    protected boolean shouldBindChatService() {
        return true;
    }

    @Override
    protected void onChatServiceConnected(ComponentName name, IBinder service) {
        super.onChatServiceConnected(name, service);
        // Covers the case where initSearch ran before the service was bound. The first search has
        // no query, so every chat and friend is listed.
        runSearch(null);
    }

    public void initSearch() {
        // Reused when the view is recreated, so its constructor, and the showLoading call in it,
        // runs only the first time.
        if (presenter == null) {
            presenter = new ShareSearchPresenter(this);
        }
        // chatService comes from BaseFragment, which binds it because shouldBindChatService
        // returns true. If it is not connected yet, onChatServiceConnected starts the search
        // instead.
        if (chatService != null) {
            runSearch(null);
        }
    }

    public void bindViews(View view) {
        view.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal is asked for over the bus; this fragment does not close itself.
                BusProvider.getBus().post(new ChatDialogEvent(DialogAction.DISMISS));
            }
        });

        viewSwitcher = (CustomViewAnimator) view.findViewById(R.id.view_switcher);

        progressBar = (ProgressBar) viewSwitcher.findViewById(R.id.pb_modal);
        VelrevioUtils.tintProgressBar(progressBar, R.color.blue);

        // Both helpers look up their children inside viewSwitcher, so it has to be found first.
        this.bindEmptyState(this.viewSwitcher);
        this.setUpList(this.viewSwitcher);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter can still deliver results after the view is gone. Clearing adapter and
        // viewSwitcher turns showResults, showEmpty and showLoading into no-ops until onDestroy
        // releases it.
        adapter = null;

        if (searchView != null) {
            searchView.removeAllViewsInLayout();
            searchView = null;
        }

        this.searchTitle = null;

        if (recyclerView != null) {
            recyclerView.removeAllViewsInLayout();
            recyclerView = null;
        }

        this.progressBar = null;

        if (viewSwitcher != null) {
            this.viewSwitcher.removeAllViewsInLayout();
            this.viewSwitcher = null;
        }
    }

    @Override
    public void onDestroy() {
        unregisterBus();
        super.onDestroy();
        // release cancels any running search task and detaches this fragment, so a late result
        // cannot reach it.
        if (presenter != null) {
            presenter.release();
        }
        profileInterface = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreen(AnalyticsScreen.SHARE_PROFILE);
    }

    @Override
    public void showLoading() {
        // Each show method checks viewSwitcher, because results can arrive between onDestroyView
        // and onDestroy.
        if (viewSwitcher != null) {
            viewSwitcher.setDisplayedChildId(R.id.vg_loading);
        }
    }

    @Override
    public void showEmpty() {
        if (viewSwitcher != null) {
            viewSwitcher.setDisplayedChildId(R.id.vg_no_friends_container);
        }
    }

    @Override
    public void showResults(List<?> results) {
        if (viewSwitcher != null) {
            if (adapter != null) {
                // The list is replaced even when results is empty, which happens when a query
                // matches nothing.
                adapter.setItems(results);
            }
            viewSwitcher.setDisplayedChildId(R.id.vg_container);
        }
    }

    private void bindEmptyState(View viewSwitcher) {
        TextView titleTextView = (TextView) viewSwitcher.findViewById(R.id.tv_share_no_friends_title);
        // Each text on the no-friends state is picked by a key through
        // StringUtils.getGenderedString.
        titleTextView.setText(StringUtils.getGenderedString("share_profile_modal_title"));

        TextView subtitleTextView = (TextView) viewSwitcher.findViewById(R.id.tv_share_no_friends_subtitle);
        subtitleTextView.setText(StringUtils.getGenderedString("share_profile_modal_subtitle"));

        TextView inviteButton = (TextView) viewSwitcher.findViewById(R.id.bt_invite_friends);
        inviteButton.setText(StringUtils.getGenderedString("share_profile_modal_invite_button"));
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the same invite flow as the header row does through
                // onInviteFriendClicked.
                ApiManager.inviteFriends(getContext(), Dialogs.showResourceDialog(getContext(), R.color.blue));
            }
        });

        viewSwitcher.findViewById(R.id.bt_cancel_no_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getBus().post(new ChatDialogEvent(DialogAction.DISMISS));
            }
        });
    }

    private void setUpList(View viewSwitcher) {
        searchView = (SearchView) viewSwitcher.findViewById(R.id.sv_share_profile);
        searchTitle = viewSwitcher.findViewById(R.id.v_share_profile_title);

        recyclerView = (RecyclerView) viewSwitcher.findViewById(R.id.rv_share_profile);
        // With no item animator, replacing the items on each keystroke redraws the list without
        // animation.
        recyclerView.setItemAnimator(null);
        // Horizontal layout, from the org.solovyev LinearLayoutManager rather than the support
        // library one.
        RecyclerView.LayoutManager myLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setLayoutManager(myLayoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(0, getResources().getDimension(R.dimen.margin)));

        adapter = new ShareAdapter();
        // The query starts empty, so the invite header starts visible; applyQuery toggles it as
        // the user types.
        adapter.showHeader();
        adapter.enableEmptyState();

        recyclerView.setAdapter(adapter);

        // Closing puts back the title and a right-aligned, wrap-content search box. Returning
        // false keeps SearchView's own close behaviour of clearing the text and collapsing.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                ViewUtils.setVisible(searchTitle, View.VISIBLE);
                if (searchView != null) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    searchView.setLayoutParams(params);
                }
                return false;
            }
        });

        // On focus the title is hidden and the box spans the full width. Losing focus changes
        // nothing, and only onClose restores the layout.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ViewUtils.setVisible(searchTitle, View.GONE);
                    if (searchView != null) {
                        searchView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                    }
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to SearchView's default handling; searching
                // already happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Every keystroke starts a new search, and the presenter cancels the one before
                // it.
                applyQuery(s);
                return true;
            }
        });
    }

    private void applyQuery(String query) {
        if (adapter != null) {
            // The invite header appears only while no query is typed. For example, typing "a"
            // hides it, and clearing the box shows it again.
            if (StringUtils.isEmpty(query)) {
                adapter.showHeader();
            } else {
                adapter.hideHeader();
            }
        }
        runSearch(query);
    }

    private void shareToChat(Chat chat) {
        if (chat != null) {
            // Sends the share through the chat service, then posts a delayed dismiss that carries
            // the chat. A null chat does nothing, so onNewChatCreated can pass getChat() as it is.
            this.chatService.getStanzaSender().shareProfile(chat, profileInterface);
            BusProvider.getBus().post(new ChatDialogEvent(DialogAction.DIMISS_DELAYED, chat));
        }
    }

    private void runSearch(String q) {
        // A call made while either is missing is dropped; onChatServiceConnected later runs the
        // first search.
        if (presenter != null && chatService != null) {
            presenter.search(chatService, q);
        }
    }

    @Subscribe
    public void onElementClicked(ObjectPayload payload) {
        Object object = payload.getPayload();
        if (object != null) {
            Chat chat = null;

            if (object instanceof Chat) {
                chat = (Chat) object;
            } else if (object instanceof Friend) {
                chat = Chat.selectChatWithFriend(((Friend) object).getProfileId());
            }

            Analytics.trackEvent(AnalyticsEvent.PROFILE_SHARED_FROM_ALL);

            if (chat != null) {
                shareToChat(chat);
            } else if (object instanceof Friend) {
                showLoading();
                this.chatService.getStanzaSender().createFriendChat(getContext(), (Friend) object, false, new WSRequestStanza.WSRequestStanzaCallback() {
                    @Override
                    public void done(boolean result) {
                        if (!result) {
                            Dialogs.showDefaultErrorToast(SessionManager.getInstance().getContext());
                        }
                        // This runs whether or not creation worked. It reloads the unfiltered
                        // list, so the new chat can appear and the loading state is replaced by
                        // results or the empty state.
                        runSearch(null);
                    }
                });
            }
        }
    }

    @Subscribe
    public void onNewChatCreated(ChatSelection cs) {
        // Shares to the chat carried by any ChatSelection event that arrives while the fragment is
        // registered.
        shareToChat(cs.getChat());
    }

    @Subscribe
    public void onInviteFriendClicked(PlaceholderEvent event) {
        ApiManager.inviteFriends(getContext(), Dialogs.showResourceDialog(getContext(), R.color.blue));
    }
}
