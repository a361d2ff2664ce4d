/*
 * Covers adding a profile photo four ways: from the device gallery via the edit-profile grid, from
 * a Facebook album, with the crop frame dragged, and with storage permission denied. setUp gives
 * each test an empty local server, a freshly signed-up user and a new media store. Robolectric
 * only records started activities, so each test builds every screen from its intent and hands each
 * result back with receiveResult, innermost first: crop viewer to picker, picker to album screen,
 * album screen to upload screen. Success is judged on the server: one more entry in the user's
 * photos and a stored upload whose decoded image is square.
 */
package com.velrevio.velrevio.upload;

import static com.velrevio.velrevio.testsupport.AppTestSupport.tapText;
import static com.velrevio.velrevio.upload.UploadSupport.cropIfAsked;
import static com.velrevio.velrevio.upload.UploadSupport.deviceImage;
import static com.velrevio.velrevio.upload.UploadSupport.dialog;
import static com.velrevio.velrevio.testsupport.AppTestSupport.idle;
import static com.velrevio.velrevio.upload.UploadSupport.pickFirstDeviceImage;
import static com.velrevio.velrevio.testsupport.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velrevio.imagepicker.activities.PickerAlbumsActivity;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.testsupport.AppTestSupport;
import com.velrevio.velrevio.fbimagepicker.FbImagePickerActivity;
import com.velrevio.velrevio.models.facebook.Album;
import com.velrevio.velrevio.settings.EditProfileFragment;
import com.velrevio.velrevio.settings.SettingsActivity;
import com.velrevio.velrevio.settings.UploadProfileImageActivity;
import com.velrevio.velrevio.swipecards.grid.AddViewHolder;
import com.velrevio.velrevio.swipecards.grid.PhotoGridAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import localserver.LocalServer;

