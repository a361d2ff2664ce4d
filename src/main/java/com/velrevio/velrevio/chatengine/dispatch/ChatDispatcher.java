package com.velrevio.velrevio.chatengine.dispatch;

import android.app.Activity;
import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.alerts.ErrorHandler;
import com.velrevio.velrevio.alerts.RequestType;
import com.velrevio.velrevio.analytics.Analytics;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsEvent;
import com.velrevio.velrevio.chatengine.interfaces.ChatEngineCallback;
import com.velrevio.velrevio.chatengine.deserializers.ChatDeserializer;
import com.velrevio.velrevio.chatengine.models.Chat;
import com.velrevio.velrevio.chatengine.models.ChatEvent;
import com.velrevio.velrevio.chatengine.models.ChatParticipant;
import com.velrevio.velrevio.chatengine.models.Contact;
import com.velrevio.velrevio.chatengine.models.SentRequestStanzas;
import com.velrevio.velrevio.chatengine.models.WSErrorStanza;
import com.velrevio.velrevio.chatengine.models.WSRequestStanza;
import com.velrevio.velrevio.chatengine.events.ChatCache;
import com.velrevio.velrevio.chatengine.events.ChatGroups;
import com.velrevio.velrevio.chatengine.events.ChatSelection;
import com.velrevio.velrevio.chatengine.wsremotestanzas.WSChatStatusChangeStanza;
import com.velrevio.velrevio.chatengine.wsremotestanzas.WSChatsListStanza;
import com.velrevio.velrevio.chatengine.wsremotestanzas.WSEventsListStanza;
import com.velrevio.velrevio.chatengine.wsremotestanzas.WSNotificationStanza;
import com.velrevio.velrevio.chatengine.wsremotestanzas.WSSysMsgStanza;
import com.velrevio.velrevio.chatengine.wsrequeststanzas.WSAddParticipantsRequestStanza;
import com.velrevio.velrevio.chatengine.wsrequeststanzas.WSAuthRequestStanza;
import com.velrevio.velrevio.chatengine.wsrequeststanzas.WSChatChangeRequestStanza;
import com.velrevio.velrevio.chatengine.wsrequeststanzas.WSChatStatusChangeRequestStanza;
import com.velrevio.velrevio.chatengine.wsrequeststanzas.WSContentEventRequestStanza;
import com.velrevio.velrevio.chatengine.wsrequeststanzas.WSEditGroupRequestStanza;
import com.velrevio.velrevio.chatengine.wsrequeststanzas.WSEventRequestStanza;
import com.velrevio.velrevio.chatengine.wsrequeststanzas.WSGifEventRequestStanza;
import com.velrevio.velrevio.chatengine.wsrequeststanzas.WSLeaveChatRequestStanza;
import com.velrevio.velrevio.chatengine.wsrequeststanzas.WSMessageEventRequestStanza;
import com.velrevio.velrevio.chatengine.wsrequeststanzas.WSNewChatRequestStanza;
import com.velrevio.velrevio.chatengine.wsrequeststanzas.WSReadConfirmationBundleRequestStanza;
import com.velrevio.velrevio.chatengine.wsrequeststanzas.WSReadConfirmationRequestStanza;
import com.velrevio.velrevio.chatengine.wsrequeststanzas.WSShareProfileRequestStanza;
import com.velrevio.velrevio.chatengine.wsrequeststanzas.WSVoiceMessageRequestStanza;
import com.velrevio.velrevio.chatengine.wsresultstanzas.WSAuthResultStanza;
import com.velrevio.velrevio.chatengine.wsresultstanzas.WSEventResultStanza;
import com.velrevio.velrevio.chatengine.wsresultstanzas.WSReadConfirmationBundleResultStanza;
import com.velrevio.velrevio.chatengine.wsresultstanzas.WSReadConfirmationResultInfo;
import com.velrevio.velrevio.chatengine.wsresultstanzas.WSReadConfirmationResultStanza;
import com.velrevio.velrevio.dialogs.Dialogs;
import com.velrevio.velrevio.dialogs.LoadingDialog;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.engines.ProfileInterface;
import com.velrevio.velrevio.engines.StateListener;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.BlankPayload;
import com.velrevio.velrevio.events.payloads.ChatEventPayload;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.storage.AppPreferences;
import com.velrevio.giphy.model.GifInfo;
import com.velrevio.voicemessage.VoiceMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends chat requests over the socket and dispatches the incoming messages.
 *
 */
public class ChatDispatcher {

    /**
     * This SentRequestStanzas object holds all the requests that have been sent
     * to the server, so that any future response can know to which request is
     * related.
     */
    private SentRequestStanzas sentRequests = new SentRequestStanzas();

    /**
     * Strings given to enqueueIncomingMessage() reach dispatchMessage through this queue.
     */
    private final MessageQueue monitor = new MessageQueue(new MessageSender() {

        @Override
        public void send(String message) {
            try {
                dispatchMessage(message);
            } finally {
                monitor.resume();
            }
        }

    });

    /**
     * This callback will make it possible to communicate with whom this object
     * is related.
     */
    ChatEngineCallback connection;

    public ChatDispatcher(ChatEngineCallback connection) {
        this.connection = connection;
    }

    public void addParticipants(final Context context, final String chatId,
                                final StateListener listener, final String... profileIds) {
        // Nothing is sent without a chat id and at least one profile id.
        if (chatId != null && profileIds != null && profileIds.length != 0) {
            final LoadingDialog dialog = Dialogs.createResourceDialog(context,
                    R.color.blue);
            dialog.show();
            final WSAddParticipantsRequestStanza request = new WSAddParticipantsRequestStanza(
                    chatId, new AddAdvisorsCallback(this, dialog, profileIds, listener), profileIds);
            sendQueued(request);
        }
    }

