/*
 * Plays a received voice message end to end against the local server. The friend's upload and
 * voice event come first. Then the test finds the bubble in the chat list and clicks its button.
 * It checks the download and cache, the player state, the seek bar, the chronometer and the button
 * icon. Playback time moves only when the main looper is idled, and every data source reports 3500
 * ms because of the provider set before each test. bubble() and player() look the view and the
 * player up again on each call, so each assertion sees the current ones.
 */
package com.velrevio.voicemessage;

import static com.velrevio.velrevio.testsupport.AppTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrevio.velrevio.chatengine.activities.ChatActivity;
import com.velrevio.velrevio.chatengine.ui.ChatUiTestBase;
import com.velrevio.voicemessage.util.FileCache;
import com.velrevio.voicemessage.util.MediaUtils;
import com.velrevio.voicemessage.util.PlayerManager;
import com.velrevio.voicemessage.views.CustomVoiceMessageInnerBubble;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The friend records a voice message and sends it into the chat; on the chat screen its bubble
 * downloads the file with the user's token, plays, pauses and seeks, and plays from the cache the
 * next time. Playback runs on Robolectric's media player (3.5 s of audio).
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceMessagePlayTest extends ChatUiTestBase {

    /**
     * One name serves as the uploaded file name, the PlayerManager key and the FileCache key, so
     * the lookups below meet the same entry.
     */
    private static final String FILE_NAME = "voice_friend_1.m4a";

    /**
     * Set by each test before bubble() is called; bubble() reads its views from this activity.
     */
    private ChatActivity screen;

    @Before
    public void setUpPlayer() {
        // MediaInfo takes the duration and the preparation delay. Every source lasts 3500 ms and
        // prepares with no delay, which is why the bubble starts at 0:03.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3500, 0));
    }

    /** The friend's app: an upload slot from the API, then the file posted to the storage. */
    private String friendUploads(byte[] audio) throws Exception {
        // Runs on the test thread and blocks on each call, so the file is stored before the voice
        // event is sent.
        OkHttpClient http = new OkHttpClient();
        Request slotRequest = new Request.Builder()
                .url(LocalServer.API_BASE + "/medias/upload?content_type=audio%2Fmp4&file_name=" + FILE_NAME + "&upload_type=chat")
                .header("Authorization", "Token " + LocalServer.tokenFor(friend))
                .build();
        JsonObject slot;
        // The slot answer supplies the storage path, the signing fields, the POST url and the
        // upload id read below.
        try (Response response = http.newCall(slotRequest).execute()) {
            slot = JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
        // Signed form POST: the policy fields come first and the file part goes last, as such form
        // uploads require.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("key", slot.get("path").getAsString())
                .addFormDataPart("AWSAccessKeyId", slot.get("aws_access_key").getAsString())
                .addFormDataPart("acl", slot.get("acl").getAsString())
                .addFormDataPart("policy", slot.get("policy").getAsString())
                .addFormDataPart("signature", slot.get("signature").getAsString())
                .addFormDataPart("Content-Type", "audio/mp4")
                .addFormDataPart("file", FILE_NAME, RequestBody.create(MediaType.parse("audio/mp4"), audio))
                .build();
        try (Response stored = http.newCall(new Request.Builder().url(slot.get("url").getAsString() + "/").post(body).build()).execute()) {
            // The storage answers 204 No Content when it has kept the file; any other code fails
            // the test here.
            assertEquals(204, stored.code());
        }
        // The upload id is what the voice event refers to.
        return slot.get("id").getAsString();
    }

    /**
     * Returns the first visible row that holds a voice bubble, or null while none is bound yet,
     * which the waitUntil calls poll on.
     */
    private CustomVoiceMessageInnerBubble bubble() {
        RecyclerView events = (RecyclerView) screen.findViewById(com.velrevio.velrevio.R.id.rv_chat_events);
        row(events, "");
        for (int i = 0; i < events.getChildCount(); i++) {
            View found = events.getChildAt(i).findViewById(com.velrevio.velrevio.R.id.c_voice_message_inner_bubble);
            if (found != null) {
                return (CustomVoiceMessageInnerBubble) found;
            }
        }
        return null;
    }

    private VoiceMediaPlayer player() {
        return PlayerManager.getInstance().get(FILE_NAME).getMediaPlayer();
    }

    /**
     * Turns a progress value into an x inside the padded track. With width 220, paddings 10 and 10
     * and max 3500, progress 2500 gives x = 10 + 200 × 2500 / 3500 ≈ 152.9.
     */
    private static void drag(SeekBar seekBar, int toProgress) {
        int width = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
        float x = seekBar.getPaddingLeft() + width * toProgress / (float) seekBar.getMax();
        float y = seekBar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The press starts at the track's left end and the move and release land on the target, so
        // the bar sees a full drag.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, seekBar.getPaddingLeft(), y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Advances the main looper clock by millis. This moves the shadow player's position and runs
     * the callbacks due in that span, such as progress updates and completion.
     */
    private static void play(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void receivedVoiceMessagePlaysPausesSeeksAndIsCached() throws Exception {
        startAndBindChatService();
        ActivityController<ChatActivity> controller = openChat(chatId);
        screen = controller.get();

        // The bytes are only compared, never decoded, because the shadow player takes its duration
        // from the provider.
        byte[] audio = new byte[8000];
        Arrays.fill(audio, (byte) 3);
        friendSendsVoiceMessage(audio);

        waitUntil("the voice message shows", () -> bubble() != null);
        assertEquals("0:03", bubble().getChronometer().getText().toString());
        final ImageView button = bubble().getVoiceMessageButton();
        assertEquals(R.drawable.icon_play, imageRes(button));

        // First play: the file is downloaded, cached under the key the bubble looks up, and played.
        button.performClick();
        // The download runs in the background, so the test polls instead of idling once.
        waitUntil("downloaded and playing", () -> player().isPlaying());
        String cached = FileCache.getCachedPath(app, FILE_NAME);
        assertNotNull(cached);
        assertTrue(Arrays.equals(audio, Files.readAllBytes(new File(cached).toPath())));
        // The player's source is the cached file's path, not the remote url, so the cached bytes
        // are what played.
        assertEquals(DataSource.toDataSource(cached), shadowOf(player()).getDataSource());
        assertEquals(R.drawable.icon_pause, imageRes(bubble().getVoiceMessageButton()));

        // Progress follows playback.
        play(1000);
        SeekBar seekBar = bubble().getSeekBar();
        // Allows 250 ms either way because the bar follows playback in ticks, not continuously.
        assertEquals(1000, seekBar.getProgress(), 250);
        assertEquals(MediaUtils.formatDuration(seekBar.getProgress()), bubble().getChronometer().getText().toString());

        // Seek by dragging the bar.
        drag(seekBar, 2500);
        idle();
        // After the drag and an idle, the player itself is at about 2500 ms, not just the bar.
        assertEquals(2500, player().getCurrentPosition(), 150);

        // Pause holds the position; play resumes from it.
        bubble().getVoiceMessageButton().performClick();
        assertTrue(player().isPaused());
        assertEquals(R.drawable.icon_play, imageRes(bubble().getVoiceMessageButton()));
        int pausedAt = player().getCurrentPosition();
        play(1000);
        // A second of looper time passes while paused, and the position must not move.
        assertEquals(pausedAt, player().getCurrentPosition());
        bubble().getVoiceMessageButton().performClick();
        assertTrue(player().isPlaying());

        // At the end the bubble is back at the start.
        play(2000);
        assertTrue(!player().isPlaying());
        assertEquals(0, bubble().getSeekBar().getProgress());
        assertEquals(R.drawable.icon_play, imageRes(bubble().getVoiceMessageButton()));

        // Next time the chat is opened, the message plays at once from the cache: no download.
        controller.pause().stop().destroy();
        screen = openChat(chatId).get();
        waitUntil("the voice message shows again", () -> bubble() != null);
        bubble().getVoiceMessageButton().performClick();
        // The cached file is prepared at once; a download would leave the player idle until it ends.
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(player()).getState());
        assertEquals(DataSource.toDataSource(cached), shadowOf(player()).getDataSource());
        // Idling lets the prepared player start.
        idle();
        assertTrue(player().isPlaying());
    }

    @Test
    public void playerErrorShowsTheDownloadIcon() throws Exception {
        startAndBindChatService();
        screen = openChat(chatId).get();
        friendSendsVoiceMessage(new byte[8000]);
        waitUntil("the voice message shows", () -> bubble() != null);
        bubble().getVoiceMessageButton().performClick();
        waitUntil("downloaded and playing", () -> player().isPlaying());

        // Simulates a player error with an unknown cause and extra 0, as the platform would report
        // one.
        shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        idle();

        assertEquals(R.drawable.icon_download, imageRes(bubble().getVoiceMessageButton()));
    }

    /**
     * Builds the friend's voice event. Type 14 is the voice type, the length matches the 3500 ms
     * provider, and the size is the byte count uploaded.
     */
    private void friendSendsVoiceMessage(byte[] audio) throws Exception {
        JsonObject voice = new JsonObject();
        voice.addProperty("chat", chatId);
        voice.addProperty("etype", 14);
        voice.addProperty("upload_id", friendUploads(audio));
        voice.addProperty("length", 3500);
        voice.addProperty("size", audio.length);
        otherSends(voice);
    }
}
