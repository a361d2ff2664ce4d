/*
 * Checks that the search preferences page writes the chosen gender, distance unit, maximum
 * distance and age range to the local server, and that changing only the grid style is kept on the
 * device. Each test signs in a fresh user, opens a SettingsActivity on SearchPreferencesFragment,
 * changes controls as a person would, saves through the toolbar menu, then reads back the server's
 * copy of the user or the session user.
 */
package com.velrevio.velrevio.settings;

import static com.velrevio.velrevio.testsupport.AppTestSupport.tapText;
import static com.velrevio.velrevio.settings.SettingsSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.models.User;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.views.CustomSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Search preferences: who to meet, distance unit, how far, which ages; saved on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchPreferencesTest {
    /**
     * Profile id of the signed-in user, used to fetch that user's server record after each save.
     */
    private String me;

    /**
     * Runs before each test: signIn starts the local server, signs in and returns the session
     * user's profile id.
     */
    @Before
    public void setUp() {
        me = signIn();
    }

    /**
     * Destroys every activity opened through SettingsSupport, so no settings screen from one test
     * is still alive during the next.
     */
    @After
    public void tearDown() {
        closeAll();
    }

    /**
     * Reads the text the max-distance bar shows, found as the result TextView nested inside that
     * CustomSeekBar.
     */
    private static String distanceLabel(SettingsActivity screen) {
        return ((TextView) screen.findViewById(R.id.sb_max_distance).findViewById(R.id.tv_custom_seek_bar_result))
                .getText().toString();
    }

    @Test
    public void choicesAreSavedOnTheServer() {
        final SettingsActivity screen = openSettings(SearchPreferencesFragment.class);
        // The server's starting values are checked first, so the asserts after the save prove the
        // page changed them.
        assertEquals("male", serverUser(me).get("suggest_gender").getAsString());
        assertEquals("metric", serverUser(me).get("units").getAsString());

        tapText(screen.findViewById(R.id.ls_gender_interest), screen.getString(R.string.settings_search_preferences_gender_interest_female));
        String miles = screen.getString(R.string.settings_search_preferences_distance_unit_miles);
        tapText(screen.findViewById(R.id.rs_metrics_selector), miles);
        // The bar shows miles as soon as the unit is tapped: 100 km is 62 mi.
        assertEquals("62" + miles, distanceLabel(screen));
        ((CustomSeekBar) screen.findViewById(R.id.sb_max_distance)).setMaxValue(50);
        CustomSeekBar ages = (CustomSeekBar) screen.findViewById(R.id.sb_age_range);
        ages.setMinValue(25);
        ages.setMaxValue(40);
        // Saving sends the choices to the server, so the screen closes only after that call, hence
        // the wait below.
        menu(screen, R.id.save_preferences);

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        // Each serverUser call fetches the record again, so these asserts see the state after the
        // save finished.
        assertEquals("female", serverUser(me).get("suggest_gender").getAsString());
        assertEquals("imperial", serverUser(me).get("units").getAsString());
        assertEquals(50, serverUser(me).get("suggest_distance_max").getAsInt());
        assertEquals(25, serverUser(me).get("suggest_age_min").getAsInt());
        assertEquals(40, serverUser(me).get("suggest_age_max").getAsInt());
    }

    /**
     * Only the visualization style changes here, so saving needs no server call.
     */
    @Test
    public void gridStyleAloneIsKeptOnTheDeviceWithoutASync() {
        final SettingsActivity screen = openSettings(SearchPreferencesFragment.class);
        tapText(screen.findViewById(R.id.rs_visualization_style), screen.getString(R.string.settings_search_preferences_default_app_style_grid));
        menu(screen, R.id.save_preferences);

        // No sync to wait for: saved on the device, confirmed and closed at once.
        assertTrue(screen.isFinishing());
        // The toast confirms the save at once, without any wait.
        assertEquals(screen.getString(R.string.dialog_correctly_saved_data), ShadowToast.getTextOfLatestToast());
        assertEquals(User.VisualizationStyle.GRID, SessionManager.getInstance().getUser().getVisualizationStyle());
    }
}
