package com.velrevio.velrevio.testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrevio.velrevio.engines.FacebookEngine;
import com.velrevio.velrevio.session.SessionManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import localserver.LocalServer;

/**
 * Shared test plumbing: the local server in its seed state and a session signed in the way the
 * app signs in (the Facebook stand-in's account, then POST /users through ApiManager).
 */
public final class AppTestSupport {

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
