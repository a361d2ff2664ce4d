/*
 * Loads the participants of chats shared with or by one profile off the main thread and hands them
 * to SharedChatsFragment's adapter. onPreExecute shows the progress bar, and the background step
 * reads the fragment's mode and profileId to query chat ids and then participants. onPostExecute
 * fills the adapter, refreshes the empty state and hides the bar.
 */
package com.velrevio.velrevio.friendinfo;

import android.os.AsyncTask;
import android.view.View;

import com.velrevio.velrevio.chatengine.models.Chat;
import com.velrevio.velrevio.chatengine.models.ChatParticipant;

import java.util.ArrayList;
import java.util.List;

class LoadParticipantsTask extends AsyncTask<Void, Void, Boolean> {

    final SharedChatsFragment fragment;
    List<ChatParticipant> participants = new ArrayList<>();

    LoadParticipantsTask(SharedChatsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return loadParticipants(params);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        onLoadFinished(success);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(View.VISIBLE);
        }
    }

    protected Boolean loadParticipants(Void... params) {

        List<Long> selectedPkIds = null;
        // MY_SHARED_CHATS selects the chats shared with the profile, and FRIEND_SHARED_CHATS
        // selects those shared by it.
        switch (fragment.mode) {
            case MY_SHARED_CHATS:
                selectedPkIds = Chat.selectChatPkIdsSharedWith(fragment.profileId);
                break;
            case FRIEND_SHARED_CHATS:
                selectedPkIds = Chat.selectChatPkIdsSharedBy(fragment.profileId);
                break;
        }

        // A null id list reports failure, and onLoadFinished then changes nothing.
        if (selectedPkIds == null) return Boolean.FALSE;

        // The id list is turned into a presized Long array for the participant query.
        participants = ChatParticipant.selectNonLeftDateInChatPkIds(selectedPkIds.toArray(new Long[selectedPkIds.size()]));
        return Boolean.TRUE;

    }


    protected void onLoadFinished(Boolean success) {

        // Skips the update if the task was cancelled or the fragment's onDestroy has already
        // cleared the adapter. The bar is hidden only on success.
        if (success && !isCancelled() && fragment.adapter != null) {
            fragment.adapter.setParticipants(participants);
            fragment.refresh();
            if (fragment.progressBar != null) {
                fragment.progressBar.setVisibility(View.GONE);
            }
        }

    }
}
