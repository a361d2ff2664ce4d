package com.velrevio.velrevio.swipecards;

import static com.velrevio.velrevio.testsupport.AppTestSupport.idle;
import static com.velrevio.velrevio.testsupport.AppTestSupport.waitUntil;
import static com.velrevio.velrevio.testsupport.AppTestSupport.find;
import static org.junit.Assert.assertNotNull;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.velrevio.velrevio.activities.MainActivity;
import com.velrevio.velrevio.activities.RequestLocationPermissionsActivity;
import com.velrevio.velrevio.models.Profile;
import com.velrevio.velrevio.swipecards.cardstackviews.CardStackFragment;
import com.velrevio.velrevio.apimanager.ApiManager;
import com.velrevio.velrevio.chatengine.ChatService;
import com.velrevio.velrevio.connectivitymanager.NetworkMonitor;
import com.velrevio.velrevio.engines.FacebookEngine;
import com.velrevio.velrevio.locationmanager.LocationEngine;
import com.velrevio.velrevio.swipecards.gesture.CardDeckHelper;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.testsupport.AppTestSupport;
import com.velrevio.velrevio.testsupport.AppTestSupport.Condition;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

/**
 * What the discovery and collection tests do as a person would: sign in with the Facebook
 * stand-in's account, open a tab, tap, drag. Waits use the real clock and keep the main looper
 * running, where the API answers and animations are delivered.
 */
public final class DiscoverySupport {

    private static final List<ActivityController<?>> opened = new ArrayList<>();
    private static final List<ChatService> chatServices = new ArrayList<>();

    private DiscoverySupport() {
    }

    /**
     * After each test: the screens it opened are closed and the user logs out the way the app
     * does it (the session's stores cleared), so the next test starts as a new install would.
     */
    public static void tearDown() {
        AppTestSupport.closeAll(opened);
        for (ChatService service : chatServices) {
            service.onDestroy();
        }
        chatServices.clear();
        SessionManager.getInstance().resetSession(RuntimeEnvironment.getApplication());
        idle();
    }

    /**
     * Signs in the way the app's Facebook button does: the Facebook stand-in's account, then its
     * token to ApiManager.login2 against the local server (FacebookEngine's login callback).
     * Returns the app user id.
     */
    public static String signIn() throws Exception {
        freshStart();
        LocalServer.reset();
        FacebookEngine.getInstance().logIn(null);
        waitUntil("signed in", new Condition() {
            @Override
            public boolean holds() {
                return SessionManager.getInstance().isLoggedIn();
            }
        });
        return SessionManager.getInstance().getUser().getProfileId();
    }

