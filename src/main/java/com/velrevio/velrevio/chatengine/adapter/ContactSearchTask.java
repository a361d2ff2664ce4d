package com.velrevio.velrevio.chatengine.adapter;

import android.os.AsyncTask;

import com.velrevio.velrevio.chatengine.models.Contact;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

/**
 * Background filter task for a list of contacts
 */
class ContactSearchTask extends AsyncTask<Void, Void, List<Object>> {

    //adapter that will respond to search result
    final ContactSelectAdapter host;

    //contacts to search
    private List<Contact> contacts = new ArrayList<>();

    //search query
    private String query;

    public ContactSearchTask(ContactSelectAdapter host, String query) {
        this.host = host;
        this.query = query;
    }

    @Override
    protected List<Object> doInBackground(Void... params) {
        return filterContacts(params);
    }

    @Override
    protected void onPostExecute(List<Object> result) {
        showResults(result);
    }

    /**
     * Runs on the UI thread; the contacts searched are copied from host.allItems, the full list, and
     * when that is null nothing is searched and any non-empty query returns an empty list.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        //retrieve all items
        if (host.items != null && host.allItems != null) {
            contacts.addAll((List) host.allItems);
        }
    }

    /**
     * Filter out items based on supplied query
     *
     * @return filtered list of items
     */
    public List<Object> filterContacts(Void... params) {
        List<Object> filteredList = new ArrayList<>();

        //empty query, show original list
        if (query == null || query.length() == 0) {
            // The adapter's own full list is returned, not a copy; it is null if setAllItems was
            // never called, and showResults then skips the update.
            return host.allItems;
        }

        //normalize query string
        String filter = Normalizer.normalize(query.toLowerCase(), Normalizer.Form.NFD);
        // The same lowercase, NFD and combining-mark strip as names, so "Zoë" matches "zoe".
        filter = filter.replaceAll("\\p{M}+", "");

        //filter out list of contacts
        for (Contact item : contacts) {
            String name = item.getName();

            if (name != null) {
                String finalTitle = Normalizer.normalize(name.toLowerCase(), Normalizer.Form.NFD);
                finalTitle = finalTitle.replaceAll("\\p{M}+", "");

                if (finalTitle.contains(filter)) {
                    filteredList.add(item);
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
        // A cancelled task or a null result leaves the adapter unchanged.
        if (!isCancelled() && result != null) {

            host.setItems(result);
            host.notifyDataSetChanged();

            // The snapshot and query are dropped after use, since the task can't run again.
            contacts.clear();
            contacts = null;
            query = null;
        }
    }
}
