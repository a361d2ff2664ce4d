/*
 * Describes a chat query of one of three kinds and can only be created through the static
 * factories. Only PARTICIPANT_STATUS carries a participant id. Callers fill the query with
 * per-chat ChatParticipantIds and with lists of chat ids, removed ids and new ids, then test
 * membership with the has-methods. The id lists are created on their first add and skip
 * duplicates, while participant entries are keyed by chat id.
 */
package com.velrevio.velrevio.chatengine.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatQuery {
    /**
     * Created eagerly, unlike the id lists, so the null check in hasParticipant always passes.
     */
    private HashMap<String, ChatParticipantIds> participantsById = new HashMap<>();
    private List<String> chatIds;
    private List<String> removedChatIds;
    private List<String> newChatIds;
    private ChatQueryType queryType;
    private String participantId;

    /**
     * Private, which forces use of the factories. Only forParticipantStatus goes through the
     * two-argument form, so participantId is null for the other kinds.
     */
    private ChatQuery(ChatQueryType queryType) {
        this.queryType = queryType;
    }

    private ChatQuery(ChatQueryType queryType, String participantId) {
        this.queryType = queryType;
        this.participantId = participantId;
    }

    public static ChatQuery forChatEvents() {
        return new ChatQuery(ChatQueryType.CHAT_EVENTS);
    }

    public static ChatQuery forChatsList() {
        return new ChatQuery(ChatQueryType.CHATS_LIST);
    }

    public static ChatQuery forParticipantStatus(String participantId) {
        return new ChatQuery(ChatQueryType.PARTICIPANT_STATUS, participantId);
    }

    /**
     * Keyed by the entry's own chat id, so a second entry for the same chat replaces the first.
     */
    public void addParticipant(ChatParticipantIds participantIds) {
        if (participantIds != null) {
            this.participantsById.put(participantIds.getChatId(), participantIds);
        }
    }

    /**
     * Keeps the order of first adds and has no null check, so a null id is stored once like any
     * other value.
     */
    public void addChatId(String chatId) {
        if (this.chatIds == null) {
            this.chatIds = new ArrayList<>();
        }

        if (!this.chatIds.contains(chatId)) {
            this.chatIds.add(chatId);
        }
    }

    public void addRemovedChatId(String chatId) {
        if (this.removedChatIds == null) {
            this.removedChatIds = new ArrayList<>();
        }

        if (!this.removedChatIds.contains(chatId)) {
            this.removedChatIds.add(chatId);
        }
    }

    public void addNewChatId(String chatId) {
        if (this.newChatIds == null) {
            this.newChatIds = new ArrayList<>();
        }

        if (!this.newChatIds.contains(chatId)) {
            this.newChatIds.add(chatId);
        }
    }

    /**
     * Returns null both for a null chat id and for an id with no entry.
     */
    public ChatParticipantIds getParticipant(String chatId) {
        if (chatId != null && this.participantsById.containsKey(chatId)) {
            return this.participantsById.get(chatId);
        }

        return null;
    }

    public String getParticipantId() {
        return this.participantId;
    }

    /**
     * Returns false for a null chat id before touching the map.
     */
    public boolean hasParticipant(String chatId) {
        return chatId != null && this.participantsById != null ? this.participantsById.containsKey(chatId) : false;
    }

    /**
     * Stays false until addRemovedChatId has run once, because the list is created there; hasChat
     * works the same way with addChatId.
     */
    public boolean hasRemovedChat(String chatId) {
        return this.removedChatIds != null && this.removedChatIds.contains(chatId);
    }

    public boolean hasChat(String chatId) {
        return this.chatIds != null && this.chatIds.contains(chatId);
    }

    public boolean isChatsList() {
        return this.queryType == ChatQueryType.CHATS_LIST;
    }

    public boolean isChatEvents() {
        return this.queryType == ChatQueryType.CHAT_EVENTS;
    }

    public boolean isParticipantStatus() {
        return this.queryType == ChatQueryType.PARTICIPANT_STATUS;
    }
}
