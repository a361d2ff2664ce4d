package com.velrevio.velrevio.upload;

import static com.velrevio.velrevio.testsupport.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.LocalGraph;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.velrevio.imagepicker.activities.PickerAlbumsActivity;
import com.velrevio.imagepicker.activities.PickerImageCropViewer;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.models.User;
import com.velrevio.velrevio.session.SessionManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import localserver.LocalServer;

/**
 * What the upload tests do as a person would: images on the device, taps on dialogs and the
 * picker's grids, results handed back to the screen that asked. Waits use the real clock and keep
 * the main looper running.
 */
final class UploadSupport {

    private UploadSupport() {
    }

    /** The Facebook stand-in's token for an account, with the permissions the app asks for. */
    static void facebookToken(String fbId) {
        AccessToken.setCurrentAccessToken(new AccessToken("fb-local-token-" + fbId, fbId,
                Arrays.asList("public_profile", "user_friends", "email", "user_photos"), null));
    }

    /** The Facebook token of the stand-in account linked to a seeded user. */
    static void facebookTokenOf(String userId) {
        for (long fbId = 1000000000001L; fbId < 1000000000010L; fbId++) {
            if (userId.equals(LocalServer.userIdForFacebook(String.valueOf(fbId)))) {
                facebookToken(String.valueOf(fbId));
                return;
            }
        }
        fail("no Facebook account is linked to user " + userId);
    }

    /** Signs the app in as a user of the local server, as a login answer leaves it. */
    static void signInAs(String userId) {
        JsonObject json = LocalServer.user(userId);
        json.addProperty("auth_token", LocalServer.tokenFor(userId));
        SessionManager.getInstance().setUser(new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                .fromJson(json, User.class));
        facebookTokenOf(userId);
    }

    /**
     * The Facebook stand-in's account signs up on the local server (as the app's login would) and
     * the app is signed in as that user; returns its id.
     */
    static String signInWithFacebook() throws Exception {
        String fbId = LocalGraph.signInAccount().getString("id");
        HttpURLConnection login = (HttpURLConnection) new URL(LocalServer.API_BASE + "/users").openConnection();
        login.setRequestMethod("POST");
        login.setDoOutput(true);
        login.setRequestProperty("Content-Type", "application/json");
        OutputStream body = login.getOutputStream();
        body.write(("{\"fb_access_token\":\"fb-local-token-" + fbId + "\"}").getBytes("UTF-8"));
        body.close();
        assertEquals(201, login.getResponseCode());
        String userId = LocalServer.userIdForFacebook(fbId);
        signInAs(userId);
        return userId;
    }

    /** A PNG image of one colour saved on the device and listed in its media store. */
    static File deviceImage(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(67, 160, 71));
        return deviceImage(name, bitmap);
    }

    /** This picture saved on the device as a PNG and listed in its media store. */
    static File deviceImage(String name, Bitmap bitmap) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File file = new File(app.getExternalFilesDir(null), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.ImageColumns.BUCKET_ID, 7);
        values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, "Camera");
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /** The dialog on screen now. */
    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog is shown", dialog);
        return dialog;
    }

    /** Taps a cell of the picker's grid. */
    static void tapCell(Activity picker, int position) {
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.rv_picker);
        idle();
        RecyclerView.ViewHolder cell = grid.findViewHolderForAdapterPosition(position);
        assertNotNull("no cell " + position + " in the picker", cell);
        cell.itemView.performClick();
        idle();
    }

    /**
     * Goes through the device picker that host opened: the first album, its first image, then
     * (when the picker crops) the crop step's button. The picker's result goes back to host.
     */
    static void pickFirstDeviceImage(Activity host) {
        pickFirstDeviceImage(host, 0);
    }

    /** As above, dragging the crop frame this many pixels to the right first. */
    static void pickFirstDeviceImage(Activity host, float dragRight) {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertNotNull("no picker was opened", started);
        assertEquals(PickerAlbumsActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(PickerAlbumsActivity.class, started.intent).setup().get();
        tapCell(picker, 0);
        tapCell(picker, 0);
        cropIfAsked(picker, dragRight);
        shadowOf(host).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    /** When the picker opened its crop step, keeps the proposed frame and returns the result. */
    static void cropIfAsked(Activity picker) {
        cropIfAsked(picker, 0);
    }

    static void cropIfAsked(Activity picker, float dragRight) {
        ShadowActivity.IntentForResult crop = shadowOf(picker).getNextStartedActivityForResult();
        if (crop != null) {
            assertEquals(PickerImageCropViewer.class.getName(), crop.intent.getComponent().getClassName());
            Activity viewer = Robolectric.buildActivity(PickerImageCropViewer.class, crop.intent).setup().get();
            idle();
            if (dragRight != 0) {
                View frame = viewer.findViewById(R.id.vw_picker_crop_frame);
                long now = SystemClock.uptimeMillis();
                frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
                frame.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10 + dragRight, 10, 0));
                frame.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 10 + dragRight, 10, 0));
                idle();
            }
            viewer.findViewById(R.id.bt_picker_crop_done).performClick();
            idle();
            shadowOf(picker).receiveResult(crop.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
            idle();
        }
    }
}
