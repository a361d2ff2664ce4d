package com.velrevio.velrevio.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.gson.JsonObject;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.apimanager.ApiManager;
import com.velrevio.velrevio.apimanager.responsesmodels.UploadContentResponse;
import com.velrevio.velrevio.apimanager.types.ProgressListener;
import com.velrevio.velrevio.models.Media;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.testsupport.AppTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import localserver.LocalServer;

/**
 * What the settings tests do as a person would: open a settings page the way the CONFIGURATION
 * tab opens it, tap, type, save, and read the result back from the local server. Every activity
 * opened here is destroyed by closeAll, so no screen of one test stays on the bus for the next.
 */
final class SettingsSupport {
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private SettingsSupport() {
    }

    static String signIn() {
        AppTestSupport.startServer();
        AppTestSupport.signIn();
        return SessionManager.getInstance().getUser().getProfileId();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        idle();
        return controller.get();
    }

    /** A SettingsActivity showing this page, started with the intent the overview rows use. */
    static SettingsActivity openSettings(Class<?> page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class);
        intent.putExtra("fragment_instance_class_name", page.getName());
        return open(SettingsActivity.class, intent);
    }

    /** Opens the activity this one started last (it must be of this type). */
    static <T extends Activity> T openStarted(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity was started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return open(type, next);
    }

    static void closeAll() {
        AppTestSupport.closeAll(opened);
    }

    /** The settings page on top of a SettingsActivity. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        idle();
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        return type.isInstance(f) ? (T) f : null;
    }

    static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
        idle();
    }

    /** Taps an item of the options menu (the toolbar's save or home button). */
    static void menu(Activity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    static Dialog dialog() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog is shown", dialog);
        return dialog;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(Callable<Boolean> condition) {
        AppTestSupport.waitFor(condition);
    }

    static JsonObject serverUser(String id) {
        return LocalServer.user(id);
    }

    /**
     * Adds photos to the signed-in user with the app's own upload calls (slot, storage, media), then
     * refreshes the session user from the server; returns the photo count.
     */
    static int addPhotos(int count) throws Exception {
        final String me = SessionManager.getInstance().getUser().getProfileId();
        final int expected = serverUser(me).getAsJsonArray("photos").size() + count;
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(i % 2 == 0 ? Color.rgb(229, 57, 53) : Color.rgb(67, 160, 71));
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "extra" + i + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            UploadContentResponse slot = ApiManager.requestUploadContent2("image/png", file.getName(),
                    UploadContentResponse.UploadContentType.PROFILE);
            ApiManager.uploadContent("image/png", file, slot, new ProgressListener() {
                @Override
                public void onProgress(long length) {
                }
            });
            Media media = new Media();
            media.setType(Media.TYPE.PHOTO.ordinal());
            media.setUploadId(slot.getId());
            ApiManager.addMedia2(media);
        }
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return serverUser(me).getAsJsonArray("photos").size() == expected;
            }
        });
        ApiManager.setUser2();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SessionManager.getInstance().getUser().getNumPhotos() == expected;
            }
        });
        return expected;
    }

    /** The server's photo ids of a user, in order. */
    static List<String> serverPhotoIds(String userId) {
        List<String> ids = new ArrayList<>();
        for (com.google.gson.JsonElement e : serverUser(userId).getAsJsonArray("photos")) {
            ids.add(e.getAsJsonObject().get("id").getAsString());
        }
        return ids;
    }

    /** A plain HTTP request to the local server as another client would send it. */
    static HttpURLConnection http(String method, String url, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        c.setInstanceFollowRedirects(false);
        if (token != null) {
            c.setRequestProperty("Authorization", "Token " + token);
        }
        return c;
    }

    static String body(HttpURLConnection c) throws Exception {
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
