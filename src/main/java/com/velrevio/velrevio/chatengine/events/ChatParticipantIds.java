/*
 * Collects, for one chat id, the profile ids of participants who joined, left or are watching.
 * Each list is created on its first add and holds each id once, so its getter returns null before
 * any add. Adding an id to one list does not remove it from the others, so the same profile can
 * appear in several.
 */
package com.velrevio.velrevio.chatengine.events;

import com.velrevio.velrevio.chatengine.models.ChatParticipant;

import java.util.ArrayList;
import java.util.List;

public class ChatParticipantIds {
    private String chatId;
    private List<String> joinedIds;
    private List<String> leftIds;
    private List<String> watchingIds;

    /**
     * chatId is the key that ChatQuery.addParticipant files this object under.
     */
    public ChatParticipantIds(String chatId) {
        this.chatId = chatId;
    }

    /**
     * A null participant or a null profile id returns before the list is created, so calls made
     * only with such participants leave getJoinedIds null.
     */
    public void addJoined(ChatParticipant participant) {
        if (participant != null && participant.getProfileId() != null) {
            if (this.joinedIds == null) {
                this.joinedIds = new ArrayList<>();
            }

            String profileId = participant.getProfileId();

            // The contains check makes a repeated add a no-op. The lookup is linear in the list
            // size; addLeft and addWatching use the same check.
            if (!this.joinedIds.contains(profileId)) {
                this.joinedIds.add(profileId);
            }
        }
    }

    public void addLeft(ChatParticipant participant) {
        if (participant != null && participant.getProfileId() != null) {
            if (this.leftIds == null) {
                this.leftIds = new ArrayList<>();
            }

            String profileId = participant.getProfileId();

            if (!this.leftIds.contains(profileId)) {
                this.leftIds.add(profileId);
            }
        }
    }

    public void addWatching(ChatParticipant participant) {
        if (participant != null && participant.getProfileId() != null) {
            if (this.watchingIds == null) {
                this.watchingIds = new ArrayList<>();
            }

            String profileId = participant.getProfileId();

            if (!this.watchingIds.contains(profileId)) {
                this.watchingIds.add(profileId);
            }
        }
    }

    public String getChatId() {
        return this.chatId;
    }

    public List<String> getJoinedIds() {
        return this.joinedIds;
    }

    public List<String> getWatchingIds() {
        return this.watchingIds;
    }

    public List<String> getLeftIds() {
        return this.leftIds;
    }
}
