/*
 * Drives the chat service end to end against a local chat server, using the shared base class.
 * Each test starts the service and waits for the seeded chat. It then acts either through the
 * app's stanza sender or through the other user's client. Checks compare three views of the same
 * data: what the other client receives, what the server stored, and what the app stored locally
 * through stored(...) and Chat.selectOneById. Local storage changes arrive asynchronously, so
 * those checks poll with waitUntil, while frames at the other client use a blocking await with a
 * 5000 ms limit.
 */
package com.velrevio.velrevio.chatengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;
import com.velrevio.velrevio.chatengine.models.Chat;
import com.velrevio.velrevio.chatengine.models.ChatEvent;
import com.velrevio.velrevio.chatengine.models.ChatParticipant;
import com.velrevio.velrevio.chatengine.events.ChatSnapshot;
import com.velrevio.velrevio.connectivitymanager.ConnectivityReceiver;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.storage.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import localserver.ChatClient;

/** The chat engine's jobs against the local chat server: one test per job. */
@RunWith(RobolectricTestRunner.class)
public class ChatServiceTest extends ChatEngineTestBase {

    @Test
    public void signedInAppConnectsAuthenticatesAndReceivesItsChatList() throws Exception {
        startChatService();
        // Blocks until the service has produced the chat with the seeded id; every later step
        // needs this Chat instance, so the wait must follow startChatService.
        Chat chat = awaitChat(chatId);

        // Authentication is read from the session id the engine keeps in preferences.
        assertNotNull(AppPreferences.getChatSessionId());
        assertTrue(chat.isFriend());
        assertNotNull("the chat list is stored", Chat.selectOneById(chatId));
        // The |= loop scans all participants, so the list's order does not matter; the test passes
        // if any participant carries the friend's profile id.
        boolean friendListed = false;
        for (ChatParticipant p : chat.getParticipants()) {
            friendListed |= friend.equals(p.getProfileId());
        }
        assertTrue(friendListed);
    }

    @Test
    public void sentTextIsStoredByTheServerAndForwardedToTheOtherUser() throws Exception {
        startChatService();
        final Chat chat = awaitChat(chatId);

        service.getStanzaSender().sendMessage(chat, "hello there", false);

        // Waits up to 5000 ms for a frame in this chat with exactly this text; null means it never
        // came, which the next assert reports.
        JsonObject got = other.awaitText(chatId, "hello there", 5000);
        assertNotNull("the other user got the text", got);
        // The forwarded frame names its sender in the user field, which must be the signed-in
        // user.
        assertEquals(me, got.get("user").getAsString());
        // Exactly one copy on the server; a duplicate store would make this 2.
        assertEquals(1, countOnServer("hello there"));
        // The local event counts as acknowledged only when it has both the eid the other user saw
        // and SENT status, so the condition checks both together.
        final String eid = got.get("eid").getAsString();
        waitUntil("the server's ack is stored", new Condition() {
            @Override
            public boolean holds() {
                ChatEvent e = stored(chat, "hello there");
                return e != null && eid.equals(e.getEventId()) && e.getStatus() == ChatEvent.ChatEventStatus.SENT;
            }
        });
    }

    @Test
    public void replyIsReceivedAndReadReceiptsGoBothWays() throws Exception {
        startChatService();
        final Chat chat = awaitChat(chatId);
        service.getStanzaSender().sendMessage(chat, "are you free?", false);
        // Keeps the server's event id of the app's own text, because the other side's read
        // confirmation has to name it later.
        final String mine = other.awaitText(chatId, "are you free?", 5000).get("eid").getAsString();

        // sendText returns the new event's id, which the app's read confirmation must carry in
        // rd_eid.
        final String reply = other.sendText(chatId, "sure");
        waitUntil("the reply is stored as the friend's", new Condition() {
            @Override
            public boolean holds() {
                ChatEvent e = stored(chat, "sure");
                // The text alone is not enough: an event stored as the app user's own, or under
                // another participant, fails here.
                return e != null && !e.isMine() && friend.equals(e.getParticipant().getProfileId());
            }
        });
        // Matching on rd_eid equal to the reply's id separates the app's confirmation from any
        // other frame the other client receives.
        assertNotNull("the app confirmed reading the reply", other.await(new ChatClient.Match() {
            @Override
            public boolean test(JsonObject f) {
                return f.has("rd_eid") && reply.equals(f.get("rd_eid").getAsString());
            }
        }, 5000));

        // The other user confirms reading the app's text, and the app is expected to record that
        // as DELIVERED.
        other.readConfirm(chatId, mine);
        waitUntil("the app's text is marked delivered", new Condition() {
            @Override
            public boolean holds() {
                ChatEvent e = stored(chat, "are you free?");
                return e.getStatus() == ChatEvent.ChatEventStatus.DELIVERED;
            }
        });
    }

    @Test
    public void textsArrivingInAnOpenChatAreStoredSeenAndOnlyThere() throws Exception {
        startChatService();
        final Chat chat = awaitChat(chatId);

        // What the chat screen posts when it resumes and when it pauses.
        BusProvider.getBus().post(ChatSnapshot.ofResumed(chat));
        // The resumed snapshot must select this chat before any text arrives; otherwise the next
        // text would not be marked seen.
        assertTrue(service.getChatRegistry().isSelectedChat(chatId));
        other.sendText(chatId, "seen at once");
        waitUntil("the text is stored", new Condition() {
            @Override
            public boolean holds() {
                return stored(chat, "seen at once") != null;
            }
        });
        // The text arrived while its chat was selected, so it is stored already seen.
        assertTrue(stored(chat, "seen at once").isSeen());

        // After the paused snapshot this chat is no longer selected, so the second text stays
        // unseen.
        BusProvider.getBus().post(ChatSnapshot.ofPaused(chat));
        other.sendText(chatId, "seen later");
        waitUntil("the second text is stored", new Condition() {
            @Override
            public boolean holds() {
                return stored(chat, "seen later") != null;
            }
        });
        assertFalse(stored(chat, "seen later").isSeen());
    }

    @Test
    public void engineReconnectsAfterTheServerDropsTheConnection() throws Exception {
        startChatService();
        Chat chat = awaitChat(chatId);

        // Cuts the app's connection; letRetryRun then lets the engine's pending retry run.
        dropAppConnection();
        letRetryRun();
        waitUntil("the session is ready again", new Condition() {
            @Override
            public boolean holds() {
                return service.isSessionReady();
            }
        });

        // Sending on the same Chat after the reconnect shows the new session carries messages, not
        // only that it reports ready.
        service.getStanzaSender().sendMessage(chat, "back again", false);
        assertNotNull(other.awaitText(chatId, "back again", 5000));
    }

    @Test
    public void engineClosesWhenTheNetworkGoesAndReconnectsWhenItComesBack() throws Exception {
        startChatService();
        // The connectivity manager comes from the Robolectric application, so its shadow decides
        // which network the receiver sees as active.
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // With no active network, the receiver is fed the standard connectivity broadcast
        // directly, as the system would send it.
        shadowOf(cm).setActiveNetworkInfo(null);
        new ConnectivityReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the main looper's pending work, so the engine has reacted to the broadcast before
        // the asserts.
        ShadowLooper.idleMainLooper();
        assertFalse(service.isSessionReady());
        assertNull("a lost network leaves no socket", service.getConnection());

        // A connected Wi-Fi network restores connectivity; the reconnect is asynchronous, so
        // readiness is polled rather than asserted once.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        new ConnectivityReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil("the session is ready again", new Condition() {
            @Override
            public boolean holds() {
                return service.isSessionReady();
            }
        });
    }
}
