/*
 * Keeps the badge counts for unread date-world chats, unread friend-world chats, unseen friends
 * and new date requests, and broadcasts each change on the event bus. The constructor seeds the
 * chat ID lists from the database and the request flag from preferences; the @Subscribe handlers
 * then add chat IDs as events arrive, remove them when a chat is resumed, and recount unseen
 * friends after a NoticeEvent. Chat events need the bound ChatService to check the selected chat,
 * so chats seen before the binding completes wait in pendingChats.
 */
package com.velrevio.velrevio.engines;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.velrevio.velrevio.Velrevio;
import com.velrevio.velrevio.apimanager.responsesmodels.WinksResponse;
import com.velrevio.velrevio.chatengine.ChatService;
import com.velrevio.velrevio.chatengine.ChatServiceBinder;
import com.velrevio.velrevio.chatengine.events.ChatRef;
import com.velrevio.velrevio.chatengine.events.ChatSnapshot;
import com.velrevio.velrevio.chatengine.models.Chat;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.DatesChatUpdate;
import com.velrevio.velrevio.events.payloads.EmptyNotice;
import com.velrevio.velrevio.events.payloads.FlagPayload;
import com.velrevio.velrevio.events.payloads.FriendsChatUpdate;
import com.velrevio.velrevio.events.payloads.NoticeEvent;
import com.velrevio.velrevio.models.WinkInfo;
import com.velrevio.velrevio.storage.AppPreferences;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class NotificationsEngine {
    private static NotificationsEngine instance;
    /**
     * Chats that arrived while ChatService was binding; guarded by synchronizing on the list and
     * drained in onServiceConnected.
     */
    List<Chat> pendingChats = new ArrayList<>();
    ChatService chatService;
    /**
     * Set while a bind is in flight so repeated events issue only one bindService call.
     */
    boolean chatServiceBinding;
    /**
     * Holds the unseen-friend count that UnseenFriendsCountTask writes; getActiveChatCount returns
     * it.
     */
    int chatCount;
    /**
     * IDs of chats with unread activity, one entry per chat; null until first needed, and the list
     * size is the count posted.
     */
    private List<String> dateWorldChatIds;
    private List<String> friendWorldChatIds;
    private boolean newDateRequests;

    private UnseenFriendsCountTask friendsCountTask;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ChatServiceBinder binder = (ChatServiceBinder) service;
            chatService = binder.getService();
            chatServiceBinding = false;
            // Handle the chats that arrived while the service was binding
            synchronized (pendingChats) {
                if (pendingChats.size() != 0) {
                    for (Chat chat : pendingChats) {
                        // Each queued chat goes through the same selected-chat check now that
                        // chatService is set.
                        addChatNotification(chat);
                    }
                    pendingChats.clear();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public NotificationsEngine() {
        // Starts the asynchronous unseen-friend count; its result arrives later through the task.
        loadUnseenFriends();

        dateWorldChatIds = Chat.selectDateWorldChatsWithNonSeenEvents();
        // Chats never seen at all are merged with chats holding unseen events, skipping IDs
        // already present, so a chat in both queries counts once.
        List<String> nonSeenDateChatIds = Chat.selectNonSeenDateWorldChats();

        if (nonSeenDateChatIds != null && nonSeenDateChatIds.size() > 0) {
            if (dateWorldChatIds == null) {
                dateWorldChatIds = new ArrayList<>();
            }

            for (String chatId : nonSeenDateChatIds) {
                if (!dateWorldChatIds.contains(chatId)) {
                    dateWorldChatIds.add(chatId);
                }
            }
        }

        // Posts only a non-zero count; an empty start posts nothing.
        if (dateWorldChatIds != null && dateWorldChatIds.size() > 0) {
            BusProvider.getBus().post(new DatesChatUpdate(dateWorldChatIds.size()));
        }

        friendWorldChatIds = Chat.selectFriendWorldChatsWithNonSeenEvents();
        List<String> nonSeenFriendWorldChatIds = Chat.selectNonSeenFriendWorldChats();

        if (nonSeenFriendWorldChatIds != null && nonSeenFriendWorldChatIds.size() > 0) {
            if (friendWorldChatIds == null) {
                friendWorldChatIds = new ArrayList<>();
            }

            for (String chatId : nonSeenFriendWorldChatIds) {
                if (!friendWorldChatIds.contains(chatId)) {
                    friendWorldChatIds.add(chatId);
                }
            }
        }

        if (friendWorldChatIds != null && friendWorldChatIds.size() > 0) {
            BusProvider.getBus().post(new FriendsChatUpdate(friendWorldChatIds.size()));
        }

        // The flag persisted in preferences survives restarts until onNonSeenWinksCleared clears
        // it.
        newDateRequests = AppPreferences.hasNewDateRequests();
        if (newDateRequests) {
            BusProvider.getBus().post(new FlagPayload(true));
        }
    }

    public static NotificationsEngine getInstance() {
        if (instance == null) {
            instance = new NotificationsEngine();
        }
        return instance;
    }

    public void reset() {
        // Unbinds only when a service is connected. The friend-count task is cancelled, which
        // keeps its result from being applied, and the chat ID lists become null so later events
        // rebuild them from empty.
        if (chatService != null && Velrevio.getInstance() != null) {
            Velrevio.getInstance().unbindService(serviceConnection);
            chatService = null;
        }
        if (friendsCountTask != null) {
            friendsCountTask.cancel(true);
            friendsCountTask = null;
        }
        chatCount = 0;

        if (dateWorldChatIds != null) {
            dateWorldChatIds.clear();
            dateWorldChatIds = null;
        }
        if (friendWorldChatIds != null) {
            friendWorldChatIds.clear();
            friendWorldChatIds = null;
        }
        newDateRequests = false;
    }

    public int getDateWorldChatCount() {
        return dateWorldChatIds != null ? dateWorldChatIds.size() : 0;
    }

    public int getFriendWorldChatCount() {
        return friendWorldChatIds != null ? friendWorldChatIds.size() : 0;
    }

    public int getActiveChatCount() {
        return chatCount;
    }

    private void loadUnseenFriends() {
        // Any running count is cancelled before a new one starts, so only the latest task updates
        // chatCount.
        if (friendsCountTask != null) {
            friendsCountTask.cancel(true);
            friendsCountTask = null;
        }

        friendsCountTask = new UnseenFriendsCountTask(this);
        friendsCountTask.execute();
    }

    private void setNewDateRequests(boolean newDateRequests) {
        // Keeps the in-memory flag and the stored preference in step.
        this.newDateRequests = newDateRequests;
        AppPreferences.setHasNewDateRequests(newDateRequests);
    }

    public boolean isDateRequestsPending() {
        return newDateRequests;
    }

    @Subscribe
    public void onFriendsUpdated(NoticeEvent event) {
        loadUnseenFriends();
    }

    @Subscribe
    public void onNonSeenWinksCleared(EmptyNotice event) {
        // Only a true-to-false change posts FlagPayload(false).
        if (newDateRequests) {
            setNewDateRequests(false);
            BusProvider.getBus().post(new FlagPayload(false));
        }
    }

    @Subscribe
    public void onUpdateChatWithNewEventsEvent(ChatRef ref) {
        Chat chat = ref.getChat();
        if (chat != null) {
            // With no service yet, the chat is queued and a bind is started unless one is already
            // pending; once bound, chats are handled at once.
            if (chatService == null && Velrevio.getInstance() != null) {
                if (!chatServiceBinding) {
                    chatServiceBinding = true;
                    VelrevioUtils.log("CHAT_SERVICE", " Bind chat service from notification views engine");
                    Velrevio.getInstance().bindService(new Intent(Velrevio.getInstance(), ChatService.class), serviceConnection, Context.BIND_AUTO_CREATE);
                }
                synchronized (pendingChats) {
                    pendingChats.add(chat);
                }
            } else {
                addChatNotification(chat);
            }
        }
    }

    private void addChatNotification(Chat chat) {
        // Requires a connected service and skips the chat that ChatService reports as currently
        // selected.
        if (chatService != null && chat != null && !chatService.getChatRegistry().isSelectedChat(chat.getChatId())) {
            String chatId = chat.getChatId();
            // Every chat not in the dates world counts toward the friend-world list.
            if (chat.isDatesWorld()) {
                if (dateWorldChatIds == null) {
                    dateWorldChatIds = new ArrayList<>();
                }

                // An ID already listed posts nothing, so repeated events for one chat keep the
                // count unchanged.
                if (!dateWorldChatIds.contains(chatId)) {
                    dateWorldChatIds.add(chatId);
                    BusProvider.getBus().post(new DatesChatUpdate(dateWorldChatIds.size()));
                }
            } else {
                if (friendWorldChatIds == null) {
                    friendWorldChatIds = new ArrayList<>();
                }

                if (!friendWorldChatIds.contains(chatId)) {
                    friendWorldChatIds.add(chatId);
                    BusProvider.getBus().post(new FriendsChatUpdate(friendWorldChatIds.size()));
                }
            }
        }
    }

    @Subscribe
    public void onChatAccessEvent(ChatSnapshot chatSnapshot) {
        String chatId = chatSnapshot.getChatId();
        // Only a resumed chat clears its badge; the date-world list is checked first and an ID is
        // removed from at most one list.
        if (chatId != null && chatSnapshot.isResumed()) {
            if (dateWorldChatIds != null && dateWorldChatIds.contains(chatId)) {
                dateWorldChatIds.remove(chatId);
                BusProvider.getBus().post(new DatesChatUpdate(dateWorldChatIds.size()));
            } else if (friendWorldChatIds != null && friendWorldChatIds.contains(chatId)) {
                friendWorldChatIds.remove(chatId);
                BusProvider.getBus().post(new FriendsChatUpdate(friendWorldChatIds.size()));
            }
        }
    }

    @Subscribe
    public void onDateRequests(WinksResponse response) {
        setDateRequestTimestamp(response.getLastDateRequestTimestamp());
    }

    @Subscribe
    public void onDateRequestInformation(WinkInfo info) {
        setDateRequestTimestamp(info.getLastWinkTimestamp());
    }

    private void setDateRequestTimestamp(long timestamp) {
        // Any difference from the stored timestamp, earlier or later, counts as new data. Example:
        // stored 100 and incoming 100 does nothing; incoming 150 or 90 sets the flag, stores the
        // value and posts FlagPayload(true).
        boolean newData = timestamp != AppPreferences.getLastDateRequestTimestamp();
        if (newData) {
            setNewDateRequests(true);
            AppPreferences.setLastDateRequestTimestamp(timestamp);
            BusProvider.getBus().post(new FlagPayload(true));
        }
    }
}
