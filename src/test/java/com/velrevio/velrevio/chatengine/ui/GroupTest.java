/*
 * Drives group chats through their real screens against the local chat server, with ChatUiTestBase
 * supplying sign-in, the bound chat service and the screen helpers. Robolectric only records the
 * activities a screen starts, so each test builds the next activity from that recorded intent and
 * then acts on it by taps, menu clicks and text entry. Outcomes are checked on both sides: the
 * server's copy of the chat, read through serverMembers and serverGroupTitled, and the views,
 * polled with waitUntil because the service answers asynchronously. groupOwnedByMe makes groups
 * that must exist before a screen opens, using a second socket signed in as the same user.
 */
package com.velrevio.velrevio.chatengine.ui;

import static com.velrevio.velrevio.testsupport.AppTestSupport.row;
import static com.velrevio.velrevio.testsupport.AppTestSupport.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.activities.MainActivity;
import com.velrevio.velrevio.chatengine.activities.ChatActivity;
import com.velrevio.velrevio.chatengine.activities.ChooseGroupParticipantsActivity;
import com.velrevio.velrevio.chatengine.activities.EditGroupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

/** Groups: create one, edit its name, add and remove people, leave it. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest extends ChatUiTestBase {

    /** A group the signed-in user creates from another device, with these members. */
    private String groupOwnedByMe(String title, String... members) throws Exception {
        // Builds a newchat stanza of ctype 2, the chat type that serverGroupTitled also matches
        // for groups; the members array holds only the ids passed in, and the user is not added
        // here.
        JsonObject newChat = new JsonObject();
        newChat.addProperty("type", "newchat");
        newChat.addProperty("ctype", 2);
        newChat.addProperty("title", title);
        JsonArray users = new JsonArray();
        for (String member : members) {
            users.add(member);
        }
        newChat.add("users", users);
        // The request goes through a second device signed in as the current user, so the group is
        // this user's; the new chat's id is read from the reply's chat field, and device() closes
        // that socket after the test.
        return device(me).request(newChat).get("chat").getAsString();
    }

    /** The other members of a group as the server holds them (the user is not listed). */
    private List<String> serverMembers(String groupId) {
        List<String> ids = new ArrayList<>();
        // Reads the chat as the server holds it for this user; its part array has one object per
        // participant.
        for (JsonElement p : LocalServer.chat(groupId, me).getAsJsonArray("part")) {
            JsonObject part = p.getAsJsonObject();
            // A participant counts while it has no left flag or the flag is false, so people who
            // left stay in part but are dropped here; for example, parts A, B (left true) and C
            // give [A, C].
            if (!part.has("left") || !part.get("left").getAsBoolean()) {
                ids.add(part.get("user").getAsString());
            }
        }
        return ids;
    }

    private String serverGroupTitled(String title) {
        // Scans every chat the server holds for this user and returns the first group, ctype
        // compared as the string 2, whose title matches exactly; null when none matches, which the
        // waitUntil callers read as not yet created.
        for (String id : LocalServer.chatIds(me)) {
            JsonObject chat = LocalServer.chat(id, me);
            if ("2".equals(chat.get("ctype").getAsString()) && chat.has("title") && title.equals(chat.get("title").getAsString())) {
                return id;
            }
        }
        return null;
    }

    /** Taps the friend whose name starts with this first name. */
    private void pick(Activity chooser, String firstName) throws Exception {
        RecyclerView contacts = (RecyclerView) chooser.findViewById(R.id.rv_container);
        // Polls because the chooser fills its list asynchronously; the row is looked up again
        // after the wait because the condition's result is not kept.
        waitUntil(firstName + " is listed", () -> friendRow(contacts, firstName) != null);
        friendRow(contacts, firstName).performClick();
        idle();
    }

    /** A participant row of the group panel. */
    private static View friendRow(Activity edit, String firstName) {
        // The rows here are plain children of a layout, not a RecyclerView, so every participant
        // row is scanned; the first whose name starts with firstName wins, and null means none
        // matched.
        android.view.ViewGroup rows = (android.view.ViewGroup) edit.findViewById(R.id.ll_edit_group_participants);
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.widget.TextView name = (android.widget.TextView) rows.getChildAt(i).findViewById(R.id.tv_choose_friend);
            if (name.getText().toString().startsWith(firstName)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Scans only the RecyclerView's attached children, so a friend scrolled out of view counts as
     * absent; children without the name view are skipped.
     */
    private static View friendRow(RecyclerView contacts, String firstName) {
        row(contacts, "");
        for (int i = 0; i < contacts.getChildCount(); i++) {
            android.widget.TextView name = (android.widget.TextView) contacts.getChildAt(i).findViewById(R.id.tv_choose_friend);
            if (name != null && name.getText().toString().startsWith(firstName)) {
                return contacts.getChildAt(i);
            }
        }
        return null;
    }

    /** The participants bar of the chat screen, expanded by a tap. */
    private RecyclerView expandParticipants(ChatActivity screen) throws Exception {
        // Waits until the bar is visible and has at least one bound row, because its first child
        // is what gets tapped to expand it; the same RecyclerView is returned so callers can look
        // up rows in it.
        RecyclerView bar = (RecyclerView) screen.findViewById(R.id.rv_chat_participants);
        waitUntil("the participants bar shows", () -> bar.getVisibility() == View.VISIBLE && bar.getChildCount() > 0);
        bar.getChildAt(0).performClick();
        idle();
        return bar;
    }

    @Test
    public void groupIsCreatedFromTheFriendsTab() throws Exception {
        signInWithFacebook();
        startAndBindChatService();
        // Opens the main screen on the FRIENDS tab with its CHATS_LIST sub-tab, where the
        // create-group entry is.
        MainActivity main = openMain("FRIENDS", "CHATS_LIST").get();

        main.findViewById(R.id.tv_create_group).performClick();
        idle();
        // next() asserts that the tap started the chooser, then builds it.
        ChooseGroupParticipantsActivity chooser = next(main, ChooseGroupParticipantsActivity.class);
        pick(chooser, "Alex");
        pick(chooser, "Jordan");
        // With people chosen, confirming makes the chooser start the group editor for a result, so
        // the editor is read from the for-result queue rather than through next().
        shadowOf(chooser).clickMenuItem(R.id.action_ok);
        ShadowActivity.IntentForResult started = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(EditGroupActivity.class.getName(), started.intent.getComponent().getClassName());
        EditGroupActivity edit = Robolectric.buildActivity(EditGroupActivity.class, started.intent).setup().get();
        idle();
        assertNotNull("the chosen people are listed", friendRow(edit, "Jordan"));

        ((EditText) edit.findViewById(R.id.et_edit_group_name)).setText("Hikers");
        shadowOf(edit).clickMenuItem(R.id.action_ok);

        // Both conditions are needed: the server must hold the titled group and the editor must
        // have finished, after which its result code is set.
        waitUntil("the group is created", () -> serverGroupTitled("Hikers") != null && edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        String group = serverGroupTitled("Hikers");
        // Each chosen friend's chat list on the server now includes the group.
        assertTrue(LocalServer.chatIds("2001").contains(group) && LocalServer.chatIds("2002").contains(group));
        // serverMembers leaves out the user, so a size of 2 means exactly the two friends that
        // were picked.
        assertEquals(2, serverMembers(group).size());
    }

    @Test
    public void groupWithoutNameIsNotCreated() throws Exception {
        signInWithFacebook();
        startAndBindChatService();
        int chats = LocalServer.chatIds(me).size();
        MainActivity main = openMain("FRIENDS", "CHATS_LIST").get();
        main.findViewById(R.id.tv_create_group).performClick();
        idle();
        ChooseGroupParticipantsActivity chooser = next(main, ChooseGroupParticipantsActivity.class);

        // Nobody chosen: the chooser stays.
        shadowOf(chooser).clickMenuItem(R.id.action_ok);
        // Confirming with nobody chosen shows the save-error toast and must not start the editor;
        // a null start or any other started activity passes.
        assertEquals(chooser.getString(R.string.add_participants_save_error), ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult started = shadowOf(chooser).getNextStartedActivityForResult();
        assertTrue(started == null || !EditGroupActivity.class.getName().equals(started.intent.getComponent().getClassName()));

        pick(chooser, "Alex");
        shadowOf(chooser).clickMenuItem(R.id.action_ok);
        // With one friend picked the editor opens, and its OK is then tapped with the name field
        // left empty.
        EditGroupActivity edit = Robolectric.buildActivity(EditGroupActivity.class,
                shadowOf(chooser).getNextStartedActivityForResult().intent).setup().get();
        idle();
        shadowOf(edit).clickMenuItem(R.id.action_ok);
        // Real time passes before the looper is idled so that work posted off the main thread can
        // complete before the checks below.
        Thread.sleep(300);
        idle();

        assertEquals(edit.getString(R.string.edit_group_name_empty_error_message), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        // The user's chat count on the server is the same as before the flow began.
        assertEquals(chats, LocalServer.chatIds(me).size());
    }

    @Test
    public void groupNameIsEditedFromTheChat() throws Exception {
        // The group is made before the service starts, so it is already on the server when the
        // chat screen loads; this test does not call signInWithFacebook.
        String group = groupOwnedByMe("Old name", "2002", "2003");
        startAndBindChatService();
        ChatActivity screen = openChat(group).get();

        // Tapping the chat screen's toolbar starts the group editor for a result.
        screen.findViewById(R.id.toolbar).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        EditGroupActivity edit = Robolectric.buildActivity(EditGroupActivity.class, started.intent).setup().get();
        idle();
        EditText name = (EditText) edit.findViewById(R.id.et_edit_group_name);
        // The editor comes pre-filled with the current title.
        assertEquals("Old name", name.getText().toString());
        name.setText("New name");
        // Back, not the OK menu, is used here: the test expects the rename to reach the server
        // after onBackPressed.
        edit.onBackPressed();

        waitUntil("the server has the new name", () -> "New name".equals(LocalServer.chat(group, me).get("title").getAsString()));
        // contentEquals is used because the action bar title is a CharSequence that need not be a
        // String.
        waitUntil("the chat screen shows it", () -> "New name".contentEquals(screen.getSupportActionBar().getTitle()));
    }

    @Test
    public void participantIsAddedFromGroupInfo() throws Exception {
        signInWithFacebook();
        // Signed in first so the friends list is synced and the chooser can list the friend who is
        // added.
        String group = groupOwnedByMe("Trip", "2001");
        startAndBindChatService();
        ChatActivity screen = openChat(group).get();
        screen.findViewById(R.id.toolbar).performClick();
        EditGroupActivity edit = Robolectric.buildActivity(EditGroupActivity.class,
                shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        idle();

        // The add-participants link starts the chooser for a result; the request is kept so the
        // chooser's answer can be handed back later.
        edit.findViewById(R.id.tv_edit_group_add_participants).performClick();
        ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
        ChooseGroupParticipantsActivity chooser = Robolectric.buildActivity(ChooseGroupParticipantsActivity.class, started.intent).setup().get();
        idle();
        pick(chooser, "Chris");
        shadowOf(chooser).clickMenuItem(R.id.action_ok);

        // Waits for the server to list the new member and for the chooser to finish with its
        // result.
        waitUntil("Chris is in the group", () -> serverMembers(group).contains("2003") && chooser.isFinishing());
        // Activities built separately are not linked, so the chooser's result code and intent are
        // passed to the editor by hand, and the editor then shows the added row.
        shadowOf(edit).receiveResult(started.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        idle();
        assertNotNull("the group info lists Chris", friendRow(edit, "Chris"));
    }

    @Test
    public void searchFindsFriendsNotYetInTheGroup() throws Exception {
        signInWithFacebook();
        String group = groupOwnedByMe("Trip", "2001");
        startAndBindChatService();
        // The chooser is opened directly, with the group's id in the chat_id extra.
        android.content.Intent intent = new android.content.Intent(app, ChooseGroupParticipantsActivity.class)
                .putExtra("chat_id", group);
        ChooseGroupParticipantsActivity chooser = Robolectric.buildActivity(ChooseGroupParticipantsActivity.class, intent).setup().get();
        RecyclerView contacts = (RecyclerView) chooser.findViewById(R.id.rv_container);
        // Waits for the full list first, so the search filters a list that has loaded.
        waitUntil("the friends are listed", () -> friendRow(contacts, "Chris") != null);

        // setQuery with submit false only changes the text, so the list must filter on the text
        // change alone.
        openSearch(chooser).setQuery("chr", false);

        // The lowercase query must still keep Chris while Alex's row goes.
        waitUntil("only Chris is listed", () -> friendRow(contacts, "Alex") == null && friendRow(contacts, "Chris") != null);
    }

    @Test
    public void ownerRemovesAParticipant() throws Exception {
        // The user creates this group, so the user is its owner for the removal below.
        String group = groupOwnedByMe("Trip", "2002", "2003");
        startAndBindChatService();
        ChatActivity screen = openChat(group).get();

        RecyclerView bar = expandParticipants(screen);
        View jordan = row(bar, "Jordan");
        assertNotNull("Jordan is listed", jordan);
        // Removal asks for confirmation, and the dialog's delete button is tapped by its text.
        jordan.findViewById(R.id.vg_remove_participant).performClick();
        tapText(dialog().getWindow().getDecorView(), screen.getString(R.string.button_delete));

        // Both the server record and the bar must drop the removed member; each is polled because
        // the change arrives asynchronously.
        waitUntil("Jordan left the group", () -> !serverMembers(group).contains("2002"));
        waitUntil("the bar no longer lists Jordan", () -> row(bar, "Jordan") == null);
    }

    @Test
    public void participantLeavesTheGroupFromTheChat() throws Exception {
        String group = groupOwnedByMe("Trip", "2002", "2003");
        startAndBindChatService();
        ChatActivity screen = openChat(group).get();

        RecyclerView bar = expandParticipants(screen);
        // The user's own row is labelled with the me string, not with a name.
        View mine = row(bar, screen.getString(R.string.me));
        assertNotNull("the user's own row is listed", mine);
        mine.findViewById(R.id.tv_leave_chat).performClick();
        tapText(dialog().getWindow().getDecorView(), screen.getString(R.string.button_delete));

        // Leaving closes the chat screen, and the group is gone from the user's chat ids on the
        // server.
        waitUntil("the chat screen closes", screen::isFinishing);
        assertFalse(LocalServer.chatIds(me).contains(group));
    }
}
