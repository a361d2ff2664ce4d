/*
 * Drives the app's network handling against the local test server. setUp starts the server and
 * gets the real ConnectivityManager. networkChanged fakes the active network on that manager's
 * shadow and then delivers the change broadcast to the receiver by hand. serverHasLike reads back
 * what the server stored. The single test signs in, resumes the session, goes offline and queues a
 * like, checks that the server has none, then brings Wi-Fi back and polls until the like arrives.
 */
package com.velrevio.velrevio.connectivitymanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;
import com.velrevio.velrevio.models.BasicProfileInterfaceModel;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.testsupport.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;

import localserver.LocalServer;

/**
 * A network change reaches the rate queue: a like made offline waits, and goes out as soon as the
 * network comes back (not at its 20 s retry, which the paused clock never reaches here).
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {

    private Application app;
    private ConnectivityManager connectivity;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * The shadow's active network is set before onReceive runs, so the receiver already sees the
     * new state; passing null means there is no active network at all.
     */
    private void networkChanged(NetworkInfo active) {
        shadowOf(connectivity).setActiveNetworkInfo(active);
        new ConnectivityReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * True as soon as any rate the server holds for the sender targets the given profile with the
     * "flirt" kind; an empty list gives false.
     */
    private static boolean serverHasLike(String from, String to) {
        for (JsonObject rate : LocalServer.rates(from)) {
            if (to.equals(rate.get("to").getAsString()) && "flirt".equals(rate.get("rate").getAsString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void likeMadeOfflineIsSentWhenTheNetworkComesBack() throws Exception {
        AppTestSupport.signIn();
        final String me = SessionManager.getInstance().getUser().getProfileId();
        SessionManager.getInstance().onAppResume(app);

        networkChanged(null);
        SessionManager.getInstance().getRateQueue().like(new BasicProfileInterfaceModel("2009", null, "Sky"));
        // Gives the queue a short real-time window to try sending; the empty rates list then shows
        // nothing got through while offline.
        Thread.sleep(300);
        assertTrue(LocalServer.rates(me).isEmpty());

        networkChanged(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Polls the server until the like shows up, with 5000 as the limit passed to waitFor.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return serverHasLike(me, "2009");
            }
        }, 5000);
    }
}
