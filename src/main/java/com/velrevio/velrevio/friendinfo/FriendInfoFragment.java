/*
 * Shows a friend's photo and name, a button that opens or starts a chat with them and, for
 * sessions not marked male, two tabs listing shared chats. onCreate reads the profile from the
 * arguments, then builds the pager adapter and the tab list. onCreateView inflates the layout,
 * attaches the pager to the tab layout and fills in the profile fields. The fragment stays on the
 * event bus for its whole life: a tapped participant row opens an action dialog, and a
 * ChatSelection event opens that chat on the home screen.
 */
package com.velrevio.velrevio.friendinfo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.activities.SeeProfileActivity;
import com.velrevio.velrevio.chatengine.events.ChatSelection;
import com.velrevio.velrevio.chatengine.fragments.ChatTab;
import com.velrevio.velrevio.chatengine.models.Chat;
import com.velrevio.velrevio.chatengine.models.ChatParticipant;
import com.velrevio.velrevio.dialogs.Dialogs;
import com.velrevio.velrevio.engines.ImageHelper;
import com.velrevio.velrevio.engines.ProfileInterface;
import com.velrevio.velrevio.events.payloads.ParticipantPayload;
import com.velrevio.velrevio.fragments.BaseFragment;
import com.velrevio.velrevio.profiles.ActionItem;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.ui.NavigationUtils;
import com.velrevio.velrevio.ui.StringUtils;
import com.velrevio.velrevio.views.CustomViewPager;
import com.squareup.otto.Subscribe;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class FriendInfoFragment extends BaseFragment {

    private CircleImageView friendPhoto;
    private TextView friendName;
    /**
     * Stays null when the fragment has no arguments.
     */
    ProfileInterface profile;
    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    private FriendInfoPagerAdapter pagerAdapter;
    /**
     * Filled once in onCreate and read on every call by FriendInfoPagerAdapter. It stays empty for
     * male sessions, which gives the pager zero pages.
     */
    final List<ChatTab> tabs = new ArrayList<>();

    public FriendInfoFragment() {
        super("FRIEND_INFO");
    }

    @Override
    protected boolean shouldBindChatService() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregisterBus in onDestroy, so the subscribers below stay registered from
        // creation to destruction, even while the view is gone.
        registerBus();

        final Bundle args = getArguments();
        if (args != null) {
            profile = args.getParcelable("profile_interface");
        }

        pagerAdapter = new FriendInfoPagerAdapter(this, getChildFragmentManager());
        // For non-male sessions createTabs calls profile.getProfileId() with no null check, so a
        // profile must have been passed in the arguments. The tabs are filled here, before
        // onCreateView attaches the adapter to the pager.
        createTabs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fr_friend_info, container, false);
        bindViews(view);
        bindProfile();

        return view;
    }

    private void bindViews(View view) {

        view.findViewById(R.id.bt_go_to_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses an existing chat with the friend if there is one. Otherwise the request
                // goes to the bound chat service, and while chatService is still null the tap does
                // nothing.
                if (profile != null) {
                    Chat chat = Chat.selectChatWithFriend(profile.getProfileId());
                    if (chat != null) {
                        openChat(chat);
                    } else {
                        // No chat with this friend yet: let the chat service start one
                        if (chatService != null) {
                            chatService.getStanzaSender().createFriendChat(getContext(), profile);
                        }
                    }
                }
            }
        });

        friendPhoto = (CircleImageView) view.findViewById(R.id.iv_friend_photo);
        friendName = (TextView) view.findViewById(R.id.tv_friend_name);
        tabLayout = (TabLayout) view.findViewById(R.id.tablayout);
        viewPager = (CustomViewPager) view.findViewById(R.id.viewpager);

        // The pager's page count is tabs.size(): two pages for non-male sessions and zero
        // otherwise.
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * A null chat is ignored; otherwise the home screen opens with the chat id and its dates-world
     * flag.
     */
    private void openChat(Chat chat) {

        if (chat != null) {
            NavigationUtils.openHomeWithChat(getContext(), chat.getChatId(), chat.isDatesWorld());
        }
    }

    private void bindProfile() {

        // For male sessions createTabs also left the list empty, so hiding the tab bar and the
        // pager leaves no blank strip.
        if (SessionManager.getInstance().isMale()) {
            if (tabLayout != null)
                tabLayout.setVisibility(View.GONE);
            if (viewPager != null)
                viewPager.setVisibility(View.GONE);
        }

        if (profile != null) {
            // The friendPhoto reference is passed here without a null check, unlike friendName
            // below.
            ImageHelper.loadImage(profile.getThumbnail(), friendPhoto);
            if (friendName != null)
                friendName.setText(profile.getName());
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBus();
        profile = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops the view references once the view is destroyed; setImageResource(0) clears the
        // photo's drawable first.
        if (tabLayout != null) {
            tabLayout.removeAllViewsInLayout();
            tabLayout = null;
        }
        if (viewPager != null) {
            viewPager.removeAllViewsInLayout();
            viewPager = null;
        }
        if (friendPhoto != null) {
            friendPhoto.setImageResource(0);
            friendPhoto = null;
        }
    }

    /**
     * Builds two SharedChatsFragment pages that differ only in mode, each with the profile id in
     * its arguments. Each title is built from a gendered string key together with a count of chats
     * shared in that direction.
     */
    private void createTabs() {

        if (!SessionManager.getInstance().isMale()) {

            Bundle bundle1 = new Bundle();
            bundle1.putInt("BUNDLE_KEY_MODE", SharedChatsMode.MY_SHARED_CHATS.getValue());
            bundle1.putString("profile_id", profile.getProfileId());
            SharedChatsFragment fragment1 = new SharedChatsFragment();
            fragment1.setArguments(bundle1);

            Bundle bundle2 = new Bundle();
            bundle2.putInt("BUNDLE_KEY_MODE", SharedChatsMode.FRIEND_SHARED_CHATS.getValue());
            bundle2.putString("profile_id", profile.getProfileId());
            SharedChatsFragment fragment2 = new SharedChatsFragment();
            fragment2.setArguments(bundle2);

            // Inside this branch isMale() is false, so the gendered lookup always receives false.
            tabs.add(new ChatTab(getContext(),
                    StringUtils.getGenderedStringWithDefault("my_chats_title",
                            SessionManager.getInstance().isMale(),
                            "" + Chat.getNumChatPkIdsSharedWith(profile.getProfileId())),
                    "MY_SHARED_CHATS_FRAGMENT",
                    fragment1));

            tabs.add(new ChatTab(getContext(),
                    StringUtils.getGenderedStringWithDefault("friend_chats_title",
                            SessionManager.getInstance().isMale(),
                            "" + Chat.getNumChatPkIdsSharedBy(profile.getProfileId())),
                    "FRIEND_SHARED_CHATS_FRAGMENT",
                    fragment2));
        }

    }

    /**
     * Posted by SharedChatViewHolder when a row is tapped. A payload with a null participant,
     * which comes from an out-of-range row position, is ignored. The dialog lists goToChat before
     * seeProfile.
     */
    @Subscribe
    public void onChatParticipantSelected(ParticipantPayload payload) {

        final ChatParticipant p = payload.getParticipant();
        if (p == null) return;

        ActionItem seeProfile = new ActionItem(getString(R.string.friend_info_option_see_profile), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SeeProfileActivity.start(getActivity(), p, "FRIEND_INFO");
            }
        });

        seeProfile.setSelected(true);

        ActionItem goToChat = new ActionItem(getString(R.string.friend_info_option_go_to_chat), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The participant's chat is looked up when the item is tapped, and nothing happens
                // if it has none.
                Chat c = p.getChat();
                if (c != null) {
                    NavigationUtils.openHomeWithChat(getActivity(), c.getChatId(), c.isDatesWorld());
                }
            }
        });

        goToChat.setSelected(true);

        Dialogs.showActionDialog(getContext(), getString(R.string.friend_info_option_title), null, goToChat, seeProfile);
    }

    /**
     * Opens the chat of any ChatSelection posted on the bus, not only one that follows
     * createFriendChat here; openChat ignores a null chat.
     */
    @Subscribe
    public void onNewChatCreated(ChatSelection chatSelection) {
        openChat(chatSelection.getChat());
    }

}
