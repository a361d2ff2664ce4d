/*
 * Drives MainActivity for a user signed in against the local server, opening it with an optional
 * selected_current_tab extra and checking which fragment sits in content_frame after tab taps,
 * recreation, a dating-mode change, an incoming chat message and back. Each test starts the server
 * and signs in before any screen opens. tearDown destroys every screen opened through
 * ScreenSupport, stops its services and closes any chat client a test connected, so nothing
 * outlives its test. The helpers shown and tapTab both settle, so fragment transactions and
 * started services have run before anything is read.
 */
package com.velrevio.velrevio.activities;

import static com.velrevio.velrevio.activities.ScreenSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.adapters2.FriendsTabsFragment;
import com.velrevio.velrevio.apimanager.ApiManager;
import com.velrevio.velrevio.collection.CollectionFragment;
import com.velrevio.velrevio.fragments.ChatsFragment;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.settings.ConfigurationFragment;
import com.velrevio.velrevio.swipecards.cardstackviews.DiscoveryFragment;
import com.velrevio.velrevio.testsupport.AppTestSupport;
import com.velrevio.velrevio.views.TabBarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

import localserver.ChatClient;
import localserver.LocalServer;

/**
 * The main screen of a signed-in user in dating mode: the tabs and their fragments, the tab asked
 * for, recreation, a mode change, badges, back.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Chat connection opened by the badge test as another user; it stays null in every other test,
     * which is why tearDown checks it before closing.
     */
    private ChatClient friend;

    /**
     * The server has to be up first, because signIn goes through it.
     */
    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.signIn();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after a failed assertion too, so the next test starts with no activity open and no
        // service running.
        closeAll();
        if (friend != null) {
            friend.closeBlocking();
        }
    }

    /**
     * A null tab leaves the extra out, so MainActivity picks its own first tab, which in dating
     * mode is Discovery, as eachTabShowsItsFragment checks.
     */
    private static ActivityController<MainActivity> openMain(String tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (tab != null) {
            intent.putExtra("selected_current_tab", tab);
        }
        // open runs started services, builds the activity through setup, records the controller
        // for closeAll and settles.
        return open(MainActivity.class, intent);
    }

    private static TabBarView tabs(MainActivity main) {
        return (TabBarView) main.findViewById(R.id.tabs);
    }

    /**
     * Settles first because a tab tap commits its fragment transaction later; reading
     * content_frame at once could return the previous fragment.
     */
    private static Fragment shown(MainActivity main) {
        settle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Turns a tag into its child index and taps that child; for a missing tag getTabPosition gives
     * -1, getChildAt then gives null and tap fails its assertNotNull.
     */
    private static void tapTab(MainActivity main, String tag) {
        tap(tabs(main).getChildAt(tabs(main).getTabPosition(tag)));
    }

    @Test
    public void eachTabShowsItsFragment() {
        MainActivity main = openMain(null).get();
        assertTrue(shown(main) instanceof DiscoveryFragment);

        // Tag and expected fragment class for each tab, tapped in this order; ending on DISCOVERY
        // checks that going back to the first tab works as well.
        Object[][] expected = {
                {"COLLECTION", CollectionFragment.class},
                {"FRIENDS", FriendsTabsFragment.class},
                {"CHATS", ChatsFragment.class},
                {"CONFIGURATION", ConfigurationFragment.class},
                {"DISCOVERY", DiscoveryFragment.class},
        };
        for (Object[] tab : expected) {
            tapTab(main, (String) tab[0]);
            Fragment fragment = shown(main);
            assertEquals(tab[1], fragment.getClass());
            // isShown is false if the fragment was added but its view or an ancestor stays hidden.
            assertTrue(fragment.getView().isShown());
            assertEquals(tab[0], tabs(main).getCurrentFragmentTag());
        }
        // Dating mode has five tabs; the incognito set checked later has three.
        assertEquals(5, tabs(main).getChildCount());
    }

    @Test
    public void tabAskedForIsShownAndKeptWhenTheScreenIsRecreated() {
        ActivityController<MainActivity> controller = openMain("CHATS");
        assertTrue(shown(controller.get()) instanceof ChatsFragment);

        // After recreate, controller.get() returns the new activity instance, so every lookup
        // below goes through the controller rather than an old reference.
        controller.recreate();
        settle();
        assertTrue(shown(controller.get()) instanceof ChatsFragment);
        assertEquals("CHATS", tabs(controller.get()).getCurrentFragmentTag());
    }

    @Test
    public void chatsPlaceholderButtonGoesToDiscovery() {
        MainActivity main = openMain("CHATS").get();
        // The placeholder button is looked up inside content_frame, so a view with the same id
        // elsewhere in the layout is not tapped.
        tap(main.findViewById(R.id.content_frame).findViewById(R.id.bt_placeholder_empty));
        assertTrue(shown(main) instanceof DiscoveryFragment);
    }

    @Test
    public void leavingDatingModeRebuildsTheTabsAndLeavesTheChatsTab() {
        MainActivity main = openMain("CHATS").get();
        // As the edit-profile page saves invisible mode.
        SessionManager.getInstance().getUser().setIsDatingModeEnabled(false);
        // The tab bar changes only after this call's round trip to the server, hence the waitFor
        // below rather than an immediate check.
        ApiManager.setUser2("is_dating");

        final TabBarView tabs = tabs(main);
        // Polls, running started services each time, until the bar holds the three tabs of the
        // incognito set.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabs.getChildCount() == 3;
            }
        });
        // -1 is getTabPosition's answer for a tag not in the bar; the screen was on CHATS, so it
        // has to fall back to FRIENDS.
        assertEquals(-1, tabs.getTabPosition("CHATS"));
        assertTrue(shown(main) instanceof FriendsTabsFragment);
    }

    @Test
    public void messageInANewFriendChatCountsOnTheFriendsTab() throws Exception {
        MainActivity main = openMain(null).get();
        // The badge view inside the FRIENDS tab itself, read again on every poll so the later
        // count is seen.
        final TextView badge = (TextView) tabs(main).getChildAt(tabs(main).getTabPosition("FRIENDS"))
                .findViewById(R.id.tv_tab_notification);
        // The three Facebook friends who use the app are new.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "3".contentEquals(badge.getText());
            }
        });

        // Connects to the chat server as user 2001 and opens a friend chat with the signed-in
        // user; its first message should raise the badge from 3 to 4.
        friend = LocalServer.chatAs("2001");
        String chatId = friend.newFriendChat(SessionManager.getInstance().getUser().getProfileId());
        friend.sendText(chatId, "Hi Sam");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "4".contentEquals(badge.getText());
            }
        });
        // Visibility is checked as well, since a count in a hidden view would still pass the text
        // check.
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    @Test
    public void ownProfileOnTheSettingsTabHidesTheTabBarUntilItIsClosed() {
        MainActivity main = openMain("CONFIGURATION").get();
        // The tab bar's container is tab_size high while the settings list is shown.
        View tabBar = main.findViewById(R.id.vg_tabs_container);
        int height = main.getResources().getDimensionPixelSize(R.dimen.tab_size);
        assertEquals(height, tabBar.getHeight());

        // Opening one's own profile collapses the bar; idleFor runs a second of main-looper time
        // so any delayed height change has taken place.
        tap(main.findViewById(R.id.vw_settings_profile_container));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The layout params are read because they hold the height that was set, whether or not a
        // layout pass has run since.
        assertEquals(0, tabBar.getLayoutParams().height);

        // The profile page's back button, found under content_frame.
        tap(main.findViewById(R.id.content_frame).findViewById(R.id.bt_back));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(height, tabBar.getLayoutParams().height);
    }

    @Test
    public void backClosesTheApp() {
        MainActivity main = openMain(null).get();
        // Back on the main screen finishes the activity instead of going to an earlier tab.
        main.onBackPressed();
        settle();
        assertTrue(main.isFinishing());
    }
}
