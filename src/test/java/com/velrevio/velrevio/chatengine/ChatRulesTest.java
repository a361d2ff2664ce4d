/*
 * Tests chat engine rules against the local chat server, with the signed-in app and a friend set
 * up by ChatEngineTestBase. Each test starts the chat service and waits for the shared chat. It
 * then checks that a replayed frame is stored once, that bad frames don't block later ones, and
 * that texts and videos sent while disconnected go out once the retry runs. It also checks that
 * texts received while away are confirmed as read. Disconnection tests call dropAppConnection and
 * then letRetryRun, which moves the engine's clock past its retry.
 */
package com.velrevio.velrevio.chatengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.velrevio.velrevio.chatengine.models.Chat;
import com.velrevio.velrevio.chatengine.models.ChatEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import localserver.ChatClient;
import localserver.LocalServer;

/** The rules the chat engine rests on: dedupe by eid, read confirmations, pending resend. */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest extends ChatEngineTestBase {

    @Test
    public void replayedEventIsStoredOnce() throws Exception {
        startChatService();
        final Chat chat = awaitChat(chatId);
        other.sendText(chatId, "only once");
        waitForStored(chat, "only once");

        // The same frame again, through the socket's string callback target.
        for (JsonObject ev : LocalServer.chatEvents(chatId)) {
            if (ev.has("text") && "only once".equals(ev.get("text").getAsString())) {
                // Feeds the server's stored JSON of the same event back as a raw incoming frame,
                // so the engine sees the eid a second time.
                service.getStanzaSender().enqueueIncomingMessage(ev.toString());
            }
        }
        // Waiting for a later text gives the replayed frame time to be handled before counting.
        other.sendText(chatId, "next one");
        waitForStored(chat, "next one");

        assertEquals(1, countStored(chat, "only once"));
        // A chat is found by its whole id only.
        assertNull(service.getChatRegistry().getChatById(chatId + "7"));
    }

    @Test
    public void malformedFramesDoNotStallTheIncomingQueue() throws Exception {
        startChatService();
        Chat chat = awaitChat(chatId);

        // One frame is not JSON at all and one is JSON without a type; neither should stop the
        // text sent next from being stored.
        service.getStanzaSender().enqueueIncomingMessage("<html>bad gateway</html>");
        service.getStanzaSender().enqueueIncomingMessage("{\"no_type\":1}");
        other.sendText(chatId, "still flowing");

        waitForStored(chat, "still flowing");
    }

    @Test
    public void textSentWhileDisconnectedIsKeptPendingAndSentOnceAfterReconnect() throws Exception {
        startChatService();
        final Chat chat = awaitChat(chatId);
        dropAppConnection();

        // The socket is down, so the text can only be stored locally as pending.
        service.getStanzaSender().sendMessage(chat, "sent while away", false);
        waitUntil("the text is stored as pending", new Condition() {
            @Override
            public boolean holds() {
                ChatEvent e = stored(chat, "sent while away");
                return e != null && e.isPending();
            }
        });
        // Nothing reached the server while disconnected.
        assertEquals(0, countOnServer("sent while away"));

        // Moves the engine's time on so its retry reconnects and sends the pending text.
        letRetryRun();
        assertNotNull(other.awaitText(chatId, "sent while away", 5000));
        waitUntil("the text is acknowledged", new Condition() {
            @Override
            public boolean holds() {
                return stored(chat, "sent while away").getStatus() == ChatEvent.ChatEventStatus.SENT;
            }
        });
        // One copy on the server and one locally: the resend neither duplicates the event nor
        // leaves the pending copy beside the sent one.
        assertEquals(1, countOnServer("sent while away"));
        assertEquals(1, countStored(chat, "sent while away"));
    }

    @Test
    public void videoSentWhileDisconnectedIsResentAfterReconnect() throws Exception {
        startChatService();
        awaitChat(chatId);
        dropAppConnection();

        // The matcher below finds this event by the length argument 7 passed here.
        service.getStanzaSender().sendContentEvent(chatId, "upload-1", 2048, "thumb", 7, false);
        letRetryRun();

        assertNotNull("the video reached the other user", other.await(new ChatClient.Match() {
            @Override
            public boolean test(JsonObject f) {
                return f.has("etype") && f.get("etype").getAsInt() == 3 && f.get("length").getAsInt() == 7;
            }
        }, 5000));
    }

    @Test
    public void textsReceivedWhileAwayAreConfirmedAfterReconnect() throws Exception {
        startChatService();
        Chat chat = awaitChat(chatId);
        dropAppConnection();
        // sendText returns the eid the read confirmation must name.
        final String eid = other.sendText(chatId, "while you were out");

        letRetryRun();
        waitForStored(chat, "while you were out");

        assertNotNull("the app confirmed reading it", other.await(new ChatClient.Match() {
            @Override
            public boolean test(JsonObject f) {
                // The confirmation frame carries the eid that was read under rd_eid.
                return f.has("rd_eid") && eid.equals(f.get("rd_eid").getAsString());
            }
        }, 5000));
    }

    /**
     * Waits until a stored event in the chat has this text, failing after the base class's
     * 15-second limit.
     */
    private void waitForStored(final Chat chat, final String text) throws Exception {
        waitUntil("\"" + text + "\" is stored", new Condition() {
            @Override
            public boolean holds() {
                return stored(chat, text) != null;
            }
        });
    }
}
