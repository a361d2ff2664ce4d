/*
 * Filters the friend picker's items by a text query off the UI thread and writes the matches back
 * into the adapter. onPreExecute copies host.allItems on the UI thread, doInBackground matches
 * each Chat title or Friend name after lowercasing and stripping accents, and onPostExecute passes
 * the list to host.setItems and refreshes every row. A null or empty query skips matching and
 * returns the adapter's full list.
 */
package com.velrevio.velrevio.chatengine.adapter;

import android.os.AsyncTask;

import com.velrevio.velrevio.chatengine.models.Chat;
import com.velrevio.velrevio.models.Friend;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

/**
 * Background task to filter list of friends and chats based on specified criteria
 * and update result list of items
 */
class FriendSearchTask extends AsyncTask<Void, Void, List<Object>> {

    final FriendSelectAdapter host;
    private List<Object> items = new ArrayList<>();
    private String query;

    public FriendSearchTask(FriendSelectAdapter host, String query) {
        this.host = host;
        this.query = query;
    }

    @Override
    protected List<Object> doInBackground(Void... params) {
        return filterItems(params);
    }

    @Override
    protected void onPostExecute(List<Object> result) {
        showResults(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        //retrieve all items
        if (host.allItems != null) {
            // The background loop walks this copy rather than the adapter's list; if allItems is
            // null nothing is searched, and any non-empty query then yields an empty list.
            items.addAll(host.allItems);
        }
    }

    /**
     * Filter out items based on supplied query
     *
     * @return filtered list of items
     */
    public List<Object> filterItems(Void... params) {
        List<Object> filteredList = new ArrayList<>();

        if (query == null || query.length() == 0) {
            // This is the adapter's own full list, not a copy; it is null if setAllItems was never
            // called, and showResults then leaves the adapter unchanged.
            return host.allItems;
        }

        String filter = Normalizer.normalize(query.toLowerCase(), Normalizer.Form.NFD);
        // NFD splits an accented letter into base letter plus combining mark, and \p{M} drops the
        // mark, so the query "jose" matches the name "José".
        filter = filter.replaceAll("\\p{M}+", "");

        for (Object item : items) {
            // Items that are neither Chat nor Friend are never added, so any non-empty search
            // hides them.
            if (item instanceof Chat) {
                //group / friend
                Chat group = (Chat) item;
                String title = group.getTitle();

                if (title != null) {
                    String finalTitle = Normalizer.normalize(title.toLowerCase(), Normalizer.Form.NFD);
                    finalTitle = finalTitle.replaceAll("\\p{M}+", "");

                    if (finalTitle.contains(filter)) {
                        filteredList.add(item);
                    }
                }
            } else if (item instanceof Friend) {
                //friend
                Friend friend = (Friend) item;
                String name = friend.getName();

                if (name != null) {
                    String finalTitle = Normalizer.normalize(name.toLowerCase(), Normalizer.Form.NFD);
                    finalTitle = finalTitle.replaceAll("\\p{M}+", "");

                    if (finalTitle.contains(filter)) {
                        filteredList.add(item);
                    }
                }
            }
        }

        return filteredList;
    }

    /**
     * Render filtered result set
     *
     * @param result filtered collection of items
     */
    protected void showResults(List<Object> result) {
        if (!isCancelled() && result != null) {
            host.setItems(result);
            host.notifyDataSetChanged();

            items.clear();
            items = null;
            query = null;
        }
    }
}