/**
 * A person adds a profile photo: from the device's images or from a Facebook album, cropped square
 * and stored on the local server, which lists it among the user's photos.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfilePhotoUploadTest {

    /**
     * Both fields are reassigned by setUp before every test.
     */
    private Application app;
    private String me;

    @Before
    public void setUp() throws Exception {
        // Reset comes first so the sign-up in the next line lands on an empty server.
        LocalServer.reset();
        me = UploadSupport.signInWithFacebook();
        app = RuntimeEnvironment.getApplication();
        TestMediaStore.install();
    }

    /**
     * Reads the server's copy on each call, so waits that poll it see new photos.
     */
    private JsonArray photos() {
        return LocalServer.user(me).getAsJsonArray("photos");
    }

    @Test
    public void addsPhotoFromDeviceImages() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        deviceImage("beach.png", 1200, 800);
        // Counted after seeding the image but before any upload, so success means exactly one more
        // photo.
        final int before = photos().size();

        // Edit profile: the photo grid's add cell opens the upload screen.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)
                .putExtra("fragment_instance_class_name", EditProfileFragment.class.getName())).setup().get();
        idle();
        // fl_photos_grid is searched depth-first for its first RecyclerView.
        final RecyclerView grid = find(settings.findViewById(R.id.fl_photos_grid), RecyclerView.class);
        final int shown = ((PhotoGridAdapter) grid.getAdapter()).getItems().size();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition returns null for cells not laid out, and instanceof
            // is false for null, so only laid-out add cells are clicked.
            if (grid.findViewHolderForAdapterPosition(i) instanceof AddViewHolder) {
                grid.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(UploadProfileImageActivity.class.getName(), opened.getComponent().getClassName());
        final Activity screen = Robolectric.buildActivity(UploadProfileImageActivity.class, opened).setup().get();
        tapText(dialog().getWindow().getDecorView(), app.getString(R.string.chat_sharing_options_gallery));
        pickFirstDeviceImage(screen);

        waitUntil("the photo is among the user's photos", () -> photos().size() == before + 1 && screen.isFinishing());
        // The upload screen reports RESULT_OK to whoever started it.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The edit screen's grid shows it too.
        waitUntil("the grid shows the new photo", () -> ((PhotoGridAdapter) grid.getAdapter()).getItems().size() == shown + 1);

        // What the server stores is the square crop of the 1200x800 image, under the new photo.
        JsonObject upload = lastUpload();
        assertEquals("profile", upload.get("upload_type").getAsString());
        // With before photos at first, the new one sits at index before, so the list grew at its
        // end, and its URL ends with the stored upload's path.
        assertTrue(photos().get(before).getAsJsonObject().get("url").getAsString().endsWith(upload.get("path").getAsString()));
        Bitmap stored = storedImage(upload);
        // 1200x800 cropped square gives 800x800, the shorter edge.
        assertEquals(800, stored.getWidth());
        assertEquals(800, stored.getHeight());
    }

    @Test
    public void addsPhotoFromFacebookAlbum() throws Exception {
        final int before = photos().size();

        // Built with no intent, so the screen starts from Robolectric's default one.
        Activity screen = Robolectric.buildActivity(UploadProfileImageActivity.class).setup().get();
        tapText(dialog().getWindow().getDecorView(), app.getString(R.string.chat_sharing_options_facebook));
        // Kept so the album screen's result can be handed back to the upload screen under the same
        // intent.
        ShadowActivity.IntentForResult fbStart = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(FbImagePickerActivity.class.getName(), fbStart.intent.getComponent().getClassName());
        final Activity fb = Robolectric.buildActivity(FbImagePickerActivity.class, fbStart.intent).setup().get();

        // The account's albums, the one of tagged photos first and only once.
        final AdapterView<?> albums = (AdapterView<?>) fb.findViewById(R.id.lv_album);
        // The album list fills in later, so it is polled until all three albums are there.
        waitUntil("the albums are listed", () -> albums.getAdapter() != null && albums.getAdapter().getCount() == 3);
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < 3; i++) {
            names.add(((Album) albums.getAdapter().getItem(i)).getName());
        }
        // The app's about-me album comes first, and neither account album repeats it.
        assertEquals(java.util.Arrays.asList(app.getString(R.string.facebook_image_picker_about_me_album),
                "Profile Pictures", "Holidays"), names);

        // Position 1 is "Profile Pictures"; no view is passed.
        albums.performItemClick(null, 1, 1);
        idle();
        final AdapterView<?> photos = (AdapterView<?>) fb.findViewById(R.id.gv_album_photos);
        waitUntil("the album's photos are listed", () -> photos.getAdapter() != null && photos.getAdapter().getCount() == 3);
        // Opening an album sets the screen's title to its name.
        assertEquals("Profile Pictures", fb.getTitle().toString());

        photos.performItemClick(null, 0, 0);
        // getNextStartedActivityForResult removes the entry it returns, so the lambda stores the
        // intent that ended the wait in this one-slot array instead of reading it a second time.
        final ShadowActivity.IntentForResult[] picker = new ShadowActivity.IntentForResult[1];
        waitUntil("the photo is downloaded and the crop step opened", () -> (picker[0] = shadowOf(fb).getNextStartedActivityForResult()) != null);
        assertEquals(PickerAlbumsActivity.class.getName(), picker[0].intent.getComponent().getClassName());
        Activity pickerScreen = Robolectric.buildActivity(PickerAlbumsActivity.class, picker[0].intent).setup().get();
        // Acts only if the picker started a crop step; its result then goes back to the picker.
        cropIfAsked(pickerScreen);
        shadowOf(fb).receiveResult(picker[0].intent, shadowOf(pickerScreen).getResultCode(), shadowOf(pickerScreen).getResultIntent());
        idle();
        // The album screen finishes once it gets the picker's result.
        assertTrue(fb.isFinishing());
        shadowOf(screen).receiveResult(fbStart.intent, shadowOf(fb).getResultCode(), shadowOf(fb).getResultIntent());

        waitUntil("the photo is among the user's photos", () -> photos().size() == before + 1);
        Bitmap stored = storedImage(lastUpload());
        // No size is asserted for the album photo, only that the stored image is square.
        assertEquals(stored.getWidth(), stored.getHeight());
    }

    @Test
    public void cropFrameMovedByThePersonChoosesWhatIsStored() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Red on the left third, green on the rest: the centred square would hold some red.
        Bitmap picture = Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        Canvas left = new Canvas(picture);
        // Red fills x 0 to 400. A centred 800 square would span x 200 to 1000 and include red from
        // 200 to 400.
        left.clipRect(0, 0, 400, 800);
        left.drawColor(Color.RED);
        deviceImage("street.png", picture);
        final int before = photos().size();

        final Activity screen = Robolectric.buildActivity(UploadProfileImageActivity.class).setup().get();
        tapText(dialog().getWindow().getDecorView(), app.getString(R.string.chat_sharing_options_gallery));
        // 2000 pixels is more than the frame can move, so it ends at the right edge, covering x
        // 400 to 1200, all green.
        pickFirstDeviceImage(screen, 2000);

        waitUntil("the photo is among the user's photos", () -> photos().size() == before + 1);
        // The frame went as far right as the picture allows: only green is left.
        Bitmap stored = storedImage(lastUpload());
        assertEquals(800, stored.getWidth());
        int leftEdge = stored.getPixel(5, 400);
        // The pixel near the left edge is checked with loose bounds rather than exact colour: low
        // red and high green means the red third was left out.
        assertTrue(Color.red(leftEdge) < 60 && Color.green(leftEdge) > 200);
    }

    @Test
    public void deniedStorageShowsWhyAndCloses() throws Exception {
        // No storage grant here, so choosing the gallery must trigger a permission request.
        deviceImage("beach.png", 1200, 800);
        // Counted now to show later that nothing was uploaded.
        int uploads = LocalServer.uploads().size();
        Activity screen = Robolectric.buildActivity(UploadProfileImageActivity.class).setup().get();
        tapText(dialog().getWindow().getDecorView(), app.getString(R.string.chat_sharing_options_gallery));

        // The app asks for storage; nothing is opened until the answer.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
        // The permission request was the only start, so no picker was opened before the answer.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        // Robolectric answers no permission request, so the denial is delivered by calling the
        // callback directly.
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();

        assertNotNull(AppTestSupport.find(dialog().getWindow().getDecorView(), app.getString(R.string.gallery_permission_denied_title)));
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        // Dismissing the explanation closes the screen as cancelled, with no upload added.
        dialog().dismiss();
        idle();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertEquals(uploads, LocalServer.uploads().size());
    }

    /**
     * Fails the test unless the newest upload is marked stored.
     */
    private static JsonObject lastUpload() {
        List<JsonObject> uploads = LocalServer.uploads();
        JsonObject upload = uploads.get(uploads.size() - 1);
        assertTrue(upload.get("stored").getAsBoolean());
        return upload;
    }

    /**
     * decodeByteArray returns null for bytes it cannot decode, so a bad file surfaces as a failure
     * on the caller's getWidth.
     */
    private static Bitmap storedImage(JsonObject upload) {
        byte[] bytes = LocalServer.storedFile(upload.get("path").getAsString());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Pre-order depth-first search that includes view itself; returns the first match, or null if
     * there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
