package com.velrevio.voicemessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.activities.UploadContentInChatActivity;
import com.velrevio.velrevio.chatengine.activities.ChatActivity;
import com.velrevio.velrevio.chatengine.ui.ChatUiTestBase;
import com.velrevio.voicemessage.util.FileCache;
import com.velrevio.voicemessage.util.MediaUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import localserver.LocalServer;

/**
 * On the chat screen, what is said while the record button is held is uploaded, sent as a voice
 * event with its size and length, reaches the other member, and stays cached under the key its
 * bubble looks up; a tap only shows how to record. Robolectric's recorder writes nothing, so the
 * test plays the microphone: it writes the audio at the recorder's output path.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceMessageSendTest extends ChatUiTestBase {

    @Test
    public void heldRecordButtonSendsAVoiceMessageAndATapSendsNothing() throws Exception {
        startAndBindChatService();
        ChatActivity screen = openChat(chatId).get();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View record = screen.findViewById(R.id.bt_chat_voice_message_record);

        // A tap shows how to record and sends nothing.
        long down = SystemClock.uptimeMillis();
        touch(record, down, down, MotionEvent.ACTION_DOWN);
        touch(record, down, down + 200, MotionEvent.ACTION_UP);
        idle();
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Held: the recording shows while the microphone fills the recorder's file.
        down = SystemClock.uptimeMillis();
        touch(record, down, down, MotionEvent.ACTION_DOWN);
        assertTrue(screen.findViewById(R.id.iv_chat_voice_message_recording).isShown());
        assertTrue(screen.findViewById(R.id.ch_chat_voice_message_chronometer).isShown());
        Field recorderField = ChatActivity.class.getDeclaredField("recorder");
        recorderField.setAccessible(true);
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) recorderField.get(screen));
        assertEquals(MediaRecorder.AudioEncoder.AAC, recorder.getAudioEncoder());
        final File file = new File(recorder.getOutputPath());
        byte[] audio = new byte[6000];
        Arrays.fill(audio, (byte) 7);
        FileOutputStream out = new FileOutputStream(file);
        out.write(audio);
        out.close();
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3500");
        touch(record, down, down + 3500, MotionEvent.ACTION_UP);
        assertTrue(!screen.findViewById(R.id.iv_chat_voice_message_recording).isShown());
        final Activity upload = next(screen, UploadContentInChatActivity.class);

        waitUntil("the voice event is stored", () -> voiceEvent() != null && upload.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        final JsonObject event = voiceEvent();
        List<JsonObject> uploads = LocalServer.uploads();
        JsonObject stored = uploads.get(uploads.size() - 1);
        assertEquals(stored.get("id").getAsString(), event.get("upload_id").getAsString());
        assertEquals("audio/mp4", stored.get("content_type").getAsString());
        assertTrue(Arrays.equals(audio, LocalServer.storedFile(stored.get("path").getAsString())));
        assertEquals(3500, event.get("length").getAsInt());
        assertEquals(6000, event.get("size").getAsLong());
        assertNotNull(other.await(f -> event.get("upload_id").getAsString().equals(
                f.has("upload_id") ? f.get("upload_id").getAsString() : null), 5000));

        // The sender's own bubble finds the recorded file instead of downloading it again.
        String url = event.get("url").getAsString();
        assertEquals(file.getPath(), FileCache.getCachedPath(app, MediaUtils.getFilePath(url)));
    }

    private static void touch(View view, long down, long at, int action) {
        MotionEvent event = MotionEvent.obtain(down, at, action, 10, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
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
