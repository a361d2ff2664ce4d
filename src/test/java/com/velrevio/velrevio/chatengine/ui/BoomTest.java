package com.velrevio.velrevio.chatengine.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.activities.BoomActivity;
import com.velrevio.velrevio.activities.MainActivity;
import com.velrevio.velrevio.chatengine.activities.ChatActivity;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.swipecards.cardstackviews.CardStackFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localserver.LocalServer;

/** A like that matches shows the boom screen, which leads into the new date chat. */
@RunWith(RobolectricTestRunner.class)
public class BoomTest extends ChatUiTestBase {

    private static CardStackFragment card(FragmentManager fm, String profileId) {
        for (Fragment f : fm.getFragments()) {
            if (f == null || !f.isAdded()) {
                continue;
            }
            if (f instanceof CardStackFragment && ((CardStackFragment) f).getProfile() != null
                    && profileId.equals(((CardStackFragment) f).getProfile().getProfileId())) {
                return (CardStackFragment) f;
            }
            CardStackFragment found = card(f.getChildFragmentManager(), profileId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void likeThatMatchesShowsBoomAndGoToChatOpensTheDateChat() throws Exception {
        signInWithFacebook();
        startAndBindChatService();
        MainActivity main = openMain("DISCOVERY", null).get();
        waitUntil("a card is shown", () -> SessionManager.getInstance().getNextProfile() != null
                && card(main.getSupportFragmentManager(), SessionManager.getInstance().getNextProfile().getProfileId()) != null);
        String top = SessionManager.getInstance().getNextProfile().getProfileId();
        // The person on the top card liked the user before.
        LocalServer.addRate(top, me, "flirt", null);

        card(main.getSupportFragmentManager(), top).getView().findViewById(R.id.bt_liker).performClick();

        waitUntil("the boom screen opens", () -> {
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && BoomActivity.class.getName().equals(next.getComponent().getClassName());
        });
        BoomActivity boom = next(main, BoomActivity.class);
        String dateChat = boom.getIntent().getStringExtra("chat_id");
        assertTrue(LocalServer.chatIds(me).contains(dateChat));
        String name = LocalServer.user(top).get("first_name").getAsString();
        assertTrue(((TextView) boom.findViewById(R.id.tv_boom)).getText().toString().contains(name));

        boom.findViewById(R.id.bt_boom_go_to_chat).performClick();

        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(dateChat, chat.getStringExtra("chat_id"));

        awaitChat(dateChat);
        ChatActivity screen = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        idle();
        // The new date chat greets with the boom header naming the other person.
        waitUntil("the boom header shows", () -> {
            android.support.v7.widget.RecyclerView events = (android.support.v7.widget.RecyclerView) screen.findViewById(R.id.rv_chat_events);
            row(events, "");
            return events.getChildCount() > 0 && events.getChildAt(0).findViewById(R.id.tv_new_boom) != null
                    && ((TextView) events.getChildAt(0).findViewById(R.id.tv_new_boom)).getText().toString().contains(name);
        });
    }

    @Test
    public void boomWithoutAChatClosesAtOnce() throws Exception {
        signInWithFacebook();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BoomActivity.class)
                .putExtra("profile_interface", SessionManager.getInstance().getUser());
        BoomActivity boom = Robolectric.buildActivity(BoomActivity.class, intent).setup().get();
        assertTrue(boom.isFinishing());
    }
}
