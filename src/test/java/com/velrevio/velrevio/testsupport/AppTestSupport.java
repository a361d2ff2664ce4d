package com.velrevio.velrevio.testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrevio.velrevio.engines.FacebookEngine;
import com.velrevio.velrevio.session.SessionManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

/**
 * Shared test plumbing: the local server in its seed state and a session signed in the way the
 * app signs in (the Facebook stand-in's account, then POST /users through ApiManager).
 */
public final class AppTestSupport {

    /** A state a test waits for. */
    public interface Condition {
        boolean holds() throws Exception;
    }

    private AppTestSupport() {
    }

    /** Starts the local server (once per JVM) and puts it back to its seed state. */
    public static void startServer() {
        LocalServer.start();
        LocalServer.reset();
    }

    /** Signs the Facebook test account in, as Walkthrough's button does, and waits for the session. */
    public static void signIn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FacebookEngine.getInstance().logIn(activity);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SessionManager.getInstance().isLoggedIn();
            }
        });
    }

    /** Destroys the screens a test opened and empties the list; one the app destroyed is skipped. */
    public static void closeAll(List<ActivityController<?>> opened) {
        for (ActivityController<?> controller : opened) {
            try {
                if (!controller.get().isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            } catch (RuntimeException ignored) {
                // A screen that already finished itself.
            }
        }
        opened.clear();
    }

    private static Application servicesApp;
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /**
     * Plays the system's part for the services the app has started since the last call: creates
     * each one on its first start, hands it every start command, and lets bindService reach it.
     */
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        if (app != servicesApp) {
            servicesApp = app;
            services.clear();
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            ComponentName component = intent.getComponent();
            if (component == null) {
                continue;
            }
            ServiceController<? extends Service> controller = services.get(component.getClassName());
            if (controller == null) {
                try {
                    controller = Robolectric.buildService(
                            Class.forName(component.getClassName()).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                services.put(component.getClassName(), controller);
                shadowOf(app).setComponentNameAndServiceForBindService(component, controller.get().onBind(intent));
            }
            controller.withIntent(intent).startCommand(0, services.size());
        }
    }

    /** Destroys the services runStartedServices runs, so none stays on the bus for the next test. */
    public static void stopServices() {
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        services.clear();
    }

    /** Runs the main looper until the condition holds; background threads get time in between. */
    public static void waitFor(Callable<Boolean> condition) {
        waitFor(condition, 15000);
    }

    public static void waitFor(Callable<Boolean> condition, long timeoutMs) {
        long end = System.nanoTime() + timeoutMs * 1000000L;
        try {
            while (System.nanoTime() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached in " + timeoutMs + " ms");
    }

    /** Runs what the main looper has due in the next 100 ms of its clock. */
    public static void idle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Waits up to 15 s for the condition, running the main looper meanwhile. */
    public static void waitUntil(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting until " + what);
            }
            idle();
            Thread.sleep(20);
        }
    }

    /** The shown view under root holding exactly this text, or null. */
    public static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of a list that shows this text, or null; the list is laid out on a phone screen first. */
    public static View row(RecyclerView list, String text) {
        if (list == null) {
            return null;
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Clicks the clickable view that holds this text, then idles the main looper. */
    public static void tapText(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            fail("\"" + text + "\" is not on screen");
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
