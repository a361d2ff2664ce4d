/*
 * Exercises one card of the discovery stack on a fixed 360x640 dp xhdpi screen, with native
 * graphics so that measured positions are real. Tests open the DISCOVERY tab and take the top
 * card's view. They then drive its details panel, its photo pager and grid, and the gallery it
 * opens. Gallery returns are replayed by hand: the gallery is put over the main controller, its
 * result goes to MainActivity through onActivityReenter and receiveResult, and back then returns
 * to the main controller.
 */
package com.velrevio.velrevio.swipecards;

import static com.velrevio.velrevio.testsupport.AppTestSupport.idle;
import static com.velrevio.velrevio.testsupport.AppTestSupport.find;
import static com.velrevio.velrevio.swipecards.DiscoverySupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.activities.MainActivity;
import com.velrevio.velrevio.gallery.GalleryImageActivity;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.swipecards.cardstackviews.CardStackFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * One card of the stack: its details open and close, its photos show as a pager or a grid, and
 * a photo opens the gallery.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardTest {

    /**
     * Cleans up through DiscoverySupport.tearDown after each test.
     */
    @After
    public void tearDown() {
        DiscoverySupport.tearDown();
    }

    @Test
    public void detailsExpandAndBackCollapsesThem() throws Exception {
        signIn();
        MainActivity main = openDiscovery().get();
        CardStackFragment card = topCard(main);
        View view = card.getView();
        // Alex: an architect from art school, into hiking, coffee and design.
        view.findViewById(R.id.vg_card_basic_details).performClick();
        // The expansion is animated, so time is let pass before the expanded state and its texts
        // are checked.
        settle(1000);
        assertTrue(card.isDetailsExpanded());
        assertNotNull(find(view, "Architect"));
        assertNotNull(find(view, "hiking"));
        assertNotNull(find(view, "coffee"));

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle(1000);
        assertFalse(card.isDetailsExpanded());
        // The back key was used by the card; the activity must still be running.
        assertFalse(main.isFinishing());

        // Collapsed, the card swipes again (the first swipe asks for a confirmation).
        drag(view, -400);
        // A drag of -400 px is a swipe up; a shown dialog proves the collapsed card handles swipes
        // again.
        assertTrue(dialog().isShowing());
    }

    @Test
    public void photosSwitchToTheGridAndTheGalleryReturnSelectsAPhoto() throws Exception {
        signIn();
        ActivityController<MainActivity> controller = openDiscovery();
        MainActivity main = controller.get();
        CardStackFragment card = topCard(main);
        View view = card.getView();
        ViewPager pager = (ViewPager) view.findViewById(R.id.card_photos_pager);
        ViewPager grid = (ViewPager) view.findViewById(R.id.card_photos_grid);
        settle(500);
        // The card's pager holds one page per photo of the top profile, three here.
        assertEquals(3, pager.getAdapter().getCount());

        // A tap on the first photo opens the gallery on it.
        tap(view.findViewWithTag("tag_photo_pager_0"));
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull("the gallery did not open", opened);
        assertEquals(GalleryImageActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The gallery receives the tapped photo's index in the "bundle" extra, 0 for the first
        // pager photo.
        assertEquals(0, opened.intent.getBundleExtra("bundle").getInt("position"));

        // In the gallery the person moves to the third photo and goes back.
        ActivityController<GalleryImageActivity> galleryController = over(controller, GalleryImageActivity.class, opened.intent);
        GalleryImageActivity gallery = galleryController.get();
        ViewPager galleryPager = (ViewPager) gallery.findViewById(R.id.images_gallery_pager);
        assertEquals(3, galleryPager.getAdapter().getCount());
        galleryPager.setCurrentItem(2);
        idle();
        gallery.onBackPressed();
        idle();
        assertTrue(gallery.isFinishing());
        // The result reaches MainActivity by hand, both as a reenter and as an activity result,
        // matched to the intent that started the gallery.
        main.onActivityReenter(Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        shadowOf(main).receiveResult(opened.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        back(galleryController, controller);
        settle(500);
        // Leaving the gallery on its third photo (index 2) must leave the card's pager on index 2
        // too.
        assertEquals(2, pager.getCurrentItem());

        // The dots and the grid toggle lie over the photos, above the white of the details panel.
        View dots = view.findViewById(R.id.photos_page_indicator);
        int[] dotsAt = new int[2], panelAt = new int[2];
        dots.getLocationInWindow(dotsAt);
        view.findViewById(R.id.vg_card_details_container).getLocationInWindow(panelAt);
        assertTrue(dots.isShown());
        // The dots' bottom edge may sit at most half a like button below the details panel's top,
        // so they stay over the photos.
        assertTrue(dotsAt[1] + dots.getHeight() <= panelAt[1] + main.getResources().getDimension(R.dimen.like_button_half_size));
        tap(view.findViewById(R.id.card_photos_change_type));
        settle(1000);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, pager.getVisibility());
        // After the toggle the pager is gone and the grid shows the photos on a single page.
        assertEquals(1, grid.getAdapter().getCount());

        // A grid photo opens the gallery on that photo.
        tap(view.findViewWithTag("tag_photo_grid_1"));
        opened = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull("the gallery did not open from the grid", opened);
        // The grid photo tagged 1 opens the gallery at position 1.
        assertEquals(1, opened.intent.getBundleExtra("bundle").getInt("position"));
    }

    @Test
    public void likeButtonIsShownAgainAfterTheGalleryCloses() throws Exception {
        signIn();
        ActivityController<MainActivity> controller = openDiscovery();
        MainActivity main = controller.get();
        View view = topCard(main).getView();
        View like = view.findViewById(R.id.bt_liker);
        settle(500);
        assertEquals(View.VISIBLE, like.getVisibility());

        // The gallery opens from a photo; the like button stays out of its way meanwhile.
        tap(view.findViewWithTag("tag_photo_pager_0"));
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull("the gallery did not open", opened);
        // The gallery is started for a result with request code 1.
        assertEquals(1, opened.requestCode);
        assertEquals(View.GONE, like.getVisibility());
        ActivityController<GalleryImageActivity> galleryController = over(controller, GalleryImageActivity.class, opened.intent);
        GalleryImageActivity gallery = galleryController.get();
        gallery.onBackPressed();
        idle();
        main.onActivityReenter(Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        shadowOf(main).receiveResult(opened.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        back(galleryController, controller);
        settle(500);
        // Checked after the full return path (reenter, result and back), the same path as the grid
        // test.
        assertEquals("the like button stayed hidden after the gallery", View.VISIBLE, like.getVisibility());
    }
}
