/*
 * Uploads content picked through the base upload screen into one chat, with multiple selection and
 * without cropping. Each upload needs the bound chat service, so a URI chosen before the service
 * connects is kept in pendingUri and started from onChatServiceConnected. Starting a new upload
 * cancels any task still running.
 */
package com.velrevio.velrevio.activities;

import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.velrevio.velrevio.baseactivities.BaseUploadContentActivity;
import com.velrevio.velrevio.ui.StringUtils;
import com.velrevio.velrevio.upload.ChatContentUploadTask;

public class UploadContentInChatActivity extends BaseUploadContentActivity {

    private String chatId;
    private boolean chatEventPrivate;
    private Uri pendingUri;

    @Override
    protected boolean shouldBindChatService() {
        return true;
    }

    @Override
    protected void onChatServiceConnected(ComponentName componentName, IBinder iBinder) {
        super.onChatServiceConnected(componentName, iBinder);

        if (pendingUri != null) {
            handleContentUri(pendingUri);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Chat id and privacy flag are read before super.onCreate so they are already set while
        // the base class runs its own setup.
        Bundle vars = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (vars != null) {
            chatId = vars.getString("chat_id");
            chatEventPrivate = vars.getBoolean("is_chat_event_private", false);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean isMultipleSelectionAllowed() {
        return true;
    }

    @Override
    protected boolean isCropAllowed() {
        return false;
    }

    @Override
    protected void handleContentUri(Uri contentUri) {
        if (chatService == null) {
            // Only the latest URI is kept while waiting; an earlier pending one is overwritten.
            pendingUri = contentUri;
        } else {
            pendingUri = null;
            if (uploadTask != null) {
                uploadTask.cancel(true);
            }
            uploadTask = new ChatContentUploadTask(this, contentUri, chatId, chatService, chatEventPrivate);
            uploadTask.execute();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        onSaveInstanceState(new Bundle());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty chat id is not written, while the privacy flag always is.
        if (!StringUtils.isEmpty(chatId)) outState.putString("chat_id", chatId);
        outState.putBoolean("is_chat_event_private", chatEventPrivate);
    }
}
