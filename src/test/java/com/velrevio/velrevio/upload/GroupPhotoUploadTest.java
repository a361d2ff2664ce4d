/*
 * Drives a group photo change end to end: a group is created on the local server, the group
 * editor's photo opens the upload screen, the gallery and crop steps run through the device
 * picker, and the test waits until the server's group carries the new image. Sign-in, the media
 * store and the seeded image come first because the picker reads that store. The chat service must
 * be running and know the group before the editor is built, since the editor is bound to it. The
 * last check decodes the stored file to confirm the 900x1200 image became a 900x900 square.
 */
package com.velrevio.velrevio.upload;

import static com.velrevio.velrevio.testsupport.AppTestSupport.tapText;
import static com.velrevio.velrevio.upload.UploadSupport.deviceImage;
import static com.velrevio.velrevio.upload.UploadSupport.dialog;
import static com.velrevio.velrevio.testsupport.AppTestSupport.idle;
import static com.velrevio.velrevio.upload.UploadSupport.pickFirstDeviceImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.activities.UploadGroupImageActivity;
import com.velrevio.velrevio.chatengine.ChatEngineTestBase;
import com.velrevio.velrevio.chatengine.ChatService;
import com.velrevio.velrevio.chatengine.activities.EditGroupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import localserver.LocalServer;

/**
 * A person sets the photo of a group from the group editor: the image is cropped square, stored,
 * and the chat server shows it as the group's image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupPhotoUploadTest extends ChatEngineTestBase {

    @Test
    public void setsGroupPhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Without this grant the upload screen asks for storage first and opens no picker, as the
        // profile test's denied case shows.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The seeded user signed in with the Facebook account linked to it.
        UploadSupport.signInAs(me);
        // Must come before deviceImage, which inserts its row through the content resolver under
        // the media store authority.
        TestMediaStore.install();
        // Portrait 900x1200: the square crop's side is the shorter edge, 900, which the final
        // asserts expect.
        deviceImage("team.png", 900, 1200);

        // The friend makes a group with the user and a third person.
        JsonObject newGroup = new JsonObject();
        newGroup.addProperty("type", "newchat");
        newGroup.addProperty("ctype", 2);
        JsonArray users = new JsonArray();
        users.add(me);
        users.add(LocalServer.userIds().get(2));
        newGroup.add("users", users);
        newGroup.addProperty("title", "Weekend");
        // The server's reply carries the new group's id under "chat".
        final String groupId = other.request(newGroup).get("chat").getAsString();

        ChatService chat = startChatService();
        awaitChat(groupId);
        // Robolectric binds no real services, so any bindService for ChatService gets this running
        // instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatService.class),
                chat.onBind(new Intent(app, ChatService.class)));
        Activity editor = Robolectric.buildActivity(EditGroupActivity.class,
                new Intent(app, EditGroupActivity.class).putExtra("chat_id", groupId)).setup().get();
        // Runs pending main-looper work so the editor's views are filled before the click.
        idle();

        // The editor's photo opens the upload screen: gallery, first image, crop.
        editor.findViewById(R.id.civ_edit_group_image).performClick();
        // The click only records the intent; the test builds the upload screen from it itself.
        Intent opened = shadowOf(editor).getNextStartedActivity();
        assertEquals(UploadGroupImageActivity.class.getName(), opened.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(UploadGroupImageActivity.class, opened).setup().get();
        tapText(dialog().getWindow().getDecorView(), app.getString(R.string.chat_sharing_options_gallery));
        pickFirstDeviceImage(screen);

        // Both conditions must hold: the group has a non-null image tag, and the upload screen has
        // finished.
        waitUntil("the group shows the new photo", () -> {
            JsonObject group = LocalServer.chat(groupId, me);
            return group.has("ietag") && !group.get("ietag").isJsonNull() && screen.isFinishing();
        });
        List<JsonObject> uploads = LocalServer.uploads();
        // The newest entry is taken as this upload.
        JsonObject upload = uploads.get(uploads.size() - 1);
        // The group's image tag is the upload's id.
        assertEquals(upload.get("id").getAsString(), LocalServer.chat(groupId, me).get("ietag").getAsString());
        assertTrue(upload.get("stored").getAsBoolean());
        byte[] bytes = LocalServer.storedFile(upload.get("path").getAsString());
        Bitmap stored = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(900, stored.getWidth());
        assertEquals(900, stored.getHeight());
    }
}
