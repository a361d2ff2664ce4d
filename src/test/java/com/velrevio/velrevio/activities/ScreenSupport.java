package com.velrevio.velrevio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.testsupport.AppTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The device's part for the start and main-screen tests: opens the activities the app starts,
 * runs the services it starts, waits for network answers; closeAll destroys every screen opened,
 * so none stays on the bus for the next test.
 */
final class ScreenSupport {
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private ScreenSupport() {
    }

    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        AppTestSupport.runStartedServices();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        settle();
        return controller;
    }

    /** The launcher activity, opened as the home screen opens it. */
    static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).get();
    }

    /** Waits for the app to start an activity, checks its type and opens it. */
    static <T extends Activity> T next(Class<T> type) {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(app).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return open(type, started[0]).get();
    }

    static void closeAll() {
        AppTestSupport.closeAll(opened);
        AppTestSupport.stopServices();
    }

    /** Taps a view, or the nearest parent that takes the tap (layout onClick rows). */
    static void tap(View view) {
        assertNotNull(view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    static void waitFor(Callable<Boolean> condition) {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                AppTestSupport.runStartedServices();
                return condition.call();
            }
        });
    }

    /** Lets the main looper and the services run until the app is quiet for a moment. */
    static void settle() {
        final long end = System.currentTimeMillis() + 300;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    /** Waits for a dialog to show and returns it. */
    static Dialog shownDialog() {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    static String dialogTitle(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString();
    }
}
