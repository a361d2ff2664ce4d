/*
 * Checks that the discovery card stack rates its top card on the local server, both with the like
 * and pass buttons and with swipes. A like on someone who liked the user first opens BoomActivity
 * with a chat id. A swipe up likes and a swipe down passes. Each of the first two swipes asks for
 * confirmation in an AlertDialog, and a later swipe rates at once without a dialog.
 */
package com.velrevio.velrevio.swipecards;

import static com.velrevio.velrevio.testsupport.AppTestSupport.idle;
import static com.velrevio.velrevio.testsupport.AppTestSupport.waitUntil;
import static com.velrevio.velrevio.swipecards.DiscoverySupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.activities.BoomActivity;
import com.velrevio.velrevio.activities.MainActivity;
import com.velrevio.velrevio.session.SessionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import localserver.LocalServer;

/**
 * The DISCOVERY tab's card stack, filled from the local server's suggestions: the like and pass
 * buttons and the swipes rate the top card on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DiscoveryStackTest {

    /**
     * Cleans up through DiscoverySupport.tearDown after each test.
     */
    @After
    public void tearDown() {
        DiscoverySupport.tearDown();
    }

    @Test
    public void buttonsRateTheTopCardAndAMatchOpensBoom() throws Exception {
        final String me = signIn();
        MainActivity main = openDiscovery().get();

        // The person on top liked this user before: liking back is a match.
        final String first = SessionManager.getInstance().getNextProfile().getProfileId();
        // The top profile's "flirt" on this user is stored on the server first, so the like below
        // is mutual.
        LocalServer.addRate(first, me, "flirt", null);
        topCard(main).getView().findViewById(R.id.bt_liker).performClick();
        waitUntil("the like on the server", rated(me, first + ":flirt"));
        Intent boom = awaitStarted(main, BoomActivity.class);
        // A match must start BoomActivity with a chat id in its intent.
        assertNotNull(boom.getStringExtra("chat_id"));

        // After the like the queue has moved on, so the next profile is the new top card.
        final String second = SessionManager.getInstance().getNextProfile().getProfileId();
        topCard(main).getView().findViewById(R.id.bt_passr).performClick();
        waitUntil("the pass on the server", rated(me, second + ":pass"));
    }

    @Test
    public void swipesAreConfirmedOnceThenRate() throws Exception {
        final String me = signIn();
        MainActivity main = openDiscovery().get();

        final String first = SessionManager.getInstance().getNextProfile().getProfileId();
        // -400 px drags the card up, a like.
        drag(topCard(main).getView(), -400);
        // The title is read while the confirmation is still open, so the next profile is still the
        // swiped one.
        confirm("Do you like " + SessionManager.getInstance().getNextProfile().getName() + "?");
        waitUntil("the swiped-up like on the server", rated(me, first + ":flirt"));

        final String second = SessionManager.getInstance().getNextProfile().getProfileId();
        // +400 px drags the card down, a pass.
        drag(topCard(main).getView(), 400);
        confirm("Pass on " + SessionManager.getInstance().getNextProfile().getName() + "?");
        waitUntil("the swiped-down pass on the server", rated(me, second + ":pass"));

        // Asked once only: the next swipe up rates at once.
        settle(1000);
        final String third = SessionManager.getInstance().getNextProfile().getProfileId();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        drag(topCard(main).getView(), -400);
        // The same latest dialog before and after the drag proves that no new confirmation opened.
        assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());
        waitUntil("the third rate on the server", rated(me, third + ":flirt"));
    }

    /**
     * Checks that the latest AlertDialog is showing with this exact title, then presses its
     * positive button and runs the looper so the rate is sent.
     */
    private static void confirm(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no confirmation was asked", dialog);
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