    /**
     * Robolectric runs every test in one process, so the app's singletons that a real start
     * creates afresh (location, network, request flags, the deck's flags) are dropped here.
     */
    private static void freshStart() throws Exception {
        for (Class<?> type : new Class<?>[]{LocationEngine.class, NetworkMonitor.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        for (String flag : new String[]{"profilesRequestPending", "collectionRequestPending", "winksRequestPending"}) {
            Field field = ApiManager.class.getDeclaredField(flag);
            field.setAccessible(true);
            field.setBoolean(null, false);
        }
        CardDeckHelper.setAnimationsEnabled(true);
        CardDeckHelper.setInteractive(true);
    }

    /** MainActivity opened on one tab. */
    public static ActivityController<MainActivity> openTab(String tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("selected_current_tab", tab);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup().windowFocusChanged(true);
        opened.add(controller);
        idle();
        return controller;
    }

    /**
     * Discovery as a new user first meets it: the location screen (permission allowed), the
     * device's location, then the cards the server suggests for it.
     */
    public static ActivityController<MainActivity> openDiscovery() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> controller = openTab("DISCOVERY");
        final MainActivity main = controller.get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("the location screen did not open", next);
        back(over(controller, RequestLocationPermissionsActivity.class, next), controller);
        reportLocation();
        waitUntil("cards from the server", new Condition() {
            @Override
            public boolean holds() {
                return topCard(main) != null;
            }
        });
        return controller;
    }

    /** Another screen opens over this one: this one pauses and stops. */
    public static <T extends Activity> ActivityController<T> over(ActivityController<?> under, Class<T> type, Intent intent) {
        under.pause().stop();
        under.windowFocusChanged(false);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
        opened.add(controller);
        idle();
        return controller;
    }

    /** Back to this screen once the one over it has finished: that one is destroyed. */
    public static void back(ActivityController<?> top, ActivityController<?> under) {
        top.pause();
        under.restart().resume().postResume().windowFocusChanged(true);
        top.stop().destroy();
        idle();
    }

    /**
     * The chat service the app starts at sign-in, ready on the local chat server, and handed to
     * the screens that bind to it.
     */
    public static ChatService startChatServiceForBinding() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent started = null;
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (ChatService.class.getName().equals(next.getComponent().getClassName())) {
                started = next;
            }
        }
        assertNotNull("the app did not start its chat service", started);
        final ChatService service = Robolectric.buildService(ChatService.class, started).create().startCommand(0, 1).get();
        chatServices.add(service);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatService.class), service.onBind(started));
        waitUntil("the chat session ready", new Condition() {
            @Override
            public boolean holds() {
                return service.isSessionReady();
            }
        });
        return service;
    }

    /** The device reports where it is. */
    public static void reportLocation() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(40.4168);
        location.setLongitude(-3.7038);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(location);
        idle();
    }

    /** The card on top of the stack, showing the next profile of the queue, or null. */
    public static CardStackFragment topCard(FragmentActivity activity) {
        Profile next = SessionManager.getInstance().getNextProfile();
        if (next == null) {
            return null;
        }
        for (CardStackFragment card : fragments(activity, CardStackFragment.class)) {
            if (card.getProfile() != null && next.getProfileId().equals(card.getProfile().getProfileId()) && card.getView() != null
                    && card.getView().isShown()) {
                return card;
            }
        }
        return null;
    }

    /** Lets animations and delayed posts of this many milliseconds run. */
    public static void settle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            idle();
        }
    }

    /** The rates the server recorded from this user: "to:rate" each. */
    public static List<String> serverRates(String from) {
        List<String> res = new ArrayList<>();
        for (JsonObject r : LocalServer.rates(from)) {
            res.add(r.get("to").getAsString() + ":" + r.get("rate").getAsString());
        }
        return res;
    }

    /** The server holds this rate ("to:rate") from this user. */
    public static Condition rated(final String from, final String rate) {
        return new Condition() {
            @Override
            public boolean holds() {
                return serverRates(from).contains(rate);
            }
        };
    }

    /** The next activity this one started, once it is of this class. */
    public static Intent awaitStarted(final Activity from, final Class<? extends Activity> type) throws Exception {
        final Intent[] found = new Intent[1];
        waitUntil(type.getSimpleName() + " started", new Condition() {
            @Override
            public boolean holds() {
                Intent next;
                while ((next = shadowOf(from).getNextStartedActivity()) != null) {
                    if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                        found[0] = next;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Every fragment of this class, at any depth, that is added. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> List<T> fragments(FragmentActivity activity, Class<T> type) {
        List<T> res = new ArrayList<>();
        collect(activity.getSupportFragmentManager(), type, res);
        return res;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> void collect(FragmentManager fm, Class<T> type, List<T> res) {
        for (Fragment f : fm.getFragments()) {
            if (f == null || !f.isAdded()) {
                continue;
            }
            if (type.isInstance(f)) {
                res.add((T) f);
            }
            collect(f.getChildFragmentManager(), type, res);
        }
    }

    /** A vertical drag of the view by dy pixels (negative is up), in small steps. */
    public static void drag(View view, float dy) {
        int[] loc = new int[2];
        view.getLocationInWindow(loc);
        float x = loc[0] + view.getWidth() / 2f, y = loc[1] + view.getHeight() / 3f;
        long down = SystemClock.uptimeMillis();
        dispatch(view, down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            SystemClock.sleep(5);
            dispatch(view, down, MotionEvent.ACTION_MOVE, x, y + dy * i / 10);
        }
        dispatch(view, down, MotionEvent.ACTION_UP, x, y + dy);
        idle();
    }

    private static void dispatch(View view, long down, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        ((View) view.getRootView()).dispatchTouchEvent(e);
        e.recycle();
    }

    /** The dialog on screen now. */
    public static Dialog dialog() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog is shown", dialog);
        return dialog;
    }

    /** Taps the view that holds this text. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull("\"" + text + "\" is not on screen", view);
        tap(view);
    }

    /** A finger down and up on the middle of the view, without moving. */
    public static void tap(View view) {
        assertNotNull(view);
        int[] loc = new int[2];
        view.getLocationInWindow(loc);
        float x = loc[0] + view.getWidth() / 2f, y = loc[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        dispatch(view, down, MotionEvent.ACTION_DOWN, x, y);
        dispatch(view, down, MotionEvent.ACTION_UP, x, y);
        idle();
    }

public static Activity activityOf(View view) {
        return (Activity) view.getContext();
    }
}
