/*
 * Shows group chat details in two modes, chosen by chat_id. With no id, it collects a name and an
 * optional photo for a new group and creates the group when OK is pressed; with an id, it edits an
 * existing group. EditGroupFragment reports edits as ChatOption events on the bus. In edit mode
 * photos go to the server at once, while a name edit is held in groupName and sent on back or
 * home. The bound chat service performs the create, edit and leave requests, and a ChatQuery that
 * removes this chat ends the screen with has_left_chat set.
 */
package com.velrevio.velrevio.chatengine.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.analytics.Analytics;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsEvent;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsScreen;
import com.velrevio.velrevio.baseactivities.BaseToolbarActivity;
import com.velrevio.velrevio.chatengine.fragments.EditGroupFragment;
import com.velrevio.velrevio.chatengine.events.ChatOption;
import com.velrevio.velrevio.chatengine.events.ChatQuery;
import com.velrevio.velrevio.chatengine.models.Chat;
import com.velrevio.velrevio.chatengine.models.ChatParticipant;
import com.velrevio.velrevio.chatengine.models.Contact;
import com.velrevio.velrevio.chatengine.models.WSRequestStanza;
import com.velrevio.velrevio.dialogs.Dialogs;
import com.velrevio.velrevio.engines.CustomException;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.ui.NavigationUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditGroupActivity extends BaseToolbarActivity {

    private String chatId;
    private List<Contact> groupContacts;
    private MenuItem okMenuItem;
    /**
     * Holds an unsent name. In edit mode it is cleared after each editGroup call so the same name
     * is not sent twice.
     */
    private String groupName;
    /**
     * The pending photo fields are only filled when creating a new group; edits to an existing
     * group send photos directly.
     */
    private String pendingPhotoUrl;
    private String pendingPhotoThumbnail;
    private EditGroupFragment editGroupPanel;
    /**
     * False while a create request is pending, so a second OK tap sends nothing. It is reset only
     * on failure.
     */
    boolean canSave = true;

    @Override
    protected boolean shouldBindChatService() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setMenuResource(R.menu.ok);
        Bundle arguments = null;
        if (savedInstanceState != null) {
            arguments = savedInstanceState;
            // The unsent group name survives recreation through onSaveInstanceState.
            groupName = savedInstanceState.getString("group_name");
        } else {
            arguments = getIntent().getExtras();
        }
        if (arguments != null) {
            chatId = arguments.getString("chat_id");
            groupContacts = arguments.getParcelableArrayList("chat_group_contacts");
        }
        super.onCreate(savedInstanceState);
        // The fragment is only added on a fresh start; after recreation the fragment manager
        // restores it, and editGroupPanel stays null.
        if (savedInstanceState == null) {
            editGroupPanel = new EditGroupFragment();
            editGroupPanel.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, editGroupPanel, "EDIT_GROUP").commitAllowingStateLoss();
        }
    }

    /**
     * Does nothing for a null activity, a null chat or a chat that is not a group. Only
     * participants who have not left become contacts, stored under the same keys that onCreate
     * reads.
     */
    public static void launchForChat(Activity activity, int requestCode, Chat chat) {
        if (activity == null || chat == null || !chat.isGroup()) return;
        Bundle argumentsBundle = new Bundle();
        argumentsBundle.putString("chat_id", chat.getChatId());
        argumentsBundle.putString("chat_name", chat.getGroupTitle());
        argumentsBundle.putString("chat_image_thumbnail", chat.getGroupImageThumbnailUrl());
        argumentsBundle.putString("chat_image", chat.getGroupImageUrl());
        ArrayList<Contact> contacts = new ArrayList<>();
        for (ChatParticipant participant : chat.getNonLeftParticipants()) {
            Contact contact = new Contact(participant);
            contacts.add(contact);
        }
        argumentsBundle.putParcelableArrayList("chat_group_contacts", contacts);
        NavigationUtils.startActivityForResult(activity, EditGroupActivity.class, requestCode, argumentsBundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerEventBus();
        if (isNewGroup()) {
            Analytics.trackScreen(AnalyticsScreen.CREATE_GROUP_SET_INFO);
        } else {
            Analytics.trackScreen(AnalyticsScreen.GROUP_INFO);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("group_name", groupName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
        editGroupPanel = null;
    }

    @Override
    public void onBackPressed() {
        // Back, and the home button through onOptionsItemSelected, flush any held name before
        // closing. In create mode this call does nothing.
        savePendingChanges(pendingPhotoUrl, pendingPhotoThumbnail);
        NavigationUtils.finishActivity(this);
    }

    private void saveGroup() {
        if (!hasGroupName()) {
            Dialogs.showCenteredToast(this, getString(R.string.edit_group_name_empty_error_message));
            return;
        }
        if (canSave) {
            canSave = false;
            chatService.getStanzaSender().createGroupChat(groupName, pendingPhotoUrl, pendingPhotoThumbnail, groupContacts, new WSRequestStanza.WSRequestStanzaCallback() {
                @Override
                public void done(boolean success) {
                    // On failure, saving is re-enabled and a generic error toast is shown using
                    // the session's context. On success the result is RESULT_OK, which
                    // ChooseGroupParticipantsActivity uses to close itself.
                    if (!success) {
                        canSave = true;
                        Dialogs.showDefaultErrorToast(SessionManager.getInstance().getContext());
                    } else {
                        setResult(RESULT_OK);
                        NavigationUtils.finishActivity(EditGroupActivity.this);
                    }
                }
            });
        }
    }

    private void savePendingChanges(String photoUrl, String photoThumbnail) {
        // Acts only for an existing group with something to send. Analytics logs a "Name" event
        // when a name is held and a "Photo" event when a photo URL is passed. A single editGroup
        // call then carries all three values, with null parameters passed as they are.
        if (!isNewGroup() && (groupName != null || photoUrl != null || photoThumbnail != null)) {
            if (groupName != null) {
                HashMap<String, Object> data = new HashMap<>();
                data.put("label", "Name");
                Analytics.trackEventWithParams(AnalyticsEvent.CHAT_EDIT_GROUP, data);
            }
            if (photoUrl != null) {
                HashMap<String, Object> data = new HashMap<>();
                data.put("label", "Photo");
                Analytics.trackEventWithParams(AnalyticsEvent.CHAT_EDIT_GROUP, data);
            }
            chatService.getStanzaSender().editGroup(chatId, groupName, photoUrl, photoThumbnail);
            // Only the name is reset, because photo values arrive as parameters on each call.
            groupName = null;
        }
    }

    private boolean isNewGroup() {
        return chatId == null;
    }

    private boolean hasGroupName() {
        return groupName != null && groupName.length() > 0;
    }

    private void updateOkMenuItem() {
        if (okMenuItem != null) {
            // The create button is visible only for a new group.
            okMenuItem.setVisible(isNewGroup());
        }
    }

    @Override
    protected void setupToolbarContent() {
        enableHomeAsUp();
        if (isNewGroup()) {
            setTitle(R.string.new_group);
        } else {
            setTitle(R.string.group_info_title);
        }
        setToolbarColor(R.color.blue);
    }

    @Override
    protected void populateMenu(Menu menu) {
        if (menu != null) {
            okMenuItem = menu.findItem(R.id.action_ok);
            okMenuItem.setTitle(R.string.button_create);
            updateOkMenuItem();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After handling OK or home, every selection returns false without calling the superclass.
        switch (item.getItemId()) {
            case R.id.action_ok:
                saveGroup();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return false;
    }

    @Subscribe
    public void onGroupFieldEdited(ChatOption chatOption) {
        if (chatOption.isTitle()) {
            // A title edit only updates the held name. It reaches the server on save in create
            // mode, or in edit mode on back or alongside the next photo.
            groupName = chatOption.getTitle();
            updateOkMenuItem();
        } else if (chatOption.isUploadImage()) {
            if (isNewGroup()) {
                // For an image edit, the detail is the photo URL and the value is its thumbnail.
                pendingPhotoUrl = chatOption.getDetail();
                pendingPhotoThumbnail = chatOption.getValue();
            } else {
                savePendingChanges(chatOption.getDetail(), chatOption.getValue());
            }
        } else if (chatOption.isLeaveChat()) {
            Chat chat = null;
            try {
                // If the registry lookup throws, chat stays null and confirmLeaveChat is still
                // called with it.
                chat = chatService.getChatRegistry().getChatById(chatId);
            } catch (CustomException e) {}
            chatService.getStanzaSender().confirmLeaveChat(this, chat);
        }
    }

    @Subscribe
    public void onChatChanged(ChatQuery chatQuery) {
        // Ignores new groups, queries other than the chats list, and lists that did not remove
        // this chat. Otherwise it returns RESULT_OK with has_left_chat set to true.
        if (chatId == null || !chatQuery.isChatsList() || !chatQuery.hasRemovedChat(chatId)) return;
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("has_left_chat", true);
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        finish();
    }
}
