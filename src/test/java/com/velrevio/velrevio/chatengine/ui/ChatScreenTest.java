/*
 * Tests the chat screen against the local server. Each test starts and binds the service and opens
 * ChatActivity on a chat. It then either drives the screen's own views or has the other user's
 * client send frames. The helpers send, events and statusOf all read the screen field, so each
 * test assigns it before calling them. Message state is read from the view tree: statusOf maps a
 * bubble to its status drawable id, and waitUntil polls until the expected icon appears, because
 * server round trips finish asynchronously.
 */
package com.velrevio.velrevio.chatengine.ui;

import static com.velrevio.velrevio.testsupport.AppTestSupport.row;
import static com.velrevio.velrevio.testsupport.AppTestSupport.tapText;
import static com.velrevio.velrevio.testsupport.AppTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.activities.SeeProfileActivity;
import com.velrevio.velrevio.chatengine.activities.ChatActivity;
import com.velrevio.velrevio.chatengine.activities.GifImageEventViewerActivity;
import com.velrevio.velrevio.chatengine.activities.ImageEventViewerActivity;
import com.velrevio.velrevio.engines.ProfileInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import localserver.LocalServer;

/** The chat screen: a person writes, sends and reads messages in a friend chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest extends ChatUiTestBase {

    private ChatActivity screen;

    private void send(String text) {
        ((EditText) screen.findViewById(R.id.et_chat_message)).setText(text);
        screen.findViewById(R.id.bt_chat_send).performClick();
        // Runs pending main-thread work, so the click's effects are visible before the caller
        // checks.
        idle();
    }

    private RecyclerView events() {
        return (RecyclerView) screen.findViewById(R.id.rv_chat_events);
    }

    private int statusOf(String text) {
        View row = row(events(), text);
        // Returns 0 when no row shows the text; an Android resource id is never 0, so waitUntil
        // keeps polling instead of failing on a missing row.
        return row == null ? 0 : imageRes(row.findViewById(R.id.iv_chat_event_status));
    }

    @Test
    public void sentTextShowsSentThenReadWhenTheFriendReadsIt() throws Exception {
        startAndBindChatService();
        screen = openChat(chatId).get();

        send("hello from the screen");

        final JsonObject got = other.awaitText(chatId, "hello from the screen", 5000);
        assertNotNull("the friend got the text", got);
        // The input box is empty after a send.
        assertEquals("", ((EditText) screen.findViewById(R.id.et_chat_message)).getText().toString());
        waitUntil("the bubble shows sent", () -> statusOf("hello from the screen") == R.drawable.ic_bubble_sent);

        // Once the friend confirms reading, the icon changes from sent to received.
        other.readConfirm(chatId, got.get("eid").getAsString());
        waitUntil("the bubble shows read", () -> statusOf("hello from the screen") == R.drawable.ic_bubble_received);
    }

    @Test
    public void messageOfTheFriendAppearsOnTheLeft() throws Exception {
        startAndBindChatService();
        screen = openChat(chatId).get();

        other.sendText(chatId, "hi, how are you?");

        waitUntil("the message shows", () -> row(events(), "hi, how are you?") != null);
        View row = row(events(), "hi, how are you?");
        // A message of someone else has no status icon.
        assertNull(row.findViewById(R.id.iv_chat_event_status));
    }

    @Test
    public void textTypedWhileOfflineWaitsPendingAndGoesOutOnReconnect() throws Exception {
        startAndBindChatService();
        screen = openChat(chatId).get();
        // The connection is dropped before the send, so the text cannot go out yet.
        dropAppConnection();

        send("sent in a tunnel");

        // A pending icon together with no server copy shows the text is held locally.
        waitUntil("the bubble shows pending", () -> statusOf("sent in a tunnel") == R.drawable.ic_bubble_pending);
        assertEquals(0, countOnServer("sent in a tunnel"));

        // After the retry runs the held text goes out; the 10000 ms wait covers the reconnect and
        // the send.
        letRetryRun();
        assertNotNull("the friend got it after the reconnect", other.awaitText(chatId, "sent in a tunnel", 10000));
        waitUntil("the bubble shows sent", () -> statusOf("sent in a tunnel") == R.drawable.ic_bubble_sent);
        // Exactly one copy after the reconnect, so the held text was sent once.
        assertEquals(1, countOnServer("sent in a tunnel"));
    }

    @Test
    public void blankTextIsNotSent() throws Exception {
        startAndBindChatService();
        screen = openChat(chatId).get();
        int before = LocalServer.chatEvents(chatId).size();

        // A text of only spaces. A missing event cannot be waited for, so the sleep plus idle
        // gives any stray send time to reach the server before the count.
        send("   ");
        Thread.sleep(300);
        idle();

        assertEquals(before, LocalServer.chatEvents(chatId).size());
        // The screen's list also stays empty, so nothing was shown locally either.
        assertEquals(0, events().getAdapter().getItemCount());
    }

    @Test
    public void typingShowsOnBothSides() throws Exception {
        startAndBindChatService();
        screen = openChat(chatId).get();
        RecyclerView bar = (RecyclerView) screen.findViewById(R.id.rv_chat_participants);
        // The bar must be visible with exactly one entry, the friend, before its first child is
        // read.
        waitUntil("the friend is in the bar", () -> bar.getVisibility() == View.VISIBLE && bar.getChildCount() == 1);

        // The other user reports composing in this chat, so the friend's entry should show its
        // typing icon.
        other.status("composing", chatId);
        waitUntil("the friend shows typing", () -> bar.getChildAt(0)
                .findViewById(R.id.iv_collapsed_participant_composing).getVisibility() == View.VISIBLE);

        ((EditText) screen.findViewById(R.id.et_chat_message)).setText("wri");
        // Typing part of a word should send a composing status naming the signed-in user; str
        // returns null for missing keys, so the equals calls never throw on other frames.
        assertNotNull("the friend is told the user types", other.await(f -> "status".equals(str(f, "type"))
                && "composing".equals(str(f, "status")) && me.equals(str(f, "user")), 5000));
    }

    @Test
    public void sharedProfileBubbleOpensThatProfile() throws Exception {
        startAndBindChatService();
        screen = openChat(chatId).get();
        JsonObject share = new JsonObject();
        // The frame has etype 8, a profile id and a display name; the bubble is then found by that
        // name.
        share.addProperty("chat", chatId);
        share.addProperty("etype", 8);
        share.addProperty("profile", "2003");
        share.addProperty("name", "Chris");
        otherSends(share);

        waitUntil("the shared profile shows", () -> row(events(), "Chris") != null);
        tapText(row(events(), "Chris"), "Chris");

        // Tapping the name starts SeeProfileActivity with that profile parcelled in and
        // FRIEND_CHAT as the referrer.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(SeeProfileActivity.class.getName(), started.getComponent().getClassName());
        ProfileInterface profile = started.getParcelableExtra("profile_interface");
        assertEquals("2003", profile.getProfileId());
        assertEquals("FRIEND_CHAT", started.getStringExtra("referrer_information"));
    }

    @Test
    public void gifOpensFullScreenAndTapCloses() throws Exception {
        startAndBindChatService();
        screen = openChat(chatId).get();
        JsonObject gif = new JsonObject();
        gif.addProperty("chat", chatId);
        gif.addProperty("etype", 13);
        gif.addProperty("gif_id", "g1");
        gif.addProperty("width", 200);
        gif.addProperty("height", 150);
        otherSends(gif);

        // The newest row is the last child, so the GIF view is looked up there.
        waitUntil("the GIF shows", () -> events().getChildCount() > 0
                && events().getChildAt(events().getChildCount() - 1).findViewById(R.id.iv_chat_gif) != null);
        events().getChildAt(events().getChildCount() - 1).findViewById(R.id.iv_chat_gif).performClick();

        GifImageEventViewerActivity viewer = next(screen, GifImageEventViewerActivity.class);
        // The viewer's url ends with the gif id and the width sent, here /g1/200.gif.
        assertTrue(viewer.getIntent().getStringExtra("url").endsWith("/g1/200.gif"));
        // One tap on the GIF closes the viewer.
        viewer.findViewById(R.id.iv_gif_gallery).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void imageOpensFullScreen() throws Exception {
        startAndBindChatService();
        screen = openChat(chatId).get();
        JsonObject image = new JsonObject();
        image.addProperty("chat", chatId);
        image.addProperty("etype", 2);
        image.addProperty("thumbnail", THUMBNAIL);
        image.addProperty("width", 4);
        image.addProperty("height", 3);
        image.addProperty("size", 100);
        otherSends(image);

        waitUntil("the image shows", () -> events().getChildCount() > 0
                && events().getChildAt(events().getChildCount() - 1).findViewById(R.id.iv_chat_image) != null);
        events().getChildAt(events().getChildCount() - 1).findViewById(R.id.iv_chat_image).performClick();

        ImageEventViewerActivity viewer = next(screen, ImageEventViewerActivity.class);
        // The thumbnail reaches the viewer unchanged, and a drawable must be shown from it.
        assertEquals(THUMBNAIL, viewer.getIntent().getStringExtra("thumbnail"));
        assertNotNull(((android.widget.ImageView) viewer.findViewById(R.id.tiv_gallery)).getDrawable());
        // Back finishes the viewer.
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void gifPickedFromTheStripIsSent() throws Exception {
        startAndBindChatService();
        screen = openChat(chatId).get();

        // The GIF button opens the strip; idle lets it attach before the text is typed.
        screen.findViewById(R.id.bt_chat_gif).performClick();
        idle();
        // While the strip is open, the text box searches GIFs.
        ((EditText) screen.findViewById(R.id.et_chat_message)).setText("happy");
        waitUntil("GIFs are offered", () -> {
            RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_gifs);
            // Lays the strip out, so its rows exist.
            row(list, "");
            return list != null && list.getChildCount() > 0
                    && list.getChildAt(0).findViewById(R.id.iv_giphy_list_item) != null;
        });
        ((RecyclerView) screen.findViewById(R.id.rv_gifs)).getChildAt(0).performClick();
        idle();

        // Matches the first event frame that carries a gif_id.
        JsonObject got = other.await(f -> "event".equals(str(f, "type")) && f.has("gif_id"), 5000);
        assertNotNull("the friend got the GIF", got);
        // The id starts with the query, which ties the picked GIF to the search for "happy".
        assertTrue(got.get("gif_id").getAsString().startsWith("happy"));
        // Picking a GIF removes the strip from the view tree, so the lookup returns null.
        assertNull("the strip is closed", screen.findViewById(R.id.rv_gifs));
    }

    @Test
    public void dateCanBeReportedFromTheChat() throws Exception {
        // The same newchat request as dateChatWith in ChatListTest: ctype 0, only the signed-in
        // user listed, and the id returned in the chat field.
        JsonObject newChat = new JsonObject();
        newChat.addProperty("type", "newchat");
        newChat.addProperty("ctype", 0);
        com.google.gson.JsonArray users = new com.google.gson.JsonArray();
        users.add(me);
        newChat.add("users", users);
        String dateChat = other.request(newChat).get("chat").getAsString();
        startAndBindChatService();
        screen = openChat(dateChat).get();

        // Report is chosen from the screen's menu, and picking the spam reason sends it.
        shadowOf(screen).clickMenuItem(R.id.action_report);
        tapText(dialog().getWindow().getDecorView(), screen.getString(R.string.report_user_reason_spam));

        // The recorded report must name friend as its profile, the other member of this chat.
        waitUntil("the report reached the server", () -> !LocalServer.recorded("report").isEmpty());
        assertEquals(friend, LocalServer.recorded("report").get(0).get("profile").getAsString());
    }

    @Test
    public void messagesThatCameWhileAwayFollowTheNewMessagesLine() throws Exception {
        startAndBindChatService();
        // Sent before the screen opens, so the first visit shows it and it counts as seen.
        other.sendText(chatId, "seen before");
        org.robolectric.android.controller.ActivityController<ChatActivity> first = openChat(chatId);
        screen = first.get();
        waitUntil("the first message shows", () -> row(events(), "seen before") != null);
        // Destroying the first screen leaves the chat closed, so the next text arrives unseen.
        first.pause().stop().destroy();

        other.sendText(chatId, "came while away");
        // Waits until the engine has stored the text before reopening, so it is already unread
        // when the screen builds its list.
        waitUntil("the engine stored it", () -> stored(awaitChat(chatId), "came while away") != null);
        screen = openChat(chatId).get();
        String line = screen.getString(R.string.chat_new_events);

        waitUntil("the new message shows", () -> row(events(), "came while away") != null);
        RecyclerView list = events();
        // Exactly three children: the old message, the new-messages line, then the new one.
        assertEquals("seen before, the line, then the new one", 3, list.getChildCount());
        assertNotNull(find(list.getChildAt(0), "seen before"));
        assertNotNull(find(list.getChildAt(1), line));
        assertNotNull(find(list.getChildAt(2), "came while away"));
        // The same day as the message above the line: the day is not told again.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.ll_chat_date_separator).getVisibility());
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.ll_chat_date_separator).getVisibility());

        // Once the user sends a reply, the new-messages line disappears.
        send("answer");
        waitUntil("the line is gone once the user answers", () -> row(events(), "answer") != null
                && find(events(), line) == null);
    }

    /** A 4x3 PNG as a data URI, the form of a chat image's thumbnail. */
    private static final String THUMBNAIL = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAQAAAADCAIAAAA7ljmRAAAAEElEQVR4nGOQ63gKRww4OQBf8BKF8WjACwAAAABJRU5ErkJggg==";

    /**
     * Returns null for a missing or JSON-null key, so the match lambdas can call
     * "constant".equals(...) on any frame.
     */
    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
