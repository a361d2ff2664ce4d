/*
 * Tests the full-screen profile reached from the collection's history, rated there against the
 * local server. Each test seeds a rate so the profile appears in the history.
 * openFromHistoryController then opens the COLLECTION tab, taps the name, builds
 * SeeProfileActivity over the main screen and waits for the profile's card. card() returns the
 * first CardStackFragment only while its view is shown, so both the waits and the final card
 * checks rely on it, while rate counts on the server show whether a rate was sent.
 */
package com.velrevio.velrevio.collection;

import static com.velrevio.velrevio.testsupport.AppTestSupport.waitUntil;
import static com.velrevio.velrevio.testsupport.AppTestSupport.find;
import static com.velrevio.velrevio.swipecards.DiscoverySupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.testsupport.AppTestSupport.Condition;
import com.velrevio.velrevio.activities.MainActivity;
import com.velrevio.velrevio.activities.ModalActivity;
import com.velrevio.velrevio.fragments.ErrorFragment;
import com.velrevio.velrevio.activities.SeeProfileActivity;
import com.velrevio.velrevio.swipecards.DiscoverySupport;
import com.velrevio.velrevio.swipecards.cardstackviews.CardStackFragment;
import com.velrevio.velrevio.ui.InstagramUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import localserver.LocalServer;

/**
 * A profile opened full screen from the collection, rated there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SeeProfileTest {

    @After
    public void tearDown() {
        DiscoverySupport.tearDown();
    }

    @Test
    public void aPassedProfileIsLikedBySwipeAfterOneQuestion() throws Exception {
        final String me = signIn();
        // A pass on record lets the profile be found in the history and makes the later like a
        // change of rate.
        LocalServer.addRate(me, "2005", "pass", null);
        final SeeProfileActivity see = openFromHistory("Morgan");

        // This drag is the like swipe; because it changes the stored pass, a confirmation dialog
        // appears.
        drag(card(see).getView(), -400);
        // Changing a rate is asked once.
        tap(dialog().findViewById(R.id.tv_dialog_ok));
        // The server must record the flirt, and only then does the screen finish.
        waitUntil("the like on the server", rated(me, "2005:flirt"));
        waitUntil("the screen closed", new Condition() {
            @Override
            public boolean holds() {
                return see.isFinishing();
            }
        });
    }

    @Test
    public void likingALikedProfileAgainOnlyShowsTheBanner() throws Exception {
        final String me = signIn();
        LocalServer.addRate(me, "2003", "flirt", null);
        SeeProfileActivity see = openFromHistory("Chris");

        // The like button on a profile that is already liked shows a banner instead of rating
        // again.
        card(see).getView().findViewById(R.id.bt_liker).performClick();
        settle(1000);
        // The banner is a PopupWindow, found through the application's shadow as the latest one
        // shown.
        PopupWindow banner = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no banner", banner);
        assertTrue(banner.isShowing());
        assertNotNull(find(banner.getContentView(), "You already like him"));
        settle(1000);
        // After a further settle the server still holds one rate, the seeded one.
        assertEquals(1, LocalServer.rates(me).size());
    }

    @Test
    public void aWinkTheServerRefusesShowsItsMessageAndKeepsTheProfile() throws Exception {
        final String me = signIn();
        LocalServer.addRate(me, "2003", "flirt", null);
        // The server has no wink left for this user, though the app's last count had some.
        LocalServer.setQuotas(50, 0, 3600);
        // The controller is kept so the wink modal can be built over it and back() can return to
        // it.
        ActivityController<SeeProfileActivity> controller = openFromHistoryController("Chris");
        final SeeProfileActivity see = controller.get();

        // The date-request control starts ModalActivity, which is then built over the profile
        // screen's controller.
        card(see).getView().findViewById(R.id.vg_send_date_request).performClick();
        Intent modal = awaitStarted(see, ModalActivity.class);
        ActivityController<ModalActivity> wink = over(controller, ModalActivity.class, modal);
        wink.get().findViewById(R.id.bt_send_wink).performClick();
        final ModalActivity winkScreen = wink.get();
        // The test waits for the modal to finish before back() returns to the profile screen.
        waitUntil("the modal closed", new Condition() {
            @Override
            public boolean holds() {
                return winkScreen.isFinishing();
            }
        });
        back(wink, controller);
        settle(1000);
        // The refusal shows as the exhausted-wink toast, with no ErrorFragment added, the card
        // still shown and no new rate stored.
        assertEquals(see.getString(R.string.date_request_exhausted_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, fragments(see, ErrorFragment.class).size());
        assertNotNull(card(see));
        assertEquals(1, LocalServer.rates(me).size());
    }

    @Test
    public void anInstagramLoginThatReturnsNoDataKeepsTheProfile() throws Exception {
        final String me = signIn();
        LocalServer.addRate(me, "2003", "flirt", null);
        SeeProfileActivity see = openFromHistory("Chris");
        // With an empty profile id the login screen finishes OK without any data.
        InstagramUtils.openInstagramLink(see, "");
        // openInstagramLink starts the login screen for a result; 108 is the request code the test
        // expects for it.
        ShadowActivity.IntentForResult started = shadowOf(see).getNextStartedActivityForResult();
        assertEquals(108, started.requestCode);

        // RESULT_OK is delivered with null data, and the profile screen must stay open and keep
        // its card.
        shadowOf(see).receiveResult(started.intent, Activity.RESULT_OK, null);
        settle(1000);
        assertFalse(see.isFinishing());
        assertNotNull(card(see));
    }

    /**
     * A shortcut for tests that need only the activity, not its controller.
     */
    static SeeProfileActivity openFromHistory(final String name) throws Exception {
        return openFromHistoryController(name).get();
    }

    /** The collection's History lists this name; a tap opens it full screen. */
    static ActivityController<SeeProfileActivity> openFromHistoryController(final String name) throws Exception {
        // The profile screen is built over this main-screen controller.
        ActivityController<MainActivity> controller = openTab("COLLECTION");
        final MainActivity main = controller.get();
        waitUntil(name + " in the history", new Condition() {
            @Override
            public boolean holds() {
                return find(main.getWindow().getDecorView(), name) != null;
            }
        });
        tap(main.getWindow().getDecorView(), name);
        // awaitStarted returns the intent that the tap started, which must target
        // SeeProfileActivity.
        Intent intent = awaitStarted(main, SeeProfileActivity.class);
        ActivityController<SeeProfileActivity> seeController = over(controller, SeeProfileActivity.class, intent);
        final SeeProfileActivity see = seeController.get();
        // The card loads asynchronously, and the controller is returned only once card() finds it
        // shown.
        waitUntil("the profile's card", new Condition() {
            @Override
            public boolean holds() {
                return card(see) != null;
            }
        });
        return seeController;
    }

    static CardStackFragment card(Activity activity) {
        // Casts to SeeProfileActivity, so any other activity fails with a ClassCastException.
        List<CardStackFragment> cards = fragments((SeeProfileActivity) activity, CardStackFragment.class);
        // Returns null when there is no card fragment, when it has no view yet, or when its view
        // is not shown.
        return cards.isEmpty() || cards.get(0).getView() == null || !cards.get(0).getView().isShown() ? null : cards.get(0);
    }
}