    /**
     * Every kept request's callback gets false before the list is cleared, and the queue's pending
     * messages are dropped as well.
     */
    public void cancelPendingRequests() {
        for (WSRequestStanza request : sentRequests) {
            if (request.hasCallback()) {
                // Notify about the failed request.
                request.callCallback(false);
            }
        }
        sentRequests.clear();
        monitor.clearPending();
    }

    public void editGroup(final String chatId, final String title, final String uploadId, final String thumbnail) {
        if (chatId != null) {
            final WSEditGroupRequestStanza request = new WSEditGroupRequestStanza(chatId, title, uploadId,  thumbnail, new EditGroupCallback(this));
            sendQueued(request);
        }
    }

    private void handleAuthResult(WSAuthResultStanza resultStanza) {
        int timeBetweenPings = resultStanza != null ? resultStanza
                .getTimeBetweenPings() : -1;
        boolean mustResync = resultStanza != null
                && resultStanza.mustResync();

        connection.onAuthenticated(timeBetweenPings, mustResync);

        AppPreferences.setMaxChatParticipants(resultStanza.getMaxParticipants());

        if (resultStanza.getSession()
                .equals(AppPreferences.getChatSessionId())) {
            // The session is the same as last time so we can proceed with our
            // pending work.
            connection.isActive();

            // With the same session, pending events and read confirmations go out before the
            // status change. A different session only stores the new id, and nothing pending is
            // sent from here.
            sendPendingEvents();
            sendPendingReadConfirmations();
            if (!connection.isAppInForeground()) {
                goOffline();
            }
        } else {
            // The session is a new one, so we store it.
            AppPreferences.setChatSessionId(resultStanza.getSession());
        }
    }

    private void handleEvent(ChatEvent event) {
        if (event != null) {
            List<ChatEvent> events = new ArrayList<ChatEvent>();
            events.add(event);
            handleEvents(events);
            // Read confirmations are sent only for ordinary events from other participants.
            // Related events and the user's own events never trigger one.
            if (!event.isRelatedEvent() && !event.isMine()) {
                sendReadConfirmation(event);
            }
            // Finally, store the session pointer of the event.
            setSessionPtr(event.getSessionPtr());
        }
    }

    void applyChatChange(final Chat chat, final WSChatChangeRequestStanza request) {
        if (chat != null) {
            ChatGroups groups = new ChatGroups();
            Chat localChat = Chat.selectOneById(chat.getChatId());

            if (request instanceof WSLeaveChatRequestStanza) {
                // We are here because the user has left a chat.
                if (localChat != null) {
                    // The local chat is added to the group before it is deleted, so the posted
                    // groups still hold it. Leaving a chat that is not stored locally only moves
                    // the session pointer and posts empty groups.
                    groups.addActive(localChat);
                    localChat.deleteChat();
                }
            } else {
                if (localChat != null) {
                    // We already have this chat, so we merge the changes.
                    localChat.mergeAndSaveWithChat(chat);
                    // Merged chats are reported as archived and new chats as inactive, the same
                    // grouping handleChatsList uses.
                    groups.addArchived(localChat);
                } else {
                    // This chat is new for us.
                    chat.saveModel();
                    groups.addInactive(chat);
                }
            }

            // The pointer moves for every non-null chat, whether it was left, merged or new.
            setSessionPtr(chat.getSessionPtr());

            BusProvider.getBus().post(groups);
        }
    }

    private void handleChatsList(WSChatsListStanza chatsListStanza) {
        ChatGroups groups = new ChatGroups();

        List<Chat> chats = chatsListStanza.getChats();
        List<Chat> localChats = Chat.selectAll();

        // The whole sync is one transaction, so a failure part-way leaves no partial merge saved.
        ActiveAndroid.beginTransaction();
        try {
            // Iterate over all the chats from the server.
            for (Chat chat : chats) {
                boolean found = false;
                // Iterate over all the local chats to see if we have it updated or not.
                for (Chat localChat : localChats) {
                    // A server chat with a null id never matches a local one, so it is always
                    // saved as a new chat.
                    String chatId = chat.getChatId();
                    if (chatId != null && chatId.equals(localChat.getChatId())) {
                        // We have this chat so we will update its data if needed.
                        found = true;
                        if (!chat.isEqualTo(localChat)) {
                            // There are new details about the chat so we must save them.
                            localChat.mergeAndSaveWithChat(chat);
                            groups.addArchived(localChat);
                        }
                        // This chat is still listed by the server.
                        localChats.remove(localChat);
                        // The break must follow the remove. Going on with this for-each after
                        // removing from localChats would make the java.util list iterator throw
                        // ConcurrentModificationException. Whatever is left in localChats after
                        // the outer loop is exactly the set of local chats the server did not
                        // list.
                        break;
                    }
                }
                if (!found) {
                    // This is a new chat for us so we must add it to the database.
                    chat.saveModel();
                    groups.addInactive(chat);
                }
            }
            // The local chats the server no longer lists are marked as left.
            for (Chat localChat : localChats) {
                // Chats the server no longer lists are kept in the database and marked as left,
                // not deleted.
                localChat.setLeft();
                localChat.save();
                groups.addArchived(localChat);
            }
            ActiveAndroid.setTransactionSuccessful();

        } finally {
            ActiveAndroid.endTransaction();
        }

        BusProvider.getBus().post(groups);
    }

