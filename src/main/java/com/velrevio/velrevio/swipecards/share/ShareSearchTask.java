/*
 * Builds the list of share targets. Chats, then friends, are filtered by a query compared without
 * case or accents. The chat and friend lists are read on the UI thread in onPreExecute, then
 * sorted and filtered in doInBackground. onPostExecute passes the result to the listener unless
 * the task was cancelled. A friend who already appears through a one-to-one friend chat is not
 * listed a second time. The result therefore holds Chat objects in recency order, followed by the
 * remaining Friend objects.
 */
package com.velrevio.velrevio.swipecards.share;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.velrevio.velrevio.chatengine.ChatService;
import com.velrevio.velrevio.chatengine.comparators.ChatNameComparator;
import com.velrevio.velrevio.chatengine.comparators.ChatRecencyComparator;
import com.velrevio.velrevio.chatengine.models.Chat;
import com.velrevio.velrevio.engines.CustomException;
import com.velrevio.velrevio.engines.FriendsManager;
import com.velrevio.velrevio.models.Friend;
import com.velrevio.velrevio.ui.StringUtils;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareSearchTask extends AsyncTask<Void, Void, List<Object>> {

    /**
     * Receives the results; PresenterResultListener is the one the presenter passes in.
     */
    private SearchResultListener listener;

    private List<Chat> chats;
    private List<Friend> friends;

    private String query;
    private ChatService chatService;

    public ShareSearchTask(ChatService chatService, String query, SearchResultListener listener) {
        this.chatService = chatService;
        // The query is stored normalized, so matches compares it with titles normalized the same
        // way.
        this.query = normalize(query);
        this.listener = listener;
    }

    /**
     * Runs on the UI thread before doInBackground, so both sources are read there. A failed read,
     * or a null chatService, leaves the list null, and doInBackground treats that as having no
     * entries.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if (chatService != null) {
                chats = chatService.getChatRegistry().getChats();
            }
        } catch (CustomException e) {
            chats = null;
        }
        try {
            friends = FriendsManager.getInstance().getFriends();
        } catch (CustomException e) {
            friends = null;
        }
    }

    @Override
    protected List<Object> doInBackground(Void... params) {
        List<Object> results = new ArrayList<>();

        List<String> usedProfifleIds = new ArrayList<>();

        if (chats != null) {
            // Sorts the fetched lists in place: chats with ChatRecencyComparator and friends with
            // ChatNameComparator.
            Collections.sort(chats, new ChatRecencyComparator());
        }
        if (friends != null) {
            Collections.sort(friends, new ChatNameComparator());
        }

        if (chats != null && chats.size() > 0) {
            for (Chat chat : chats) {
                // A chat is listed only if it is alive, is a friend or group chat, and matches the
                // query.
                boolean visible = chat.isAlive() && (chat.isFriend() || chat.isGroup());
                visible = visible && this.matches(chat);

                if (visible) {
                    results.add(chat);
                    // Only one-to-one friend chats record the other person's profile id. Group
                    // chats record none, so their members can still be listed as friends.
                    if (chat.isFriend() && chat.getNumOfParticipants() == 1) {
                        usedProfifleIds.add(chat.getParticipants().get(0).getProfileId());
                    }
                }
            }
        }

        if (friends != null && friends.size() > 0) {
            for (Friend friend : friends) {
                // For example, a listed friend chat with profile "p1" and friends "p1" and "p2"
                // give the friend chat plus Friend "p2" only. Adding each friend's id also drops
                // any repeat of the same friend.
                boolean used = usedProfifleIds.contains(friend.getProfileId());
                if (!used && this.matches(friend)) {
                    results.add(friend);
                    usedProfifleIds.add(friend.getProfileId());
                }
            }
        }
        return results;
    }

    @Override
    protected void onPostExecute(List<Object> result) {
        deliverResults(result);
    }

    protected void deliverResults(List<Object> result) {
        // A task cancelled by a newer search, or one with no listener, delivers nothing.
        if (!isCancelled() && this.listener != null) {
            listener.onResults(result);
        }
    }

    // Lower-cases and strips diacritics so matching ignores accents
    private String normalize(String src) {
        if (StringUtils.isEmpty(src)) {
            return null;
        }
        // NFD splits accented letters into a base letter plus a combining mark, and dropping
        // the combining marks removes the accents: "José" becomes "jose". Letters of any script
        // are kept.
        String nrdLower = Normalizer.normalize(src.toLowerCase(), Normalizer.Form.NFD);
        return nrdLower.replaceAll("\\p{M}+", "");
    }

    /**
     * True only when the normalized query is not empty; normalize returns null for empty input.
     */
    private boolean hasQuery() {
        return !StringUtils.isEmpty(this.query);
    }

    private boolean matches(Object e) {
        boolean res = false;

        // Support chats never match, even when there is no query. Otherwise an empty query matches
        // everything.
        if (e instanceof Chat && ((Chat) e).isSupport()) {
            res = false;
        } else if (!this.hasQuery()) {
            res = true;
        } else {
            if (e instanceof Chat) {
                Chat person = (Chat) e;
                String title = this.normalize(person.getTitle());
                // The match is a substring test on normalized text. For example, query "Ré"
                // becomes "re", which is found in the title "André" once it is normalized to
                // "andre".
                res = !TextUtils.isEmpty(title) && title.contains(this.query);
            } else if (e instanceof Friend) {
                Friend person = (Friend) e;
                String title = this.normalize(person.getFirstName());
                // The same test as for chats, applied to the friend's first name: it must be
                // non-empty and contain the query.
                res = !(TextUtils.isEmpty(title) || !title.contains(this.query));
            }
        }
        return res;
    }
}
