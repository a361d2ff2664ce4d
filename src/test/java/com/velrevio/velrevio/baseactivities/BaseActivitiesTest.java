/*
 * Tests the base activity classes through small subclasses that other tests also build:
 * PlainActivity adds nothing, and ToolbarActivity fills the two toolbar hooks. The tests check
 * that a result delivered to the activity reaches an attached fragment, that
 * VelrevioUtils.closeApp finishes a running activity once the main looper runs, and that the
 * toolbar's home item finishes the screen.
 */
package com.velrevio.velrevio.baseactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.fragments.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The base screens: results reach the fragments, close_app closes the screen, home goes back.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivitiesTest {

    /**
     * Empty subclass so the base class can be built by Robolectric; public and static so other
     * test classes (AlertsTest) reuse it.
     */
    public static class PlainActivity extends BaseAppCompatActivity {
    }

    public static class ToolbarActivity extends BaseToolbarActivity {
        @Override
        protected void setupToolbarContent() {
            // Sets up the home-as-up flag and title that toolbarHomeButtonGoesBack checks.
            enableHomeAsUp();
            setTitle("Toolbar");
        }

        @Override
        protected void populateMenu(Menu menu) {
        }
    }

    public static class ResultFragment extends BaseFragment {
        /**
         * Starts at -1 so a result that never arrives is visible in the assertions.
         */
        int requestCode = -1;
        int resultCode;
        Intent data;

        public ResultFragment() {
            // Same tag as the transaction below adds the fragment under.
            super("RESULT");
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    @Test
    public void resultDeliveredToActivityReachesSubscribedFragment() {
        PlainActivity activity = Robolectric.buildActivity(PlainActivity.class).setup().get();
        ResultFragment fragment = new ResultFragment();
        // commitNow attaches the fragment at once, so it is in the manager before the result comes
        // in.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "RESULT").commitNow();

        // The activity starts the request, as NavigationUtils does, and gets the answer.
        Intent request = new Intent(Intent.ACTION_PICK);
        // The request code has to come back unchanged in the fragment.
        activity.startActivityForResult(request, 108);
        Intent answer = new Intent().putExtra("profile_id", "42");
        // The shadow matches this request to the one started and calls onActivityResult on the
        // activity, which is expected to pass the result on to its fragments.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);

        assertEquals(108, fragment.requestCode);
        assertEquals(Activity.RESULT_OK, fragment.resultCode);
        assertEquals("42", fragment.data.getStringExtra("profile_id"));
    }

    @Test
    public void closeAppBroadcastFinishesTheActivity() {
        ActivityController<PlainActivity> controller = Robolectric.buildActivity(PlainActivity.class).setup();
        assertFalse(controller.get().isFinishing());

        VelrevioUtils.closeApp();
        // Idling delivers whatever closeApp posted to the main looper before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void toolbarHomeButtonGoesBack() {
        ToolbarActivity activity = Robolectric.buildActivity(ToolbarActivity.class).setup().get();
        // The base class is expected to bind its toolbar field to the view with id toolbar.
        assertSame(activity.toolbar, activity.findViewById(com.velrevio.velrevio.R.id.toolbar));
        assertEquals("Toolbar", activity.getSupportActionBar().getTitle());
        // DISPLAY_HOME_AS_UP is a bit in the display options mask, so it is tested with a bitwise
        // AND.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // android.R.id.home is the id of the up button; true means the base class handled it.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));

        assertTrue(activity.isFinishing());
    }
}
