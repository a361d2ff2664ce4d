/*
 * Tests sending an image or a video from the chat screen's upload flow against the local server.
 * setUpDevice grants storage access, signs in the seeded user and installs the test media store
 * before any test runs. Videos are written as files of zero bytes and registered in the media
 * store; image files come from deviceImage. A test reaches the upload screen either by clicking
 * the chat screen's attach button or by building its gallery intent directly. It then feeds the
 * picked item in and waits until the stored chat event and the screen's finish are both seen. The
 * checks cover the upload record, the stored bytes and, for an oversized file, an alert that ends
 * the screen only once it is dismissed.
 */
package com.velrevio.velrevio.upload;

import static com.velrevio.velrevio.upload.UploadSupport.deviceImage;
import static com.velrevio.velrevio.upload.UploadSupport.dialog;
import static com.velrevio.velrevio.testsupport.AppTestSupport.idle;
import static com.velrevio.velrevio.upload.UploadSupport.pickFirstDeviceImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.gson.JsonObject;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.testsupport.AppTestSupport;
import com.velrevio.velrevio.activities.UploadContentInChatActivity;
import com.velrevio.velrevio.baseactivities.ChatUploadType;
import com.velrevio.velrevio.chatengine.ChatEngineTestBase;
import com.velrevio.velrevio.chatengine.ChatService;
import com.velrevio.velrevio.chatengine.activities.ChatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import localserver.LocalServer;

