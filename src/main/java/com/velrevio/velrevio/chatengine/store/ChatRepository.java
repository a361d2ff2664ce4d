package com.velrevio.velrevio.chatengine.store;

import android.os.Looper;

import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.ChatEventPayload;
import com.velrevio.velrevio.events.payloads.DoneNotice;
import com.velrevio.velrevio.chatengine.events.ChatCache;
import com.velrevio.velrevio.chatengine.events.ChatGroups;
import com.velrevio.velrevio.chatengine.events.ChatParticipantIds;
import com.velrevio.velrevio.chatengine.events.ChatQuery;
import com.velrevio.velrevio.chatengine.events.ChatRef;
import com.velrevio.velrevio.chatengine.events.ChatSnapshot;
import com.velrevio.velrevio.chatengine.models.Chat;
import com.velrevio.velrevio.chatengine.models.ChatEvent;
import com.velrevio.velrevio.chatengine.models.ChatParticipant;
import com.velrevio.velrevio.chatengine.wsremotestanzas.WSChatStatusChangeStanza;
import com.velrevio.velrevio.engines.CustomException;
import com.velrevio.velrevio.gcmengine.NotificationHelper;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.storage.AppPreferences;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the in-memory chat list and updates it from bus events. The list is a plain ArrayList that
 * is read and changed only on the main thread; the accessors and the load task's post-execute step
 * depend on that.
 */
public class ChatRepository {

    List<Chat> chats = new ArrayList<>();
    private boolean registered;
    private String selectedChatId;
    /**
     * Set by the load task once its results are appended; register() reads it to decide whether to
     * load again.
     */
    boolean loaded;
    private ChatLoadTask loadTask;

    // Core engine ops

    public void clearChats() {
        // Clears preferences, then stored rows, then memory; loaded is left as it is.
        AppPreferences.clearChatPrefs();
        Chat.deleteAll();
        chats.clear();
    }

    private void deleteDatesWorldChats() throws CustomException {

        // Both the DB delete and the list update must run on the main thread, the only thread that
        // touches chats.
        if (Looper.myLooper() != Looper.getMainLooper()) throw new CustomException("Not main thread exception");

        // Removes chats from DB
        Chat.deleteAllDateWorldChats();

        // Removes those from collections
        for (Iterator<Chat> iterator = chats.iterator(); iterator.hasNext();) {
            Chat chat = iterator.next();
            if (chat.isDatesWorld()) iterator.remove();
        }
    }

    private void clearSelectedChatId() {
        this.selectedChatId = null;
    }

    public Chat getChatById(String chatId) throws CustomException {

        // Checks if chatId param is null
        if (chatId == null) return null;

        // Checks if the call is from the main thread
        if (Looper.myLooper() != Looper.getMainLooper()) throw new CustomException("Not main thread exception");

        // Iterates through chats and returns the one whose id is chatId
        for (Chat chat : chats) {
            if (chatId.equals(chat.getChatId())) return chat;
        }

        return null;
    }

    public List<Chat> getChats() throws CustomException {

        // Checks if the call is from the main thread
        if (Looper.myLooper() != Looper.getMainLooper()) throw new CustomException("Not main thread exception");

        // Returns the live list, not a copy, so callers see and cause later changes.
        return chats;
    }

    /**
     * Returns true only when chats are already loaded. Otherwise a load starts and readiness is
     * announced later through EngineStatus on the bus.
     */
    public boolean register() {

        boolean result = false;

        // Registers the instance on the event bus
        if (!registered) {
            // The flag keeps repeated calls from registering this instance on the bus more than
            // once.
            registered = true;
            BusProvider.getBus().register(this);
        }

        // Returns true if already loaded, otherwise (re)starts loading
        if (!loaded) {
            // Cancelling the previous task keeps its results out of chats, since applyLoadedChats
            // skips cancelled tasks; without it two loads could both append.
            if (loadTask != null) loadTask.cancel(true);
            loadTask = new ChatLoadTask(this);
            loadTask.execute();
        } else result = true;

        return result;
    }

    public void unregister() {
        if (registered) {
            registered = false;
            BusProvider.getBus().unregister(this);
        }
    }

    public boolean isSelectedChat(String chatId) {
        // A null chatId never counts as selected, even when nothing is selected.
        return chatId != null && chatId.equals(selectedChatId);
    }

    private void setSelectedChatId(String selectedChatId) {
        this.selectedChatId = selectedChatId;
    }

    // Core engine event processing

