/*
 * Exercises the COLLECTION tab of the main screen against the local server. Rates are seeded with
 * LocalServer.addRate before the tab opens, and the tests read the screen by finding views by
 * their text. Sign-in, tab opening, taps, settling and started-activity checks come from the
 * DiscoverySupport helpers, and DiscoverySupport.tearDown runs after each test. Screen changes
 * arrive asynchronously, so every check on the views polls a Condition through waitUntil, and the
 * fixed qualifiers give each test the same screen size and density.
 */
package com.velrevio.velrevio.collection;

import static com.velrevio.velrevio.testsupport.AppTestSupport.waitUntil;
import static com.velrevio.velrevio.testsupport.AppTestSupport.find;
import static com.velrevio.velrevio.swipecards.DiscoverySupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.squareup.otto.Subscribe;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.testsupport.AppTestSupport.Condition;
import com.velrevio.velrevio.activities.MainActivity;
import com.velrevio.velrevio.apimanager.responsesmodels.CollectionResponse;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.activities.SeeProfileActivity;
import com.velrevio.velrevio.engines.ProfileInterface;
import com.velrevio.velrevio.swipecards.DiscoverySupport;
import com.velrevio.velrevio.swipecards.cardstackviews.DiscoveryFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

/**
 * The COLLECTION tab: the history of rated profiles with its filter, the received winks, and the
 * empty state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CollectionTest {

    @After
    public void tearDown() {
        DiscoverySupport.tearDown();
    }

    @Test
    public void historyListsTheRatesFiltersThemAndOpensAProfile() throws Exception {
        // Seeds three rates on the server before the tab opens, two flirts and one pass, so the
        // first load already holds them.
        String me = signIn();
        LocalServer.addRate(me, "2003", "flirt", null);
        LocalServer.addRate(me, "2005", "pass", null);
        LocalServer.addRate(me, "2009", "flirt", null);
        final MainActivity main = openTab("COLLECTION").get();
        final View screen = main.getWindow().getDecorView();
        waitUntil("the rated profiles listed", new Condition() {
            @Override
            public boolean holds() {
                return find(screen, "Chris") != null && find(screen, "Morgan") != null && find(screen, "Sky") != null;
            }
        });

        // The Passed filter keeps only pass rates, so only the one passed profile stays listed.
        tap(screen, "Passed");
        waitUntil("only the passed profile", new Condition() {
            @Override
            public boolean holds() {
                return find(screen, "Morgan") != null && find(screen, "Chris") == null && find(screen, "Sky") == null;
            }
        });

        // Tapping a row starts the full-screen profile; its intent carries the rated profile under
        // profile_interface, whose id must be the passed one.
        tap(screen, "Morgan");
        Intent see = awaitStarted(main, SeeProfileActivity.class);
        ProfileInterface profile = see.getExtras().getParcelable("profile_interface");
        assertEquals("2005", profile.getProfileId());
    }

    @Test
    public void historyPagesToItsLastPageAndStops() throws Exception {
        String me = signIn();
        // Rates every user on the server except the signed-in one, so the history fills more than
        // one page.
        for (String id : LocalServer.userIds()) {
            if (!id.equals(me)) {
                LocalServer.addRate(me, id, "pass", null);
            }
        }
        final List<CollectionResponse> pages = new ArrayList<>();
        // Otto delivers each CollectionResponse posted on the bus to this subscriber, so pages
        // records every history page the app receives.
        Object counter = new Object() {
            @Subscribe
            public void onPage(CollectionResponse page) {
                pages.add(page);
            }
        };
        BusProvider.getBus().register(counter);
        try {
            final MainActivity main = openTab("COLLECTION").get();
            final RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_container);
            // The server pages by five: the short first page brings the second, the last one.
            waitUntil("both pages of history", new Condition() {
                @Override
                public boolean holds() {
                    return pages.size() == 2 && list.getAdapter().getItemCount() == 11;
                }
            });
            // The second page comes back with no cursor, which marks it as the last.
            assertNull(pages.get(1).getCursor());
            // Scrolled to its end, the list asks for nothing more and shows no loading row.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            // Waits out any load that the scroll could trigger; the page count, the item count and
            // the missing loading row then show that none was made.
            settle(2000);
            assertEquals(2, pages.size());
            assertEquals(11, list.getAdapter().getItemCount());
            assertNull(main.findViewById(R.id.pb_collection_loading_more));
        } finally {
            // Unregistered in finally so that the subscriber does not stay on the app-wide bus
            // when an assertion fails.
            BusProvider.getBus().unregister(counter);
        }
    }

    @Test
    public void aLikedWinkRatesItsSenderAndLeavesTheList() throws Exception {
        final String me = signIn();
        final MainActivity main = openTab("COLLECTION").get();
        final View screen = main.getWindow().getDecorView();
        // Switches to the Winks sub-tab; both received winks must be listed before one is liked.
        tap(screen, "Winks");
        waitUntil("the received winks listed", new Condition() {
            @Override
            public boolean holds() {
                return find(screen, "Coffee this week?") != null && find(screen, "Hi! Loved your photos.") != null;
            }
        });

        View row = find(screen, "Coffee this week?");
        // Walks up from the message text to the first ancestor that holds a like button, which is
        // that wink's row, so the like is not taken from another row.
        while (row.findViewById(R.id.bt_wink_like) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.bt_wink_like).performClick();
        // rated polls the server for this user's flirt rate on the wink's sender.
        waitUntil("the like on the server", rated(me, "2004:flirt"));
        waitUntil("the row gone", new Condition() {
            @Override
            public boolean holds() {
                return find(screen, "Coffee this week?") == null;
            }
        });
        // The other wink stays listed, so only the liked row was removed.
        assertNotNull(find(screen, "Hi! Loved your photos."));
    }

    @Test
    public void anEmptyCollectionSendsThePersonToDiscovery() throws Exception {
        // No rates are seeded, so the history is empty.
        signIn();
        final MainActivity main = openTab("COLLECTION").get();
        final View screen = main.getWindow().getDecorView();
        waitUntil("the empty collection", new Condition() {
            @Override
            public boolean holds() {
                return find(screen, "Go to Discovery") != null;
            }
        });
        // The tabs keep their labels when HISTORY gives way to the empty state.
        assertNotNull(find(screen, "Winks"));
        tap(screen, "Go to Discovery");
        waitUntil("the DISCOVERY tab", new Condition() {
            @Override
            public boolean holds() {
                // Exactly one DiscoveryFragment must exist and be visible, which shows the tab
                // switched rather than a second fragment being added.
                return fragments(main, DiscoveryFragment.class).size() == 1 && fragments(main, DiscoveryFragment.class).get(0).isVisible();
            }
        });
    }
}
