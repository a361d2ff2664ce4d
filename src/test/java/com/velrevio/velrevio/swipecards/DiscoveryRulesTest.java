/*
 * Covers two rules that apply to rates from the discovery stack. A pass made while the device has
 * no network reaches the server once connectivity returns, well before a 20 s retry. A date
 * request made with no requests left opens a reward dialog, whose invite button records an
 * invitation on the server without adding a rate. Connectivity is faked with setNetwork, which
 * changes the shadow ConnectivityManager and broadcasts the change.
 */
package com.velrevio.velrevio.swipecards;

import static com.velrevio.velrevio.testsupport.AppTestSupport.idle;
import static com.velrevio.velrevio.testsupport.AppTestSupport.waitUntil;
import static com.velrevio.velrevio.testsupport.AppTestSupport.find;
import static com.velrevio.velrevio.swipecards.DiscoverySupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.testsupport.AppTestSupport.Condition;
import com.velrevio.velrevio.activities.MainActivity;
import com.velrevio.velrevio.session.SessionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

/**
 * The rules the stack's rates rest on: a rate made offline waits for the network, and a wink
 * with none left asks for a reward instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DiscoveryRulesTest {

    /**
     * Cleans up through DiscoverySupport.tearDown after each test.
     */
    @After
    public void tearDown() {
        DiscoverySupport.tearDown();
    }

    @Test
    public void aRateMadeOfflineIsSentWhenTheNetworkReturns() throws Exception {
        final String me = signIn();
        MainActivity main = openDiscovery().get();
        setNetwork(false);

        // The top card's id is read before the pass, because the queue moves on once the card is
        // rated.
        final String id = SessionManager.getInstance().getNextProfile().getProfileId();
        topCard(main).getView().findViewById(R.id.bt_passr).performClick();
        settle(5000);
        // Offline, the pass must not be on the server even after the settle.
        assertFalse(rated(me, id + ":pass").holds());

        // Well before the 20 s retry, the network's return sends it.
        setNetwork(true);
        // Looper time at the network's return, the start of the 20 s bound.
        long back = SystemClock.uptimeMillis();
        // Each step moves the main looper 10 ms and sleeps 20 ms of real time so background calls
        // can finish; 500 steps cap the loop at 5000 ms of looper time.
        for (int i = 0; i < 500 && !rated(me, id + ":pass").holds(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(rated(me, id + ":pass").holds());
        // Under 20000 ms shows that the network's return sent the pass, not a later retry.
        assertTrue(SystemClock.uptimeMillis() - back < 20000);
    }

    @Test
    public void aWinkWithNoneLeftOpensTheRewardDialogWhoseInviteReachesTheServer() throws Exception {
        final String me = signIn();
        // Quotas are put on the server before the tab opens, so the app's answers after this point
        // carry them.
        LocalServer.setQuotas(50, 0, 3600);
        MainActivity main = openDiscovery().get();
        // The answer to a rate tells the app how many winks are left: none.
        String passed = SessionManager.getInstance().getNextProfile().getProfileId();
        topCard(main).getView().findViewById(R.id.bt_passr).performClick();
        // The pass is awaited on the server so the app has received the rate's answer before the
        // date request is tapped.
        waitUntil("the pass on the server", rated(me, passed + ":pass"));
        settle(1000);

        topCard(main).getView().findViewById(R.id.vg_send_date_request).performClick();
        final Dialog reward = dialog();
        assertTrue(find(reward.getWindow().getDecorView(), main.getString(R.string.date_request_not_remaining_title)) != null);
        assertTrue(find(reward.getWindow().getDecorView(), main.getString(R.string.reward_invite_text_date_request)) != null);
        reward.findViewById(R.id.bt_reward_invite).performClick();
        waitUntil("the invitation on the server and the dialog closed", new Condition() {
            @Override
            public boolean holds() {
                // Passes only once exactly one invitation is recorded and the dialog has closed.
                return LocalServer.recorded("invitation").size() == 1 && !reward.isShowing();
            }
        });
        // Only the earlier pass is a rate; the date request and the invite added none.
        assertEquals(1, LocalServer.rates(me).size());
    }

    /** The device loses or regains its Wi-Fi, and says so. */
    static void setNetwork(boolean connected) {
        // Sets a connected Wi-Fi network as the active one, or null for none.
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
        // Broadcasts the connectivity change so receivers registered in the app learn of it; idle
        // then delivers it on the main looper.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }
}