    /**
     * A chat updates us about a participant status.
     */
    private void handleChatStatusChange(WSChatStatusChangeStanza chatStatusChangeStanza) {
        if (chatStatusChangeStanza != null) {
            BusProvider.getBus().post(chatStatusChangeStanza);
        }
    }

    /**
     * The server has notified us about an error.
     */
    private void handleError(WSErrorStanza errorStanza) {
        if (errorStanza != null) {
            if (errorStanza.getDescription() != null) {
                if (errorStanza.getDescription().equals("Invalid timestamp")) {
                    // The description must equal "Invalid timestamp" exactly to be reported as
                    // code 105. The request is still processed below either way.
                    ErrorHandler.getInstance().handleErrorCode(RequestType.REALTIME, 105);
                }
            }
            // Try to see what to do with the request.
            if (!handleRequestFailure(errorStanza.getCode(), errorStanza.getRequestStanza())) {
                // These numbers reflect seconds.
                int backOff = 0;
                // Only failures that handleRequestFailure did not handle reach this back-off. A
                // reconnectIn of 5 becomes 5000 ms, and zero or a negative value gives no delay.
                if (errorStanza.getReconnectIn() > 0) {
                    backOff = errorStanza.getReconnectIn() * 1000;
                }
                // Pass the delay in milliseconds to the connection.
                connection.reconnectAfter(backOff);
            }
        }
    }

    /**
     * The server has received our event and notifies us about it.
     */
    private void handleEventResult(WSEventResultStanza eventResultStanza) {
        // Result of an event we sent to the server.
        if (eventResultStanza != null) {
            // Find the event by its nonce and update its eventId.
            ChatEvent event = ChatEvent.selectOneByNonce(eventResultStanza.getNonce());

            // A result whose nonce matches no stored event changes nothing, not even the session
            // pointer.
            if (event != null) {
                ChatCache updates = new ChatCache();

                ActiveAndroid.beginTransaction();
                try {
                    event.setCreated(eventResultStanza.getCreatedAt());
                    event.setEventId(eventResultStanza.getEventId());
                    // If the event was an image or a voice message we must set its resource URL.
                    if (event.isImage() || event.isVoiceMessage()) {
                        event.setUrl(eventResultStanza.getUrl());
                    }
                    event.setSent();
                    event.save();
                    String chatId = event.getChatId();
                    // The chat's last event id becomes the server id of the event just confirmed.
                    Chat.updateLastEventId(chatId, event.getEventId());
                    // Notify the UI that there is a change in the message we sent.
                    updates.addPending(chatId);
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }

                BusProvider.getBus().post(updates);

                // Finally, update the session pointer.
                setSessionPtr(eventResultStanza.getSessionPtr());

            }
        }
    }

    /**
     * Handles a list of events sent by the server.
     */
    private void handleEventsList(WSEventsListStanza eventsListStanza) {
        if (eventsListStanza != null) {
            // Store the events into memory so the UI can access it.
            handleEvents(eventsListStanza.getEvents());
            // On the last list, save the new session pointer.
            if (eventsListStanza.isLast() && !connection.isActive()) {
                sendPendingEvents();
                // Inform the server of our new status.
                if (!connection.isAppInForeground()) {
                    goOffline();
                }

                sendPendingReadConfirmations();

                setSessionPtr(eventsListStanza.getSessionPtr());
            } else if (eventsListStanza.isLast() && connection.isActive()) {
                setSessionPtr(eventsListStanza.getSessionPtr());
            }
        }
    }

    private void handleReadConfirmations(String chatId,
                                         List<WSReadConfirmationResultInfo> readConfirmationResultInfos,
                                         String... relatedEventIds) {
        if (chatId != null && readConfirmationResultInfos != null && relatedEventIds != null) {
            String latestEventId = null;
            int count = readConfirmationResultInfos.size();
            if (count > 0) {
                // This is the id of the last confirmation in the list, not of the message it
                // confirms. An empty list leaves it null, and then the chat's last event id is
                // left untouched.
                latestEventId = readConfirmationResultInfos.get(count - 1).getEventId();
            }

            HashMap<String, WSReadConfirmationResultInfo> map = new HashMap<String, WSReadConfirmationResultInfo>();
            for (WSReadConfirmationResultInfo info : readConfirmationResultInfos) {
                // Keyed by related event id. The events loaded below were selected by those same
                // ids, so their own event id is the lookup key. A duplicate related id keeps the
                // last info.
                map.put(info.getRelatedEventId(), info);
            }

            // The messages that will be updated.
            List<ChatEvent> oldReadconfirmations = ChatEvent.selectIn(relatedEventIds);

            // Epoch seconds, the same unit handleRequestFailure uses. For example, 12_345_678 ms
            // becomes 12_345.
            long now = System.currentTimeMillis() / 1000;
            if (oldReadconfirmations != null) {

                ActiveAndroid.beginTransaction();
                try {
                    for (ChatEvent event : oldReadconfirmations) {
                        // Use the server's time when we have it, our own otherwise.
                        if (map.containsKey(event.getEventId())) {
                            event.setReadAt(map.get(event.getEventId()).getCreatedAt());
                        } else {
                            event.setReadAt(now);
                        }
                        event.save();
                    }
                    // Make sure the chat's metadata contains this last Read Confirmation.
                    if (latestEventId != null) {
                        Chat.updateLastEventId(chatId, latestEventId);
                    }
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }

                ChatCache updatedEvents = new ChatCache();
                // This is posted even when latestEventId is null.
                updatedEvents.putMetadata(chatId, latestEventId);

                BusProvider.getBus().post(updatedEvents);
            }

        }
    }

