package com.velrevio.velrevio.chatengine.store;

import android.os.AsyncTask;

import com.activeandroid.query.Select;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.chatengine.events.ChatQuery;
import com.velrevio.velrevio.chatengine.events.EngineStatus;
import com.velrevio.velrevio.chatengine.models.Chat;
import com.velrevio.velrevio.chatengine.models.ChatEvent;
import com.velrevio.velrevio.chatengine.models.ChatParticipant;

import java.util.Iterator;
import java.util.List;

/**
 * Reads chats, participants and last events on a worker thread, then appends them to the owner on
 * the main thread, keeping the owner's list main-thread only.
 */
class ChatLoadTask extends AsyncTask<Void, Void, List<Chat>> {

    List<Chat> loadedChats;
    final ChatRepository owner;

    ChatLoadTask(ChatRepository chatRepository) {
        this.owner = chatRepository;
    }

    @Override
    public List<Chat> doInBackground(Void... params) {
        return loadChats(params);
    }

    @Override
    protected void onPostExecute(List<Chat> chats) {
        applyLoadedChats(chats);
    }

    public List<Chat> loadChats(Void... params) {

        // Loads chats, last events per chat and participants
        loadedChats = Chat.selectAll();
        List<ChatEvent> lastEvents = ChatEvent.selectLastEventPerChat();
        List<ChatParticipant> chatParticipants = new Select().from(ChatParticipant.class).execute();

        // Assigns participants and last events to loaded chats
        for (Chat chat : loadedChats) {

            // Assigns participant to current chat and deletes from collection
            if (chatParticipants != null) {
                // Matched participants are removed so later chats scan a shorter list; each
                // participant joins at most one chat.
                for (Iterator<ChatParticipant> iterator = chatParticipants.iterator(); iterator.hasNext();) {
                    ChatParticipant chatParticipant = iterator.next();
                    String participantChatId = chatParticipant.getChatId();
                    if (participantChatId != null && participantChatId.equals(chat.getChatId())) {
                        chat.addParticipant(chatParticipant);
                        iterator.remove();
                    }
                }
            }

            // Assigns event and deletes from collection
            for (ChatEvent chatEvent : lastEvents) {

                String chatId = chatEvent.getChatId();

                // Locates last event per stored chat instance
                if (chatId != null && chatId.equals(chat.getChatId())) {
                    chat.setLastRelevantEvent(chatEvent);

                    // Deletes the current event
                    lastEvents.remove(chatEvent);
                    break;
                }
            }
        }

        return loadedChats;
    }

    protected void applyLoadedChats(List<Chat> chats) {

        // Augments the current chats collection if task was not cancelled
        if (!isCancelled()) {
            // chats is the same list object as loadedChats, so the append must come before the
            // clear.
            owner.chats.addAll(chats);

            // Clean the loaded chats collection
            loadedChats.clear();
            loadedChats = null;

            // Notifies the owner that the engine is ready
            owner.loaded = true;

            // Notifies that the engine is initialized and posts a chats list report
            BusProvider.getBus().post(EngineStatus.forInitialized(true));
            BusProvider.getBus().post(ChatQuery.forChatsList());
        }
    }
}