/**
 * A person sends an image or a video from the chat screen: the file goes to the local storage
 * and the chat server stores the event, which the other member receives. A file over the upload
 * slot's size is refused with an alert.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatUploadTest extends ChatEngineTestBase {

    private Application app;

    @Before
    public void setUpDevice() {
        // Storage permission is granted before any screen opens, so the upload screen can read the
        // device's media without asking.
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The seeded user signed in with the Facebook account linked to it.
        UploadSupport.signInAs(me);
        TestMediaStore.install();
    }

    /** The chat service running and bound, with the chat in its repository. */
    private void bindChatService() throws Exception {
        // The chat is awaited before binding, so the upload screen finds it in the service's
        // repository as soon as it binds.
        ChatService chat = startChatService();
        awaitChat(chatId);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatService.class),
                chat.onBind(new Intent(app, ChatService.class)));
    }

    /** The chat screen's attach button: the upload screen it opens. */
    private Activity openUploadFromChat() throws Exception {
        bindChatService();
        Activity chatScreen = Robolectric.buildActivity(ChatActivity.class,
                new Intent(app, ChatActivity.class).putExtra("chat_id", chatId)).setup().get();
        idle();
        chatScreen.findViewById(R.id.bt_chat_attach).performClick();
        // The attach button starts the upload screen for a result, so the intent is read from the
        // started-for-result queue rather than the plain started queue.
        Intent opened = shadowOf(chatScreen).getNextStartedActivityForResult().intent;
        assertEquals(UploadContentInChatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("the attach button opens the gallery", ChatUploadType.GALLERY, opened.getSerializableExtra("chat_upload_type"));
        // Robolectric does not launch the started activity itself; building it from the recorded
        // intent keeps the extras the chat screen set.
        Activity screen = Robolectric.buildActivity(UploadContentInChatActivity.class, opened).setup().get();
        idle();
        return screen;
    }

    /** The upload screen as the chat screen opens it for the gallery. */
    private Activity openGalleryUpload() throws Exception {
        bindChatService();
        // These extras match what the attach button was shown to send (chat id and the GALLERY
        // type), without going through the chat screen.
        Intent intent = new Intent(app, UploadContentInChatActivity.class)
                .putExtra("chat_id", chatId)
                .putExtra("chat_upload_type", ChatUploadType.GALLERY);
        Activity screen = Robolectric.buildActivity(UploadContentInChatActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    /**
     * Returns the first event of the chat that carries an upload_id, or null when none is stored
     * yet.
     */
    private JsonObject contentEvent() {
        for (JsonObject event : LocalServer.chatEvents(chatId)) {
            if (event.has("upload_id")) {
                return event;
            }
        }
        return null;
    }

    @Test
    public void sendsImageIntoChat() throws Exception {
        deviceImage("party.png", 1600, 1200);
        final Activity screen = openUploadFromChat();
        pickFirstDeviceImage(screen);

        // Both parts are awaited because the event can be stored before the screen finishes, or
        // the reverse.
        waitUntil("the image event is stored", () -> contentEvent() != null && screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        JsonObject event = contentEvent();
        JsonObject upload = lastUpload();
        assertEquals(upload.get("id").getAsString(), event.get("upload_id").getAsString());
        assertEquals("chat", upload.get("upload_type").getAsString());
        // The event tells the picture's own size; the file sent is scaled to 1280 for chats.
        assertEquals(1600, event.get("width").getAsInt());
        assertEquals(1200, event.get("height").getAsInt());
        assertEquals(upload.get("size").getAsLong(), event.get("size").getAsLong());
        byte[] bytes = LocalServer.storedFile(upload.get("path").getAsString());
        Bitmap stored = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // Scaling 1600 by 1200 to a width of 1280 keeps the 4:3 ratio: 1200 × 1280 / 1600 = 960.
        assertEquals(1280, stored.getWidth());
        assertEquals(960, stored.getHeight());
        // The chat's other member must receive, within 5000 ms, an event with the same upload_id,
        // so the event reaches them as well as the server.
        assertNotNull(other.await(f -> event.get("upload_id").getAsString().equals(str(f, "upload_id")), 5000));
    }

    @Test
    public void videoFromMediaStoreIsFoundInVideoTable() throws Exception {
        Uri video = deviceVideo("clip.mp4", 300 * 1024);
        // What the device's media decoder reads from the clip: size, length and its middle frame.
        String clip = new File(app.getExternalFilesDir(null), "clip.mp4").getPath();
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "61500");
        // The frame time is in microseconds: 61500 ms × 1000 / 2 = 30,750,000, the middle of the
        // clip.
        ShadowMediaMetadataRetriever.addFrame(clip, 61500 * 1000L / 2, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        final Activity screen = openGalleryUpload();
        // The gallery screen opened the picker for a result; receiveResult hands the video's
        // content URI back as the chosen item.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(video));

        waitUntil("the video event is stored", () -> contentEvent() != null && screen.isFinishing());
        JsonObject event = contentEvent();
        // A duration of 61500 ms is 61.5 s, and the event is expected to carry 61.
        assertEquals(61, event.get("length").getAsInt());
        assertTrue(event.get("url").getAsString().endsWith(lastUpload().get("path").getAsString()));
        // The thumbnail is expected inline as a JPEG data URI, built from the frame added for the
        // clip's middle.
        assertTrue(event.get("thumbnail").getAsString().startsWith("data:image/jpg;base64,"));
        assertEquals(300 * 1024, lastUpload().get("size").getAsInt());
        assertEquals("video/mp4", lastUpload().get("content_type").getAsString());
    }

    @Test
    public void fileOverSlotSizeIsRefusedWith106() throws Exception {
        // 11 × 1024 × 1024 = 11,534,336 bytes, which this test expects to be over the slot's
        // limit.
        Uri video = deviceVideo("long.mp4", 11 * 1024 * 1024);
        // Counted before the upload screen opens, so the check below isolates the one slot this
        // pick asks for.
        int uploads = LocalServer.uploads().size();
        final Activity screen = openGalleryUpload();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(video));

        waitUntil("the refusal is shown", () -> AppTestSupport.find(dialog().getWindow().getDecorView(),
                app.getString(R.string.error_chat_upload_content_too_big)) != null);
        // A slot was asked for, nothing was stored and nothing was sent.
        assertEquals(uploads + 1, LocalServer.uploads().size());
        // The slot is recorded on the server, but its file was never stored.
        assertFalse(lastUpload().get("stored").getAsBoolean());
        assertEquals(null, contentEvent());
        // The screen stays open while the alert shows and only finishes, cancelled, once the alert
        // is dismissed.
        assertFalse(screen.isFinishing());
        dialog().dismiss();
        idle();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    /**
     * Writes a file of the given size, all zero bytes, and registers it as an MP4 in the media
     * store's video table; returns the row's content URI.
     */
    private Uri deviceVideo(String name, int size) throws Exception {
        File file = new File(app.getExternalFilesDir(null), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        return app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Returns null when the key is missing or holds JSON null, instead of throwing.
     */
    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /**
     * The last upload the server recorded; LocalServer.uploads() must not be empty, or get(-1)
     * throws.
     */
    private static JsonObject lastUpload() {
        List<JsonObject> uploads = LocalServer.uploads();
        return uploads.get(uploads.size() - 1);
    }
}
