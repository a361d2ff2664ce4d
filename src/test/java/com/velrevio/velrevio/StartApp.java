package com.velrevio.velrevio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrevio.velrevio.swipecards.DiscoverySupport;
import com.velrevio.velrevio.testsupport.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

/**
 * The start command (README, "Start the app"): mvn test -Dtest=StartApp
 * <p>
 * Starts the local server and the app's launcher activity on a phone-sized screen, prints the
 * texts the screen shows and saves a screenshot in target/screens. With -Dstart.signIn=true it
 * taps the sign-in button and follows the app to each screen it opens (the choose-mode screen of a
 * new user: -Dstart.mode=full|incognito picks the mode tapped there), then taps each tab of the
 * main screen. It plays the part of the device only: it builds each activity the app starts and
 * taps what a person taps. Its name matches none of Surefire's test patterns, so a plain
 * {@code mvn test} leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private static final File SCREENS = new File("target/screens");

    private Application app;
    private ActivityController<? extends Activity> current;

    @Test
    public void start() throws Exception {
        LocalServer.start();
        app = RuntimeEnvironment.getApplication();
        // The device allows the app its location when asked.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        show(launch);
        shot("walkthrough");

        if (!Boolean.getBoolean("start.signIn")) {
            return;
        }
        tap(R.id.bt_fb_login, "Sign-in button");
        Activity next = follow();
        if (next == null) {
            System.out.println("The app opened no screen after sign-in.");
            return;
        }
        if (next.getClass().getSimpleName().equals("ChooseModeActivity")) {
            shot("choose_mode");
            boolean incognito = "incognito".equals(System.getProperty("start.mode"));
            tap(incognito ? R.id.iv_mode_incognito : R.id.iv_mode_full, incognito ? "Incognito mode" : "Full mode");
            next = follow();
            if (next == null) {
                System.out.println("The app opened no screen after the mode choice.");
                return;
            }
        }
        shot("main");

        // Each tab of the main screen's tab bar, as a person taps them.
        ViewGroup tabs = (ViewGroup) next.findViewById(R.id.tabs);
        if (tabs != null) {
            for (int i = 0; i < tabs.getChildCount(); i++) {
                View tab = tabs.getChildAt(i);
                String label = texts(tab).isEmpty() ? "tab " + i : texts(tab).get(0);
                System.out.println("\n>>> tap tab \"" + label + "\"");
                tab.performClick();
                // A screen the tab opens (the location one closes itself once allowed) is shown,
                // and the device reports where it is.
                Intent opened = shadowOf(next).getNextStartedActivity();
                if (opened != null) {
                    Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened)
                            .setup().pause().stop().destroy();
                }
                DiscoverySupport.reportLocation();
                settle(1500);
                print(next);
                shot("main_" + label.toLowerCase().replaceAll("[^a-z0-9]+", "_"));
            }
        }
    }

    /** Builds and shows the activity an intent names, as the system does, and prints its screen. */
    private Activity show(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> previous = current;
        if (previous != null) {
            previous.pause();
        }
        current = Robolectric.buildActivity(type, intent).setup();
        if (previous != null) {
            previous.stop();
            if (previous.get().isFinishing()) {
                previous.destroy();
            }
        }
        settle(1500);
        System.out.println("\n=== " + type.getSimpleName());
        print(current.get());
        return current.get();
    }

    /** Waits for the screen in front to start another one and shows it. */
    private Activity follow() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Intent started = shadowOf(current.get()).getNextStartedActivity();
            if (started == null) {
                started = shadowOf(app).getNextStartedActivity();
            }
            if (started != null) {
                return show(started);
            }
            settle(50);
        }
        print(current.get());
        return null;
    }

    private void tap(int id, String what) {
        View view = current.get().findViewById(id);
        System.out.println("\n>>> tap " + what);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Runs the main looper for a while, so network answers on other threads can come back, and
     * runs the services the app starts meanwhile.
     */
    private static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            AppTestSupport.runStartedServices();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** The texts on the screen in front, then those of a dialog it shows. */
    private static void print(Activity activity) {
        for (String text : texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            for (String text : texts(dialog.getWindow().getDecorView())) {
                System.out.println("  [dialog] " + text);
            }
        }
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0f) {
            return;
        }
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the window of the screen in front into target/screens/name.png. */
    private void shot(String name) throws Exception {
        View decor = current.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        SCREENS.mkdirs();
        File file = new File(SCREENS, name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("  [screenshot " + file.getPath() + "]");
    }
}
