package com.velrevio.velrevio.chatengine.adapter;

import android.os.AsyncTask;

import com.velrevio.velrevio.chatengine.comparators.ChatRecencyComparator;
import com.velrevio.velrevio.chatengine.models.Chat;
import com.velrevio.velrevio.chatengine.models.Chat.ChatType;
import com.velrevio.velrevio.chatengine.models.ChatParticipant.ChatParticipantRole;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.engines.CustomException;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Background task to filter list of chats based on specified criteria
 * and update result list of chats
 */
class ChatSearchTask extends AsyncTask<Void, Void, List<Chat>> {

    /**
     * Adapter that supplies the chat service, the selected tab mode and the filter text, and
     * receives the results.
     */
    final BaseChatListAdapter host;
    /**
     * Snapshot of all chats, filled on the UI thread in onPreExecute and only read afterwards by
     * the background filter.
     */
    private List<Chat> chats = new ArrayList<>();

    ChatSearchTask(BaseChatListAdapter host) {
        this.host = host;
    }

    @Override
    protected List<Chat> doInBackground(Void... params) {
        return filterChats(params);
    }

    @Override
    protected void onPostExecute(List<Chat> result) {
        showResults(result);
    }

    /**
     * Runs on the UI thread before doInBackground, so the chat list is copied here rather than
     * read from the background thread.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        //retrieve all chats
        try {
            chats.addAll(host.chatService.getChatRegistry().getChats());
        } catch (CustomException e) {
            // If the chats can't be read, the snapshot stays empty and the search produces an
            // empty list.
            VelrevioUtils.logDebug("Get chats not from main thread");
        }
    }

    /**
     * Whether chat belongs to the currently selected tab
     *
     * @param chat selected chat
     * @return if chat matches currently selected tab
     */
    private boolean matchesTab(Chat chat) {
        // A null chat never matches, and any mode other than DATES or FRIENDS matches nothing.
        boolean result = false;

        if (chat != null) {
            ChatType chatType = chat.getType();
            ChatParticipantRole role = chat.getUserRole();

            switch (host.mode) {
                case DATES:
                    result = chat.isDatesWorld();
                    break;
                case FRIENDS:
                    // The friends tab also lists date chats in which the user takes the ADVISOR
                    // role.
                    if (chatType == ChatType.FRIEND || chatType == ChatType.GROUP ||
                            (chatType == ChatType.DATE && role == ChatParticipantRole.ADVISOR)) {
                        result = true;
                    }
                    break;
                default:
                    break;
            }
        }

        return result;
    }

    /**
     * Filter out the chats in the currently selected tab
     *
     * @return filtered list of chats
     */
    public List<Chat> filterChats(Void... params) {
        List<Chat> filteredList = new ArrayList<>();
        for (Chat chat : chats) {

            //only filter chats in currently selected tab
            if (matchesTab(chat)) {
                String title = chat.getTitle();

                //no filter specified, add chat to the filtered items and move on
                if (host.filter == null) {
                    // With no filter, every chat in the tab is kept, including chats without a
                    // title.
                    filteredList.add(chat);
                    continue;
                }

                // Once a filter is set, chats without a title are always left out.
                if (title != null) {
                    // Lowercasing, NFD and then dropping the combining marks removes accents, so
                    // "Café" becomes "cafe" and matches the filter "cafe"; letters of any script
                    // are kept.
                    String finalTitle = Normalizer.normalize(title.toLowerCase(), Normalizer.Form.NFD);
                    finalTitle = finalTitle.replaceAll("\\p{M}+", "");

                    String filter = Normalizer.normalize(host.filter.toLowerCase(), Normalizer.Form.NFD);
                    filter = filter.replaceAll("\\p{M}+", "");

                    // A filter that is empty after stripping matches every titled chat, because
                    // contains("") is true.
                    if (finalTitle.contains(filter)) {
                        filteredList.add(chat);
                    }
                }
            }
        }

        //sort the filtered chats
        Collections.sort(filteredList, new ChatRecencyComparator());

        return filteredList;
    }

    /**
     * Render filtered result set
     *
     * @param result filtered collection of chats
     */
    protected void showResults(List<Chat> result) {
        // A cancelled task leaves the adapter's items untouched.
        if (!isCancelled()) {
            // The size is read before the clear because it decides which change notification is
            // sent.
            int oldSize = host.items.size();

            host.items.clear();

            if (result != null && result.size() > 0) {
                host.items.addAll(result);
            }

            // Called after items are replaced and before the RecyclerView is notified.
            host.enableEmptyState();

            //update UI
            if (oldSize == 0 && host.items.size() > 0) {
                host.notifyItemRangeInserted(0, host.items.size());
            } else {
                host.notifyDataSetChanged();
            }
        }
    }
}
