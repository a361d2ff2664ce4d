/*
 * Covers the match screen shown after a like. The first test runs the whole path: a signed-in
 * discovery screen, the liker button, BoomActivity, then the new date chat. The server is seeded
 * beforehand with a rate from the other person, so the like completes a match. The second test
 * opens BoomActivity without a chat id and expects it to finish at once. DiscoverySupport sets up
 * discovery state, and the @After method tears it down after each test.
 */
package com.velrevio.velrevio.chatengine.ui;

import static com.velrevio.velrevio.testsupport.AppTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.testsupport.StackRecordingInstrumentation;
import com.velrevio.velrevio.activities.BoomActivity;
import com.velrevio.velrevio.activities.MainActivity;
import com.velrevio.velrevio.chatengine.activities.ChatActivity;
import com.velrevio.velrevio.models.User;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.swipecards.DiscoverySupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import localserver.LocalServer;

/** A like that matches shows the boom screen, which leads into the new date chat. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = StackRecordingInstrumentation.class)
public class BoomTest extends ChatUiTestBase {

    /**
     * Runs after each test, including the one that never opens discovery, so discovery state does
     * not carry into the next test.
     */
    @After
    public void closeDiscovery() {
        DiscoverySupport.tearDown();
    }

    @Test
    public void likeThatMatchesShowsBoomAndGoToChatOpensTheDateChat() throws Exception {
        // Signed out, then in with the Facebook account, as a new install does.
        SessionManager.getInstance().setUser(new User());
        // Replaces me with the account DiscoverySupport signs in, so later server lookups use that
        // id.
        me = DiscoverySupport.signIn();
        startAndBindChatService();
        MainActivity main = DiscoverySupport.openDiscovery().get();
        // Read before the click, so it names the person on the card about to be liked.
        String top = SessionManager.getInstance().getNextProfile().getProfileId();
        // The person on the top card liked the user before.
        LocalServer.addRate(top, me, "flirt", null);

        // The rate added above means this like completes a mutual match.
        DiscoverySupport.topCard(main).getView().findViewById(R.id.bt_liker).performClick();

        // awaitStarted returns the intent MainActivity fired; building BoomActivity from it gives
        // the screen the same extras.
        BoomActivity boom = Robolectric.buildActivity(BoomActivity.class,
                DiscoverySupport.awaitStarted(main, BoomActivity.class)).setup().get();
        idle();
        // The boom screen's chat_id must name a chat the server already lists for the user.
        String dateChat = boom.getIntent().getStringExtra("chat_id");
        assertTrue(LocalServer.chatIds(me).contains(dateChat));
        String name = LocalServer.user(top).get("first_name").getAsString();
        // The boom text must include the matched person's first name as the server stores it.
        assertTrue(((TextView) boom.findViewById(R.id.tv_boom)).getText().toString().contains(name));

        boom.findViewById(R.id.bt_boom_go_to_chat).performClick();

        // The chat on top of the main screen (the last started comes first).
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The main screen is started as well, beneath the chat.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The chat opened is the same date chat the boom screen named.
        assertEquals(dateChat, chat.getStringExtra("chat_id"));

        // Waits until the engine has the chat before building the screen, so the screen has a chat
        // to show.
        awaitChat(dateChat);
        ChatActivity screen = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        idle();
        // The new date chat greets with the boom header naming the other person.
        RecyclerView events = (RecyclerView) screen.findViewById(R.id.rv_chat_events);
        waitUntil("the boom header shows", () -> {
            // row with an empty text is called here only to lay out the list; its result is
            // ignored.
            row(events, "");
            return events.getChildCount() > 0 && events.getChildAt(0).findViewById(R.id.tv_new_boom) != null
                    && ((TextView) events.getChildAt(0).findViewById(R.id.tv_new_boom)).getText().toString().contains(name);
        });
    }

    @Test
    public void boomWithoutAChatClosesAtOnce() throws Exception {
        // The only extra is a profile and no chat_id is given, so the screen is expected to finish
        // right after setup.
        Intent intent = new Intent(app, BoomActivity.class)
                .putExtra("profile_interface", SessionManager.getInstance().getUser());
        BoomActivity boom = Robolectric.buildActivity(BoomActivity.class, intent).setup().get();
        assertTrue(boom.isFinishing());
    }
}