    /**
     * Returns true if it was handled.
     */
    private boolean handleRequestFailure(int errorCode, WSRequestStanza request) {
        boolean handled = false;
        // Some errors must be handled based on the request that provoked them.
        // A read conf should refresh the UI when errorCode = 404|403.
        if (request instanceof WSReadConfirmationBundleRequestStanza) {
            // For read confirmations, only 403 and 404 count as handled. The related events are
            // marked read at the local time in epoch seconds. Any other code is left to the
            // back-off path in handleError.
            switch (errorCode) {
                case 403:
                case 404:
                    // Update the time at which the messages were read.
                    ChatEvent.updateReadAt(System.currentTimeMillis() / 1000, ((WSReadConfirmationBundleRequestStanza) request).getRelatedEventIds());
                    // Force the UI to reload the data.
                    handled = true;
                    break;
            }
        } else if (request instanceof WSReadConfirmationRequestStanza) {
            switch (errorCode) {
                case 403:
                case 404:
                    ChatEvent.updateReadAt(System.currentTimeMillis() / 1000, ((WSReadConfirmationRequestStanza) request).getRelatedEventId());
                    // Force the UI to reload the data.
                    handled = true;
                    break;
            }
        } else if (request instanceof WSEventRequestStanza) {
            // Any error code on an event request marks the event as failed with retry disabled and
            // counts as handled. When no stored event has that nonce, the method returns false.
            ChatCache updates = new ChatCache();
            ChatEvent event = ChatEvent.selectOneByNonce(request.getNonce());

            if (event == null) {
                return handled;
            }
            event.setError();
            event.disableRetry();
            event.save();
            updates.addPending(event.getChatId());
            BusProvider.getBus().post(updates);
            handled = true;
        }

        // Every failed request with a callback is told false here, whether or not the error was
        // handled.
        if (request != null && request.hasCallback()) {
            request.callCallback(false);
        }

        return handled;
    }

    final void dispatchMessage(String message) {
        if (message != null) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(message);
            } catch (JSONException e) {
            }