    @Subscribe
    public void onChatsChanged(ChatGroups chatGroups) {

        if (chats != null) {

            // Create query template
            ChatQuery chatQuery = ChatQuery.forChatsList();

            // Gets query fragment from sources
            List<Chat> queryActiveChats = chatGroups.getActiveChats();
            List<Chat> queryInactiveChats = chatGroups.getInactiveChats();
            List<Chat> queryArchivedChats = chatGroups.getArchivedChats();

            // Matches and removes active chats in chatGroups from local repository
            if (queryActiveChats != null) {
                for (Chat queryChat : queryActiveChats) {

                    // If a match is found, adds to the report and removes it from collection
                    for (Chat localChat : chats) {
                        if (localChat.getChatId() != null && localChat.getChatId().equals(queryChat.getChatId())) {
                            chatQuery.addRemovedChatId(localChat.getChatId());
                            chats.remove(localChat);
                            // Stopping right after remove is required; continuing the for-each
                            // over the modified list would throw ConcurrentModificationException.
                            // Each active chat removes at most one local chat.
                            break;
                        }
                    }
                }
            }

            // Matches and merges archived chats in result and local repository
            if (queryArchivedChats != null) {
                // Runs after active chats were removed, so those are not merged; inactive chats
                // appended below are not merged either.
                for (Chat localChat : chats) {
                    for (Chat archivedChat : queryArchivedChats) {
                        if (archivedChat.getChatId() != null && archivedChat.getChatId().equals(localChat.getChatId())) {

                            // If a match is found, merges it and adds the result to the report
                            chatQuery.addParticipant(localChat.mergeWithChat(archivedChat));
                            break;
                        }
                    }
                }
            }

            // Adds inactive chats in chatGroups to local repository
            if (queryInactiveChats != null) {
                // Inactive chats are appended without checking for a local chat with the same id.
                for (Chat inactiveChat : queryInactiveChats) {

                    // Adds the chat and adds an operation report
                    chats.add(inactiveChat);
                    chatQuery.addNewChatId(inactiveChat.getChatId());

                    // Notifies that a new chat has been added
                    BusProvider.getBus().post(new ChatRef(inactiveChat));
                }
            }

            // Notifies the bus of the performed operations
            BusProvider.getBus().post(chatQuery);
        }
    }

    /**
     * Per chat, ready ids win over pending ids, which win over queued ids; a chat listed in
     * several gets only the first matching treatment. Metadata entries with null values leave the
     * last event id unchanged.
     */
    @Subscribe
    public void onChatEventsChanged(ChatCache chatCache) {

        // Creates a response template
        ChatQuery chatQuery = ChatQuery.forChatEvents();

        // Retrieves last relevant events per chat
        HashMap<String, ChatEvent> queryEvents = chatCache.getEventsByChatId();
        HashMap<String, String> queryMetadata = chatCache.getMetadata();

        // Retrieves reconciled event chat ids
        List<String> queryReadyIds = chatCache.getReadyIds();
        List<String> queryPendingIds = chatCache.getPendingIds();
        List<String> queryQueuedIds = chatCache.getQueuedIds();

        // Iterates through chat collection to perform task
        for (Chat chat : chats) {

            // Gets chat id
            String chatId = chat.getChatId();

            // If chat appears in metadata collection processes last event id
            if (queryMetadata.containsKey(chatId)) {
                String metadata = queryMetadata.get(chatId);
                if (metadata != null) chat.setLastEventId(metadata);
            }

            // If chat appears in last relevant events collection processes last relevant event
            if (queryEvents.containsKey(chatId)) {
                chat.setLastRelevantEvent(queryEvents.get(chatId));
            }

            // Process query tokens from collections
            if (queryReadyIds.contains(chatId)) {

                // Invalidates events and pending events count
                chat.invalidateEvents();
                chat.invalidateNumPendingEvents();

                // Write report entry
                chatQuery.addChatId(chatId);

                // Notifies that the chat has changed
                BusProvider.getBus().post(new ChatRef(chat));
            } else if (queryPendingIds.contains(chatId)) {

                // Invalidates events
                chat.invalidateEvents();

                // Write report entry
                chatQuery.addChatId(chatId);
            } else if (queryQueuedIds.contains(chatId)) {

                // Invalidates pending events count
                chat.invalidateNumPendingEvents();

                // Report directly
                ChatQuery countChatQuery = ChatQuery.forChatsList();
                // Queued chats get their own chats-list report right away instead of an entry in
                // the events report.
                countChatQuery.addParticipant(new ChatParticipantIds(chat.getChatId()));
                BusProvider.getBus().post(countChatQuery);
            }
        }

        // Posted even when no chat matched, so subscribers always receive an events report.
        BusProvider.getBus().post(chatQuery);
    }

