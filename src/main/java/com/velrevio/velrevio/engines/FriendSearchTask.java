package com.velrevio.velrevio.engines;

import android.os.AsyncTask;

import com.velrevio.velrevio.adapters2.FriendNameComparator;
import com.velrevio.velrevio.models.Friend;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Handles searching for a friend by name in the system
 */
public class FriendSearchTask extends AsyncTask<Void, Void, List<Friend>> {

    private final List<Friend> results;
    private FriendsListener listener;
    private String query;

    @Override
    public List<Friend> doInBackground(Void... params) {
        return filterFriends(params);
    }

    @Override
    protected void onPostExecute(List<Friend> friends) {
        deliverResults(friends);
    }

    final FriendsManager owner;

    public FriendSearchTask(FriendsManager friendsManager, String query, FriendsListener listener) {
        super();

        owner = friendsManager;
        this.listener = listener;
        this.query = query;
        // Snapshot taken when the task is created, so later changes to the manager's list don't
        // affect this search.
        results = new ArrayList<>(friendsManager.friends);
    }

    /**
     * Puts new friends first, each group in name order: new B, old A and new C give B, C, A.
     */
    public List<Friend> filterFriends(Void... params) {
        // sort
        Collections.sort(results, new FriendNameComparator());

        List<Friend> newList = new ArrayList<>();
        List<Friend> oldList = new ArrayList<>();

        // compile friend list accordingly displaying new friends first
        for (Friend friend : results) {
            if (friend.isNew()) {
                newList.add(friend);

            } else {
                oldList.add(friend);
            }
        }

        results.clear();
        results.addAll(newList);
        results.addAll(oldList);

        // if filtering based on query
        if (query != null && query.length() > 0) {
            List<Friend> shadow = new ArrayList<>();
            shadow.addAll(results);
            results.clear();

            // normalize query to remove unicodes
            String inputQuery = Normalizer.normalize(query.toLowerCase(),
                    Normalizer.Form.NFD).replaceAll("\\p{M}+", "");

            // Query and names are lowercased, decomposed and stripped of combining marks, so "José"
            // matches "jose". Letters of any script are kept.
            for (Friend friend : shadow) {
                // convert non-Roman characters to Roman ASCII counterpart
                String friendName = friend.getName();

                if (friendName != null) {
                    friendName = Normalizer.normalize(friendName.toLowerCase(),
                            Normalizer.Form.NFD).replaceAll("\\p{M}+", "");

                    if (friendName.contains(inputQuery)) {
                        results.add(friend);
                    }

                }
            }
        }

        return results;
    }

    /**
     * Cancelled tasks deliver nothing; cancelSearch removes them from the tracker instead.
     */
    protected void deliverResults(List<Friend> friends) {
        if (!isCancelled() && listener != null) {
            // remove the current task from tracker
            owner.removeSearchTask(this);

            listener.onFriendsLoaded(friends);
        }
    }
}