            if (jsonObject != null) {
                String messageType = VelrevioUtils.getJsonString(jsonObject, "type");
                if (messageType != null) {
                    Gson gson = new GsonBuilder()
                            .excludeFieldsWithoutExposeAnnotation().create();
                    WSRequestStanza requestStanza = null;
                    switch (messageType) {
                        case "chat_list":
                            // Only the chat list is parsed with ChatDeserializer. Single "chat"
                            // messages and chat results use the plain Gson that keeps only @Expose
                            // fields.
                            Gson otherGson = new GsonBuilder()
                                    .excludeFieldsWithoutExposeAnnotation()
                                    .registerTypeAdapter(Chat.class,
                                            new ChatDeserializer()).create();
                            WSChatsListStanza chatsListStanza = otherGson.fromJson(message,
                                    WSChatsListStanza.class);
                            handleChatsList(chatsListStanza);
                            break;
                        case "chat":
                            Chat chat = gson.fromJson(message, Chat.class);
                            applyChatChange(chat, null);
                            break;
                        case "event":
                            ChatEvent event = gson.fromJson(message,
                                    ChatEvent.class);
                            // The event is stored, and read-confirmed if it qualifies, before its
                            // notification payload is posted. No payload is posted when the chat
                            // is the selected one.
                            handleEvent(event);
                            // Post a notification for events that can have one.
                            if (event != null && event.canHavePushNotification()) {
                                if (!connection.isChatSelected(event.getChatId())) {
                                    BusProvider.getBus().post(new ChatEventPayload(event));
                                }
                            }
                            break;
                        case "result":
                            // Popping removes the request, so a repeated result with the same
                            // nonce finds nothing. A result whose nonce matches no kept request
                            // runs no handler and no callback.
                            requestStanza = sentRequests
                                    .popByNonce(jsonObject);
                            // Handle the result depending on the request it answers.
                            if (requestStanza instanceof WSAuthRequestStanza) {
                                WSAuthResultStanza authResultStanza = gson
                                        .fromJson(message, WSAuthResultStanza.class);
                                handleAuthResult(authResultStanza);
                            } else if (requestStanza instanceof WSReadConfirmationBundleRequestStanza) {
                                WSReadConfirmationBundleRequestStanza request = (WSReadConfirmationBundleRequestStanza) requestStanza;
                                WSReadConfirmationBundleResultStanza result = gson.fromJson(message, WSReadConfirmationBundleResultStanza.class);
                                handleReadConfirmations(request.getChatId(), result.getReadConfirmationInfoObjects(), request.getRelatedEventIds());
                            } else if (requestStanza instanceof WSReadConfirmationRequestStanza) {
                                WSReadConfirmationRequestStanza request = (WSReadConfirmationRequestStanza) requestStanza;
                                WSReadConfirmationResultStanza result = gson.fromJson(message, WSReadConfirmationResultStanza.class);
                                WSReadConfirmationResultInfo info = new WSReadConfirmationResultInfo(result.getCreatedAt(), result.getEventId(), request.getRelatedEventId());
                                List<WSReadConfirmationResultInfo> infoList = new ArrayList<WSReadConfirmationResultInfo>();
                                infoList.add(info);
                                handleReadConfirmations(request.getChatId(), infoList, request.getRelatedEventId());
                                // Only single read-confirmation results move the session pointer
                                // here; bundle results do not.
                                setSessionPtr(result.getSessionPtr());
                            } else if (requestStanza instanceof WSChatChangeRequestStanza) {
                                applyChatChange(gson.fromJson(message, Chat.class), (WSChatChangeRequestStanza) requestStanza);
                            } else if (requestStanza instanceof WSNewChatRequestStanza) {
                                Chat newChat = gson.fromJson(message, Chat.class);
                                applyChatChange(newChat, null);
                                // Now notify the UI that we want to open this new Chat.
                                ChatSelection chatSelection = new ChatSelection(newChat);
                                BusProvider.getBus().post(chatSelection);
                            } else if (requestStanza instanceof WSEditGroupRequestStanza) {
                                applyChatChange(gson.fromJson(message, Chat.class), null);
                            } else if (requestStanza instanceof WSEventRequestStanza) {
                                handleEventResult(gson.fromJson(message, WSEventResultStanza.class));
                            }
                            // Execute this if there is a callback.
                            if (requestStanza != null && requestStanza.hasCallback()) {
                                // Callbacks get true only after the result has been applied. This
                                // includes kept request types that have no branch above.
                                requestStanza.callCallback(true);
                            }
                            break;
                        case "error":
                            // For instance a 403 would happen.
                            requestStanza = sentRequests
                                    .popByNonce(VelrevioUtils.getJsonString(jsonObject, "nonce"));
                            WSErrorStanza errorStanza = gson
                                    .fromJson(message, WSErrorStanza.class);
                            errorStanza.setRequestStanza(requestStanza);
                            handleError(errorStanza);
                            break;
                        case "status":
                            // The status of a participant has changed.
                            handleChatStatusChange(gson.fromJson(message, WSChatStatusChangeStanza.class));
                            // Every status message also re-sends read confirmations for all unread
                            // events in every chat.
                            sendPendingReadConfirmations();
                            break;
                        case "sysmsg":
                            handleSysMsg(gson.fromJson(message, WSSysMsgStanza.class));
                            break;
                        case "event_list":
                            handleEventsList(gson.fromJson(message,
                                    WSEventsListStanza.class));
                            break;
                        case "notification":
                            handleNotification(gson.fromJson(message, WSNotificationStanza.class));
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    private void handleSysMsg(WSSysMsgStanza sysMsgStanza) {
        if (sysMsgStanza != null) {
            ErrorHandler.getInstance().showMessage(sysMsgStanza.getText());
        }
    }

    private void handleNotification(WSNotificationStanza notificationStanza) {
        if (notificationStanza != null) {
            switch (notificationStanza.getType()) {
                case "profile_reload":
                    BusProvider.getBus().post(new BlankPayload());
                    break;
                default:
                    // Unknown notification.
                    break;
            }
        }
    }

    public void confirmLeaveChat(Activity activity, final Chat chat) {
        if (activity != null && chat != null && chat.getChatId() != null) {
            String chatTypeName = null;

            HashMap<String, Object> params = new HashMap<String, Object>();
            if (chat.isRoleAdvisor()) {
                chatTypeName = "Advisor";
            } else if (chat.isDate()) {
                chatTypeName = "Date";
            } else if (chat.isFriend()) {
                chatTypeName = "Friend";
            } else if (chat.isGroup()) {
                chatTypeName = "Group";
            }

            // Analytics are tracked only for the four known chat types. Tracking happens when the
            // dialog opens, whether or not the user confirms.
            if (chatTypeName != null) {
                params.put("label", chatTypeName);
                Analytics.trackEventWithParams(AnalyticsEvent.CHAT_DELETE, params);
            }


            Dialogs.showButtonDialog(activity, activity.getString(R.string.chat_leave_chat_dialog),
                    null, activity.getString(R.string.button_delete), new LeaveChatClickListener(this, activity, chat)
            );
        }
    }

    public void confirmRemoveParticipant(Activity activity, final ChatParticipant participant) {
        if (activity != null && participant != null && participant.getChatId() != null
                && participant.getProfileId() != null) {
            Dialogs.showButtonDialog(activity, activity.getString(R.string.chat_advisors_remove_dialog_title, participant.getName()),
                    activity.getString(R.string.chat_advisors_remove_dialog_msg, participant.getName()),
                    activity.getString(R.string.button_delete), new RemoveParticipantClickListener(this, activity, participant));
        }
    }

    /**
     * Holds primitive logic for creating chats of different types.
     */
    private void createChat(Chat.ChatType type, String title, String uploadId, String thumbnail,
                            WSRequestStanza.WSRequestStanzaCallback callback, String... profileIds) {
        WSNewChatRequestStanza request = new WSNewChatRequestStanza(type, callback, profileIds);
        // Null values are left unset, and Gson leaves out null fields by default.
        if (title != null) {
            request.setTitle(title);
        }
        if (uploadId != null) {
            request.setUploadId(uploadId);
        }
        if (thumbnail != null) {
            request.setThumbnail(thumbnail);
        }
        sendQueued(request);
    }

    public void createFriendChat(Context context, ProfileInterface contact, boolean showLoading,
                                 WSRequestStanza.WSRequestStanzaCallback callback) {

        LoadingDialog dialog = null;

        // When context, contact or profile id is missing, nothing is sent or tracked. The toast
        // uses the session's context because the given one may be null.
        if (context == null || contact == null || contact.getProfileId() == null) {
            Dialogs.showDefaultErrorToast(SessionManager.getInstance().getContext());
            return;
        }

        Analytics.trackEvent(AnalyticsEvent.CHAT_CREATE_FRIEND);

        if (showLoading) {
            dialog = Dialogs.createTitledResourceDialog(context,
                    context.getString(R.string.dialog_create_chat_title, contact.getName()),
                    R.color.blue);
        }

        if (callback == null) {
            // This default callback dismisses the dialog on both success and failure.
            callback = new CreateChatCallback(this, dialog);
        }

        if (dialog != null) {
            dialog.show();
        }

        createChat(Chat.ChatType.FRIEND, null, null, null, callback, contact.getProfileId());
    }

    public void createFriendChat(Context context, ProfileInterface contact) {
        this.createFriendChat(context, contact, true, null);
    }

    public void createGroupChat(String title, String uploadId, String thumbnail,
                                List<Contact> contacts, WSRequestStanza.WSRequestStanzaCallback callback) {
        List<String> profileIds = new ArrayList<String>();
        // Null contacts give a group with no profile ids. The analytics value is the number of
        // contacts, so 3 contacts give 3.
        if (contacts != null) {
            for (Contact contact : contacts) {
                profileIds.add(contact.getProfileId());
            }
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("value", profileIds.size());
        Analytics.trackEventWithParams(AnalyticsEvent.CHAT_CREATE_GROUP, params);

        String profileIdArray[] = new String[profileIds.size()];
        profileIdArray = profileIds.toArray(profileIdArray);

        createChat(Chat.ChatType.GROUP, title, uploadId, thumbnail, callback, profileIdArray);
    }

    /**
     * Hands the given string to the message queue.
     */
    public void enqueueIncomingMessage(String message) {
        // The argument is queued as an incoming message for dispatchMessage.
        monitor.enqueue(message);
    }

    /**
     * Sends a composing chat status to all the participants.
     *
     * @param chat
     */
    public void sendComposing(final Chat chat, final boolean saveMetadata) {
        // The composing flag stops repeats: COMPOSING is sent once and not again until sendIdle
        // clears the flag.
        if (chat != null && chat.getChatId() != null && !chat.isComposing()) {
            chat.setComposing(true);
            final WSChatStatusChangeRequestStanza chatStatusChangeRequestStanza = new WSChatStatusChangeRequestStanza(
                    ChatParticipant.ChatParticipantStatus.COMPOSING, chat.getChatId(), saveMetadata);
            sendImmediate(chatStatusChangeRequestStanza);
        }
    }


    private void sendEventAsync(final WSEventRequestStanza eventRequest) {
        new Thread(new StorePendingEventTask(this, eventRequest)).start();
    }

    /**
     * Sends an idle chat status to all the participants.
     *
     * @param chat
     */
    public void sendIdle(final Chat chat, final boolean saveMetadata) {
        // IDLE is sent only after a COMPOSING status, and not once the user has left the chat.
        if (chat != null && chat.getChatId() != null && !chat.hasUserLeft() && chat.isComposing()) {
            chat.setComposing(false);
            final WSChatStatusChangeRequestStanza chatStatusChangeRequestStanza = new WSChatStatusChangeRequestStanza(
                    ChatParticipant.ChatParticipantStatus.IDLE, chat.getChatId(), saveMetadata);
            sendImmediate(chatStatusChangeRequestStanza);
        }
    }

    /**
     * Sends a particular event to the chat participants.
     *
     * @param chatId
     * @param contentUrl
     * @param contentLength
     * @param width
     * @param height
     * @param content
     */
    public void sendContentEvent(final String chatId, final String contentUrl,
                                 final long contentLength, final int width, final int height, final String content,
                                 final boolean saveMetadata) {
        // A zero contentLength, or a null URL or content, drops the event without sending
        // anything.
        if (chatId != null && contentUrl != null && contentLength != 0 && content != null) {
            final WSContentEventRequestStanza contentEventRequestStanza = new WSContentEventRequestStanza(
                    chatId, contentUrl, content, contentLength, width,
                    height, saveMetadata);

            sendEventAsync(contentEventRequestStanza);
        }
    }

    /**
     * Sends a text message to the chat.
     *
     * @param chat
     * @param message
     */
    public void sendMessage(final Chat chat, final String message,
                            final boolean saveMetadata) {
        // An empty message is never sent.
        if (chat != null && chat.getChatId() != null && message != null
                && message.length() != 0) {
            final WSMessageEventRequestStanza messageEventRequestStanza = new WSMessageEventRequestStanza(
                    chat.getChatId(), message, saveMetadata);

            sendEventAsync(messageEventRequestStanza);
        }
    }

    /**
     * Send a gif to the server.
     *
     * @param chat
     * @param gif
     * @param pushMsg
     */
    public void sendGif(Chat chat, GifInfo gif, boolean pushMsg) {
        if (chat != null && chat.getChatId() != null && gif != null) {
            final WSGifEventRequestStanza gifEventRequestStanza = new WSGifEventRequestStanza(chat.getChatId(), pushMsg, gif.getId(), gif.getWidth(), gif.getHeight());
            sendEventAsync(gifEventRequestStanza);
        }
    }

    public void sendVoiceMessage(final String chatId, final String content, final VoiceMessage voiceMessage, final boolean pushMsg) {
        // A null or empty chat id is rejected; content may be null.
        if (chatId != null && !chatId.equals("") && voiceMessage != null) {
            final WSVoiceMessageRequestStanza voiceMessageRequestStanza = new WSVoiceMessageRequestStanza(chatId, content, pushMsg, new File(voiceMessage.getFilePath()).length(), voiceMessage.getDuration());
            sendEventAsync(voiceMessageRequestStanza);
        }
    }


    /**
     * Sends an offline status to the server.
     */
    public void goOffline() {
        final WSChatStatusChangeRequestStanza chatStatusChangeRequestStanza = new WSChatStatusChangeRequestStanza(
                ChatParticipant.ChatParticipantStatus.OFFLINE);
        sendImmediate(chatStatusChangeRequestStanza);
    }

    /**
     * Sends an online status to the server.
     */
    public void goOnline() {
        final WSChatStatusChangeRequestStanza chatStatusChangeRequestStanza = new WSChatStatusChangeRequestStanza(
                ChatParticipant.ChatParticipantStatus.ONLINE);
        sendImmediate(chatStatusChangeRequestStanza);
    }

    public void shareProfile(Chat chat, ProfileInterface profile) {
        if (chat != null && profile != null) {
            WSShareProfileRequestStanza request = new WSShareProfileRequestStanza(chat.getChatId(), profile);
            sendEventAsync(request);
        }
    }

    private void sendReadConfirmation(ChatEvent event) {
        if (event != null) {
            sendQueued(new WSReadConfirmationRequestStanza(event.getEventId(), event.getChatId()));
        }
    }

    private void sendPendingReadConfirmations() {
        List<Chat> chats = Chat.selectAll();
        for (Chat chat : chats) {
            List<ChatEvent> notReadEvents = ChatEvent.selectNotReadInChat(chat);
            if (notReadEvents != null && chat != null) {
                List<String> relatedEventIds = new ArrayList<String>();
                int count = 0;
                for (ChatEvent event : notReadEvents) {
                    relatedEventIds.add(event.getEventId());
                    // Send the confirmations in bundles of at most 100 events.
                    count++;
                    // Bundles hold at most 100 ids. For example, 250 unread events go out as 100,
                    // 100 and 50. An exact multiple such as 200 sends two bundles and nothing
                    // after the loop.
                    if (count >= WSReadConfirmationBundleRequestStanza.LIMIT_EVENTS_PER_STANZA) {
                        sendReadConfirmationBundle(chat.getChatId(), relatedEventIds);
                        relatedEventIds.clear();
                        count = 0;
                    }
                }
                if (relatedEventIds.size() > 0) {
                    sendReadConfirmationBundle(chat.getChatId(), relatedEventIds);
                }

            }
        }
    }

    private void sendReadConfirmationBundle(String chatId, List<String> relatedEventIds) {
        sendQueued(new WSReadConfirmationBundleRequestStanza(chatId, relatedEventIds));
    }

    /**
     * Sends a stop-watching status for the given chat.
     *
     * @param chatId
     */
    public void stopWatching(final String chatId) {
        if (chatId != null) {
            final WSChatStatusChangeRequestStanza chatStatusChangeRequestStanza = new WSChatStatusChangeRequestStanza(
                    ChatParticipant.ChatParticipantStatus.STOP_WATCHING, chatId);
            sendImmediate(chatStatusChangeRequestStanza);
        }
    }

    /**
     * Sends a particular event to the chat participants.
     *
     * @param chatId
     * @param contentUrl
     * @param contentLength
     * @param thumbnail
     * @param duration
     */
    public void sendContentEvent(final String chatId, final String contentUrl,
                                 final long contentLength, final String thumbnail, final int duration,
                                 final boolean saveMetadata) {
        // A zero duration or length, or a null thumbnail, drops the event without sending
        // anything.
        if (chatId != null && contentUrl != null && contentLength != 0 && thumbnail != null
                && duration != 0) {
            sendEventAsync(new WSContentEventRequestStanza(chatId, contentUrl, thumbnail, contentLength,
                    duration, saveMetadata));
        }
    }

    /**
     * Sends a request if connected and keeps it to match its response.
     *
     * @param request
     */
    private void sendQueued(WSRequestStanza request) {
        transmit(request, false, true);
    }

    /**
     * Sends a request if connected without keeping it.
     *
     * @param request
     */
    private void sendImmediate(WSRequestStanza request) {
        transmit(request, false, false);
    }

    /**
     * Sends a request whatever the connection state and keeps it to match its response.
     *
     * @param request
     */
    public void send(WSRequestStanza request) {
        transmit(request, true, true);
    }

    /**
     * Sends the request. When throwOnError is false the request is only sent while
     * connected; otherwise its callback is told about the failure. When asyncPromise
     * is true the request is kept so that its response can be matched.
     */
    private void transmit(WSRequestStanza request,
                          boolean throwOnError, boolean asyncPromise) {
        if (request != null) {
            // send() passes throwOnError as true and goes out even while disconnected. Otherwise,
            // while disconnected the request is neither kept nor sent, and its callback gets false
            // at once.
            boolean canSend = throwOnError || connection.isConnected();
            if (canSend) {
                // Only fields annotated with @Expose are serialized.
                final Gson gson = new GsonBuilder()
                        .excludeFieldsWithoutExposeAnnotation().create();
                String string;
                // The request is kept before its send thread starts, so a response can always find
                // it by nonce. Only sendQueued() and send() keep requests. Status changes sent
                // through sendImmediate() are never kept, so their responses match nothing.
                if (asyncPromise) {
                    // Store it in the SentRequestStanzas so future responses to this request can
                    // find it.
                    sentRequests.add(request);
                }

                string = gson.toJson(request);

                // Event requests also carry the ordinal of their event type.
                if (request instanceof WSEventRequestStanza) {
                    try {
                        JSONObject jsonObject = new JSONObject(string);
                        // The event type goes on the wire as its enum ordinal, so reordering or
                        // inserting constants in that enum changes the number the server receives.
                        // If re-parsing throws JSONException, the request is still sent, only
                        // without "etype".
                        jsonObject.put("etype", ((WSEventRequestStanza) request).getEventType().ordinal());
                        string = jsonObject.toString();
                    } catch (JSONException e) {
                    }
                }

                // Every transmitted request gets its own SocketSendThread.
                new SocketSendThread(this, string).start();
            } else {
                if (request.hasCallback()) {
                    request.callCallback(false);
                }
            }
        }
    }

    /**
     * Sends a watching status for the given chat.
     *
     * @param chatId
     */
    public void startWatching(final String chatId) {
        if (chatId != null) {
            final WSChatStatusChangeRequestStanza chatStatusChangeRequestStanza = new WSChatStatusChangeRequestStanza(
                    ChatParticipant.ChatParticipantStatus.WATCHING, chatId);
            sendImmediate(chatStatusChangeRequestStanza);
        }
    }

    private void sendPendingEvents() {
        // Nothing is sent while disconnected. An empty selection still posts an empty cache.
        if (connection.isConnected()) {
            ChatCache cache = new ChatCache();
            List<ChatEvent> events = ChatEvent.selectPendingToSend();
            for (ChatEvent event : events) {
                // Each event is marked pending and saved before its request is queued. Its result
                // is later matched by nonce in handleEventResult.
                event.setPending();
                event.save();
                cache.addPending(event.getChatId());
                sendQueued(event.toRequestStanza());
            }
            BusProvider.getBus().post(cache);
        }
    }

    /**
     * Takes all the events in the list, modifying the reader-specific metadata
     * within them, inserting the events in memory and storing them in the
     * database.
     *
     * @param events
     */
    private void handleEvents(List<ChatEvent> events) {
        ChatCache updates = new ChatCache();

        HashMap<String, ChatEvent> parents = new HashMap<String, ChatEvent>();
        String profileId = SessionManager.getInstance().getUser().getProfileId();
        List<Chat> chats = Chat.selectAll();

        ActiveAndroid.beginTransaction();
        try {
            // The events of the list that are already stored.
            HashMap<String, ChatEvent> failsafeEvents = ChatEvent
                    .selectInAsDictionary(events);
            for (ChatEvent event : events) {
                if (event != null) {
                    if (event.isRelatedEvent()) {
                        // A read confirmation updates the event it relates to.
                        if (event.isReadConfirmation()) {
                            ChatEvent oldEvent = null;
                            if (failsafeEvents != null) {
                                oldEvent = failsafeEvents.get(event.getRelatedEventId());
                            }
                            // The related event is looked up first among rows already stored, then
                            // among events saved earlier in this same list. A read confirmation
                            // that follows its event in one list is therefore applied. One that
                            // comes before its event, or whose event is unknown, changes nothing.
                            if (oldEvent == null) {
                                oldEvent = parents.get(event.getRelatedEventId());
                            }

                            boolean delivered = false;
                            if (oldEvent != null) {
                                oldEvent.setDelivered(event.getCreatedAt());
                                oldEvent.save();
                                delivered = true;
                            }

                            if (delivered && oldEvent != null
                                    && oldEvent.getStanzaParticipantId() == null) {
                                updates.addPending(event.getChatId());
                            }
                        }
                    } else {
                        // Events already stored are skipped, so a replayed list neither duplicates
                        // rows nor saves over their local state.
                        if (failsafeEvents == null
                                || !failsafeEvents.containsKey(event.getEventId())) {
                            // This event is not yet stored in our database.
                            String chatId = event.getChatId();
                            String participantId = event.getStanzaParticipantId();

                            // Associate the event with its participant from the chat.
                            if (chatId != null && participantId != null && !participantId.equals(profileId)) {
                                for (Chat chat : chats) {
                                    if (chatId.equals(chat.getChatId())) {
                                        List<ChatParticipant> chatParticipants = chat.getParticipants();
                                        for (ChatParticipant participant : chatParticipants) {
                                            if (chatId.equals(participant.getChatId()) && participantId.equals(participant.getProfileId())) {
                                                // We have found a match!
                                                event.setParticipant(participant);
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                }
                            }

                            event.setVisibleTime(event.getCreatedAt());

                            // Events in the selected chat, and the user's own events, are stored as
                            // already seen.
                            if (connection.isChatSelected(chatId) ||
                                    (participantId != null && participantId.equals(profileId))) {
                                event.setIsSeen(true);
                            }

                            event.save();
                            // Don't forget to add the event to make it possible to update it.
                            parents.put(event.getEventId(), event);
                            // Modify the memory so that an UI component can display something.
                            updates.putEvent(event);
                            updates.markReady(chatId);
                        }
                    }
                    // This runs for every non-null event, including skipped and related ones, and
                    // the per-chat ids collected this way are written below as each chat's last
                    // event id.
                    updates.putMetadata(event.getChatId(), event.getEventId());
                }
            }

            HashMap<String, String> lastEventIds = updates.getMetadata();
            for (String chatId : lastEventIds.keySet()) {
                Chat.updateLastEventId(chatId, lastEventIds.get(chatId));
            }

            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }

        // This is posted only after the transaction ends. If anything above throws, the exception
        // propagates and nothing is posted.
        BusProvider.getBus().post(updates);
    }

    public void setSessionPtr(Integer sessionPtr) {
        // A null pointer is ignored, so the stored pointer is never cleared from here.
        if (sessionPtr != null) {
            AppPreferences.setChatSessionPtr(sessionPtr);
        }
    }
}
