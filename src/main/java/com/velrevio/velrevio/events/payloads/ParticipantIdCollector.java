/*
 * Gathers profile ids into two separate deduplicated lists, recipients and excluded, from Chat or
 * Friend sources passed as plain Objects. A Chat contributes the ids of its non-left participants
 * and a Friend contributes its own id; any other type, including null, is ignored. Both lists are
 * created lazily on the first non-null id, so each getter returns null rather than an empty list
 * until something has been added.
 */
package com.velrevio.velrevio.events.payloads;

import com.velrevio.velrevio.chatengine.models.Chat;
import com.velrevio.velrevio.chatengine.models.ChatParticipant;
import com.velrevio.velrevio.models.Friend;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects distinct profile ids from chats and friends into two lists.
 */
public class ParticipantIdCollector {
    private List<String> recipientIds;
    private List<String> excludedIds;

    /**
     * Takes Object so one call handles either a Chat or a Friend.
     */
    public void addRecipients(Object source) {

        if (source instanceof Chat) {

            List<ChatParticipant> participants = ((Chat) source).getNonLeftParticipants();
            // A chat whose participant list is null adds nothing.
            if (participants != null) {
                for (ChatParticipant p : participants) {
                    addRecipient(p.getProfileId());
                }
            }
        } else if (source instanceof Friend) {
            addRecipient(((Friend) source).getProfileId());
        }
    }

    public void addExcluded(Object source) {
        if (source instanceof Chat) {

            List<ChatParticipant> participants = ((Chat) source).getNonLeftParticipants();
            if (participants != null) {
                for (ChatParticipant p : participants) {
                    addExcludedId(p.getProfileId());
                }
            }
        } else if (source instanceof Friend) {
            addExcludedId(((Friend) source).getProfileId());
        }
    }

    private void addRecipient(String id) {
        if (id != null) {

            if (recipientIds == null) {
                recipientIds = new ArrayList<>();
            }

            // A linear contains check keeps ids unique in first-seen order; an id reached twice,
            // for example from two chats sharing a member, appears once.
            if (!recipientIds.contains(id)) {
                recipientIds.add(id);
            }
        }
    }

    /**
     * Same rules as addRecipient but for the excluded list; nothing stops an id from appearing in
     * both lists.
     */
    private void addExcludedId(String id) {
        if (id != null) {
            if (excludedIds == null) {
                excludedIds = new ArrayList<>();
            }
            if (!excludedIds.contains(id)) {
                excludedIds.add(id);
            }
        }
    }

    public List<String> getRecipientIds() {
        return recipientIds;
    }

    public List<String> getExcludedIds() {
        return excludedIds;
    }
}
