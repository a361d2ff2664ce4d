package com.velrevio.voicemessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;

import com.google.gson.JsonObject;
import com.velrevio.velrevio.activities.UploadContentInChatActivity;
import com.velrevio.velrevio.baseactivities.ChatUploadType;
import com.velrevio.velrevio.chatengine.ChatEngineTestBase;
import com.velrevio.velrevio.chatengine.ChatService;
import com.velrevio.voicemessage.util.FileCache;
import com.velrevio.voicemessage.util.MediaUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import localserver.LocalServer;

/**
 * A recorded voice file handed to the chat's upload screen is uploaded, sent as a voice event with
 * its size and length, reaches the other member, and stays cached under the key its bubble looks up.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceMessageSendTest extends ChatEngineTestBase {

    @Test
    public void voiceFileIsUploadedSentAndCached() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final File file = new File(app.getFilesDir(), "voice_20260101_1200.m4a");
        byte[] audio = new byte[6000];
        Arrays.fill(audio, (byte) 7);
        FileOutputStream out = new FileOutputStream(file);
        out.write(audio);
        out.close();
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3500");

        ChatService chat = startChatService();
        awaitChat(chatId);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatService.class),
                chat.onBind(new Intent(app, ChatService.class)));
        Intent intent = new Intent(app, UploadContentInChatActivity.class)
                .putExtra("chat_id", chatId)
                .putExtra("chat_upload_type", ChatUploadType.VOICE_MESSAGE)
                .putExtra("voice_message", new VoiceMessage(file.getPath()));
        final Activity screen = Robolectric.buildActivity(UploadContentInChatActivity.class, intent).setup().get();

        waitUntil("the voice event is stored", () -> voiceEvent() != null && screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        final JsonObject event = voiceEvent();
        List<JsonObject> uploads = LocalServer.uploads();
        JsonObject upload = uploads.get(uploads.size() - 1);
        assertEquals(upload.get("id").getAsString(), event.get("upload_id").getAsString());
        assertEquals("audio/mp4", upload.get("content_type").getAsString());
        assertTrue(Arrays.equals(audio, LocalServer.storedFile(upload.get("path").getAsString())));
        assertEquals(3500, event.get("length").getAsInt());
        assertEquals(6000, event.get("size").getAsLong());
        assertNotNull(other.await(f -> event.get("upload_id").getAsString().equals(
                f.has("upload_id") ? f.get("upload_id").getAsString() : null), 5000));

        // The sender's own bubble finds the recorded file instead of downloading it again.
        String url = event.get("url").getAsString();
        assertEquals(file.getPath(), FileCache.getCachedPath(app, MediaUtils.getFilePath(url)));
    }

    private JsonObject voiceEvent() {
        for (JsonObject event : LocalServer.chatEvents(chatId)) {
            if (event.has("etype") && event.get("etype").getAsInt() == 14) {
                return event;
            }
        }
        return null;
    }
}