    /**
     * With a null chatId every chat is searched. Only COMPOSING and IDLE stop the search at the
     * first match; OFFLINE and ONLINE update the participant in every chat searched. Stanzas
     * without a participant id are ignored, and the report is posted even when nothing matched.
     */
    @Subscribe
    public void onChatParticipantStatusChanged(WSChatStatusChangeStanza wsChatStatusChangeStanza) {

        // Retrieves stanza fields
        String chatId = wsChatStatusChangeStanza.getChatId();
        String participantId = wsChatStatusChangeStanza.getParticipantId();
        if (participantId == null) return;

        // Creates the report
        ChatQuery chatQuery = ChatQuery.forParticipantStatus(participantId);
        ChatParticipant.ChatParticipantStatus status;

        // Adds chat effect if necessary
        if (chatId != null) chatQuery.addChatId(chatId);

        // Flag controls whether a composing or idle participant has been found to exit loop
        boolean participantFound = false;

        // Locates appropriate chat and participant
        for (Chat chat : chats) {

            String localChatId = chat.getChatId();

            // If chatId is specified and differs from the current one, skips
            if (chatId != null && !chatId.equals(localChatId)) continue;

            // Iterates through participants to locate the matching one and update its status
            for (ChatParticipant chatParticipant : chat.getParticipants()) {

                // If participantId does not match current one, skips
                if (!participantId.equals(chatParticipant.getProfileId())) continue;

                // Resolves status code
                status = wsChatStatusChangeStanza.getStatus();
                switch (status) {
                    case OFFLINE:

                        // Updates status fields
                        chatParticipant.setStatus(ChatParticipant.ChatParticipantStatus.OFFLINE);
                        chatParticipant.setComposing(false);

                        // Adds last activity effect
                        chatParticipant.setLastActivity(wsChatStatusChangeStanza.getLastActivityTime());
                        break;
                    case COMPOSING:

                        // Updates status fields
                        chatParticipant.setStatus(ChatParticipant.ChatParticipantStatus.ONLINE);
                        chatParticipant.setComposing(true);

                        // Flags participant found to break loop
                        participantFound = true;
                        break;
                    case IDLE:

                        // Updates status fields
                        chatParticipant.setStatus(ChatParticipant.ChatParticipantStatus.ONLINE);
                        chatParticipant.setComposing(false);

                        // Flags participant found to break loop
                        participantFound = true;
                        break;
                    case ONLINE:

                        // Updates status fields
                        chatParticipant.setStatus(ChatParticipant.ChatParticipantStatus.ONLINE);
                        chatParticipant.setComposing(false);
                        break;
                }

                // Leaves the participant loop after the first match, so at most one participant
                // per chat is updated.
                break;
            }

            // If target participant has been found, then there's no reason to keep searching
            if (participantFound) break;
        }

        // Issues the report to the bus
        BusProvider.getBus().post(chatQuery);
    }

    /**
     * Works only on the main thread: elsewhere getChatById throws, the exception is dropped and no
     * notification is shown. Events for unknown chats are ignored.
     */
    @Subscribe
    public void onPendingLocalPush(ChatEventPayload payload) {

        // Gets current stanza event
        ChatEvent chatEvent = payload.getEvent();
        if (chatEvent == null) return;

        // Gets chat owner
        Chat chat = null;

        try {
            chat = getChatById(chatEvent.getChatId());
        } catch (CustomException e) {
        }

        if (chat == null) return;

        // Resolves the participant that sent the event
        ChatParticipant chatParticipant = chat.getParticipantById(chatEvent.getStanzaParticipantId());

        // Assigns participant to the event
        chatEvent.setParticipant(chatParticipant);

        // Sends notification
        NotificationHelper.notifyChatEvent(chat, chatEvent);
    }

    /**
     * Resuming selects the chat even when no local chat has that id. Pausing clears the selection
     * whatever chatId the snapshot carries.
     */
    @Subscribe
    public void onChatAccessChange(ChatSnapshot chatSnapshot) {
        String chatId = chatSnapshot.getChatId();

        if (chatId == null) return;

        if (chatSnapshot.isResumed()) {

            setSelectedChatId(chatId);

            // Marks the affected chat read
            Chat selectedChat;
            for (Chat chat : chats) {
                if (chatId.equals(chat.getChatId())) {
                    selectedChat = chat;

                    // Flags chat as seen
                    if (!selectedChat.isSeen()) {
                        selectedChat.setIsSeen(true);

                        // Adds the chat to a chats list report
                        ChatQuery chatQuery = ChatQuery.forChatsList();
                        chatQuery.addParticipant(new ChatParticipantIds(chatId));
                        BusProvider.getBus().post(chatQuery);
                    }

                    break;
                }
            }
        } else if (chatSnapshot.isPaused()) clearSelectedChatId();
    }

    /**
     * Off the main thread deleteDatesWorldChats refuses and only a stack trace is printed.
     */
    @Subscribe
    public void onUserModesChanged(DoneNotice doneNotice) {
        // If dating mode is disabled, the dates world chats are cleared
        if (!SessionManager.getInstance().isDatingModeEnabled()) {
            try {
                deleteDatesWorldChats();
            } catch (CustomException e) {
                e.printStackTrace();
            }
        }
    }
}
