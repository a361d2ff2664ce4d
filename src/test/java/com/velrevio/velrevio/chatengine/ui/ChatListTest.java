/*
 * Exercises the FRIENDS and DATES chat lists inside MainActivity. Each test starts and binds the
 * chat service, opens the main screen on a tab, then polls until the expected row appears before
 * acting on it. Date chats are created from the other side with dateChatWith, which sends a
 * newchat request naming the signed-in user, so they reach the app the way a match does. Rows are
 * found by their visible title with row, find and tapText. A null row means the title is absent,
 * which is how removal and filtering are checked.
 */
package com.velrevio.velrevio.chatengine.ui;

import static com.velrevio.velrevio.testsupport.AppTestSupport.row;
import static com.velrevio.velrevio.testsupport.AppTestSupport.tapText;
import static com.velrevio.velrevio.testsupport.AppTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.activities.MainActivity;
import com.velrevio.velrevio.chatengine.activities.ChatActivity;
import com.velrevio.velrevio.chatengine.adapter.ChatSortOrder;
import com.velrevio.velrevio.ui.UiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import localserver.ChatClient;
import localserver.LocalServer;

/** The chat lists of the FRIENDS and CHATS tabs: open, search, leave, the empty state's button. */
@RunWith(RobolectricTestRunner.class)
public class ChatListTest extends ChatUiTestBase {

    /** A date chat the other user opens with the signed-in user, as a match does. */
    private String dateChatWith(ChatClient owner) throws Exception {
        // The request has type newchat, ctype 0 and a users array holding only the signed-in user.
        JsonObject newChat = new JsonObject();
        newChat.addProperty("type", "newchat");
        newChat.addProperty("ctype", 0);
        JsonArray users = new JsonArray();
        users.add(me);
        newChat.add("users", users);
        // The server's answer gives the new chat's id in its chat field; every call in this file
        // ignores it.
        return owner.request(newChat).get("chat").getAsString();
    }

    @Test
    public void tappingAFriendChatOpensIt() throws Exception {
        startAndBindChatService();
        MainActivity main = openMain("FRIENDS", "CHATS_LIST").get();

        // Rows arrive asynchronously from the engine, so the list is polled for the friend's title
        // before any click.
        waitUntil("the friend chat is listed", () -> row(chatsList(main, ChatSortOrder.FRIENDS), "Jordan") != null);
        row(chatsList(main, ChatSortOrder.FRIENDS), "Jordan").performClick();

        // A chat row starts ChatActivity for a result, so the for-result record is read; its
        // request code is pinned to 234.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ChatActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(chatId, started.intent.getStringExtra("chat_id"));
        assertEquals(234, started.requestCode);
    }

    @Test
    public void dateChatsAreSearchedByTitle() throws Exception {
        // Both date chats exist on the server before the service starts; the chat made from
        // device("2003") is expected to be listed as Chris.
        dateChatWith(other);
        dateChatWith(device("2003"));
        startAndBindChatService();
        MainActivity main = openMain("CHATS", null).get();
        waitUntil("both date chats are listed", () -> row(chatsList(main, ChatSortOrder.DATES), "Jordan") != null
                && row(chatsList(main, ChatSortOrder.DATES), "Chris") != null);

        SearchView search = openSearch(main);
        // The lower-case part "chr" keeps Chris and drops Jordan.
        search.setQuery("chr", false);
        waitUntil("only Chris is left", () -> row(chatsList(main, ChatSortOrder.DATES), "Jordan") == null);
        assertNotNull(row(chatsList(main, ChatSortOrder.DATES), "Chris"));

        // Clearing the query brings back the full list.
        search.setQuery("", false);
        waitUntil("both are back", () -> row(chatsList(main, ChatSortOrder.DATES), "Jordan") != null);
    }

    @Test
    public void longPressLeavesAndDeletesTheChat() throws Exception {
        startAndBindChatService();
        MainActivity main = openMain("FRIENDS", "CHATS_LIST").get();
        waitUntil("the friend chat is listed", () -> row(chatsList(main, ChatSortOrder.FRIENDS), "Jordan") != null);

        // The long press opens the options dialog: the first tap picks leave-and-delete, the
        // second confirms with the delete button.
        row(chatsList(main, ChatSortOrder.FRIENDS), "Jordan").performLongClick();
        tapText(dialog().getWindow().getDecorView(), main.getString(R.string.chat_options_leave_and_delete));
        tapText(dialog().getWindow().getDecorView(), main.getString(R.string.button_delete));

        waitUntil("the chat is gone from the list", () -> row(chatsList(main, ChatSortOrder.FRIENDS), "Jordan") == null);
        // Leaving reaches the server as well: the chat is no longer among the user's chats there.
        assertFalse(LocalServer.chatIds(me).contains(chatId));
    }

    @Test
    public void longPressShowsTheMenuWithoutOpeningTheChat() throws Exception {
        startAndBindChatService();
        MainActivity main = openMain("FRIENDS", "CHATS_LIST").get();
        waitUntil("the friend chat is listed", () -> row(chatsList(main, ChatSortOrder.FRIENDS), "Jordan") != null);

        // A finger held on the row past the long-press timeout, then lifted.
        View chatRow = row(chatsList(main, ChatSortOrder.FRIENDS), "Jordan");
        long t = SystemClock.uptimeMillis();
        chatRow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Advancing the looper past the long-press timeout fires the long press while the finger
        // is still down; the extra 100 ms keeps it clear of the boundary.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        // The up event keeps the original down time, so the view treats it as one gesture.
        chatRow.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));

        // Both must hold: the menu shows, and lifting the finger did not also count as a tap that
        // opens the chat.
        assertTrue("the chat's action menu is not shown", dialog().isShowing());
        assertNull("the long press also opened the chat", shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void emptyDatesListButtonLeadsToDiscovery() throws Exception {
        startAndBindChatService();
        MainActivity main = openMain("CHATS", null).get();
        // The empty state's button is found by its label, taken from the string resource.
        String button = main.getString(R.string.placeholder_chats_dates_button);
        waitUntil("the empty state shows", () -> find(chatsList(main, ChatSortOrder.DATES), button) != null);

        tapText(chatsList(main, ChatSortOrder.DATES), button);

        // Success is read from the app's current-tab name, not from the views.
        waitUntil("discovery is shown", () -> "DISCOVERY".equals(UiUtils.getCurrentTab()));
    }

    @Test
    public void firstDateChatReplacesTheEmptyState() throws Exception {
        startAndBindChatService();
        MainActivity main = openMain("CHATS", null).get();
        String button = main.getString(R.string.placeholder_chats_dates_button);
        waitUntil("the empty state shows", () -> find(chatsList(main, ChatSortOrder.DATES), button) != null);

        // Created while the list is already on screen, so the row has to arrive as a live update.
        dateChatWith(other);

        waitUntil("the date chat is listed", () -> row(chatsList(main, ChatSortOrder.DATES), "Jordan") != null);
        // Once a row exists, the empty state's button is gone.
        assertNull(find(chatsList(main, ChatSortOrder.DATES), button));
    }
}
