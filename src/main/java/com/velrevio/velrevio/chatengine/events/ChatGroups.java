/*
 * Sorts chats into active, inactive and archived lists. Each list is created only when its first
 * chat is added, so a getter returns null until then. No list checks for duplicates.
 */
package com.velrevio.velrevio.chatengine.events;

import com.velrevio.velrevio.chatengine.models.Chat;

import java.util.ArrayList;
import java.util.List;

public class ChatGroups {
    private List<Chat> activeChats;
    private List<Chat> inactiveChats;
    private List<Chat> archivedChats;

    /**
     * Needs both a chat and a non-null chat id; anything else is dropped and the list stays
     * uncreated.
     */
    public void addActive(Chat chat) {
        if (chat != null && chat.getChatId() != null) {
            if (this.activeChats == null) {
                this.activeChats = new ArrayList<>();
            }

            this.activeChats.add(chat);
        }
    }

    public void addInactive(Chat chat) {
        if (chat != null && chat.getChatId() != null) {
            if (this.inactiveChats == null) {
                this.inactiveChats = new ArrayList<>();
            }

            this.inactiveChats.add(chat);
        }
    }

    /**
     * Accepts a chat even when its chat id is null, unlike addActive and addInactive.
     */
    public void addArchived(Chat chat) {
        if (chat != null) {
            if (this.archivedChats == null) {
                this.archivedChats = new ArrayList<>();
            }

            this.archivedChats.add(chat);
        }
    }

    public List<Chat> getActiveChats() {
        return this.activeChats;
    }

    public List<Chat> getInactiveChats() {
        return this.inactiveChats;
    }

    public List<Chat> getArchivedChats() {
        return this.archivedChats;
    }
}
