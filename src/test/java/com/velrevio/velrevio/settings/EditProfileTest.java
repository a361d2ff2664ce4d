/*
 * Drives the edit-profile settings screen under Robolectric and checks each change against the
 * account the local server holds. The account is read back through serverUser with the id that
 * signIn returns in setUp. Each test opens the screen and works its views by id: typing, clicking
 * and picking in dialogs. It then waits with waitFor or idle for the asynchronous answer before
 * checking both the screen and the server. Helpers add hobbies through the add-hobby field, gather
 * the hobby tags from the view tree and flip the invisible-mode switch, and tearDown runs closeAll
 * after every test.
 */
package com.velrevio.velrevio.settings;

import static com.velrevio.velrevio.settings.SettingsSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.tags.Tag;
import com.velrevio.velrevio.views.CounterEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Edit profile: texts, hobbies, birthday and invisible mode, saved on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {
    /**
     * Account id from signIn, used by each test to fetch the server's copy of the user.
     */
    private String me;

    @Before
    public void setUp() {
        me = signIn();
    }

    @After
    public void tearDown() {
        closeAll();
    }

    /**
     * The add-hobby field is a compound view: text goes into its inner et_field and its own
     * tv_submit sends it, and idle then lets the tag and the counter update before the next call.
     */
    private static void addHobby(SettingsActivity screen, String hobby) {
        View field = screen.findViewById(R.id.et_add_hobby);
        ((EditText) field.findViewById(R.id.et_field)).setText(hobby);
        field.findViewById(R.id.tv_submit).performClick();
        idle();
    }

    /**
     * Returns a fresh list, so a caller can click a tag's delete button while looping over it
     * without the loop walking a changing view tree.
     */
    private static List<Tag> tags(View group) {
        List<Tag> res = new ArrayList<>();
        collectTags(group, res);
        return res;
    }

    /**
     * Depth-first walk in child order: a Tag is added and not searched further, a ViewGroup is
     * searched child by child, and any other view is ignored.
     */
    private static void collectTags(View view, List<Tag> res) {
        if (view instanceof Tag) {
            res.add((Tag) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTags(((ViewGroup) view).getChildAt(i), res);
            }
        }
    }

    /**
     * Saving closes the screen, so isFinishing is the sign that the save has gone through.
     */
    private static void waitFinishing(final SettingsActivity screen) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }

    private static void flipInvisible(SettingsActivity screen) {
        // The click is sent to the switch's inner vw_custom_switch_container rather than to
        // cs_invisible_mode itself, and idle lets the dialog it opens appear.
        screen.findViewById(R.id.cs_invisible_mode).findViewById(R.id.vw_custom_switch_container).performClick();
        idle();
    }

    @Test
    public void textsAndHobbiesAreSavedOnTheServer() throws Exception {
        // One photo is added to the one the account signs up with, reaching the two the server
        // asks for before a save is accepted.
        addPhotos(1);
        SettingsActivity screen = openSettings(EditProfileFragment.class);
        ((CounterEditText) screen.findViewById(R.id.et_about_me)).setText("Sea, books and long walks");
        ((EditText) screen.findViewById(R.id.et_job_title)).setText("Nurse");
        ((EditText) screen.findViewById(R.id.et_education_title)).setText("University of Leeds");
        addHobby(screen, "climbing");
        addHobby(screen, "jazz");
        addHobby(screen, "sailing");
        // One of them is taken out again with its delete button.
        for (Tag tag : tags(screen.findViewById(R.id.tg_hobbies))) {
            if (tag.getText().equals("jazz")) {
                tag.findViewById(R.id.iv_delete_tag).performClick();
            }
        }
        // Three hobbies added and one deleted leaves 2, shown against the limit of 6.
        assertEquals("2/6", ((TextView) screen.findViewById(R.id.tv_hobbies_counter)).getText().toString());
        menu(screen, R.id.save_profile);

        // Server fields are read only after the screen has finished, so the save has completed
        // before they are checked.
        waitFinishing(screen);
        assertEquals("Sea, books and long walks", serverUser(me).get("description").getAsString());
        assertEquals("Nurse", serverUser(me).get("job_title").getAsString());
        assertEquals("University of Leeds", serverUser(me).get("education").getAsString());
        JsonArray hobbies = serverUser(me).getAsJsonArray("hashtags");
        assertEquals(2, hobbies.size());
        // Only presence is checked, through the array's JSON text, so the stored order of the two
        // hobbies does not matter.
        assertTrue(hobbies.toString().contains("climbing") && hobbies.toString().contains("sailing"));
    }

    @Test
    public void saveWithTooFewPhotosIsRefusedAndSendsNothing() {
        // The signed-up account has one photo; the server asks for two.
        SettingsActivity screen = openSettings(EditProfileFragment.class);
        ((EditText) screen.findViewById(R.id.et_job_title)).setText("Nurse");
        // No photo is added in this test, so the save trips the minimum-photos check.
        menu(screen, R.id.save_profile);

        Dialog dialog = dialog();
        assertEquals(screen.getString(R.string.edit_profile_min_profile_photos_validation_error_title),
                ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        // The refusal keeps the screen open.
        assertFalse(screen.isFinishing());
        // toString works whether the field holds a string or JSON null, where Gson's getAsString
        // would throw on null.
        assertFalse(serverUser(me).get("job_title").toString().contains("Nurse"));
    }

    @Test
    public void hobbyFieldGoesAwayAtSixHobbies() {
        SettingsActivity screen = openSettings(EditProfileFragment.class);
        // Six additions fill the counter up to its limit of 6.
        for (int i = 1; i <= 6; i++) {
            addHobby(screen, "hobby" + i);
        }
        assertEquals("6/6", ((TextView) screen.findViewById(R.id.tv_hobbies_counter)).getText().toString());
        // At the limit the add field is hidden; deleting any one tag brings it back.
        assertEquals(View.GONE, screen.findViewById(R.id.et_add_hobby).getVisibility());
        tags(screen.findViewById(R.id.tg_hobbies)).get(0).findViewById(R.id.iv_delete_tag).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.et_add_hobby).getVisibility());
    }

    @Test
    public void birthdayFromThePickerIsSavedAtOnceAndThenLocked() {
        SettingsActivity screen = openSettings(EditProfileFragment.class);
        tap(screen, R.id.vg_age);
        Dialog picker = dialog();
        ((DatePicker) picker.findViewById(R.id.dp_dialog)).updateDate(1990, 2, 7);
        picker.findViewById(R.id.tv_dialog_ok).performClick();

        final TextView info = (TextView) screen.findViewById(R.id.tv_age_info);
        final String locked = screen.getString(R.string.edit_profile_age_already_changed);
        // The info text switching to the already-changed message marks that the save answer has
        // arrived.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return info.getText().toString().equals(locked);
            }
        });
        assertEquals("1990-3-7", serverUser(me).get("birthday").getAsString());
        assertTrue(serverUser(me).get("age_locked").getAsBoolean());
        // The age button shows the server's age value for the new birthday.
        assertEquals(serverUser(me).get("age").getAsString(),
                ((TextView) screen.findViewById(R.id.tv_age_btn)).getText().toString());

        // A second change is not offered.
        Dialog last = ShadowDialog.getLatestDialog();
        // With the age locked, tapping opens no dialog, so the latest dialog is still the old one.
        tap(screen, R.id.vg_age);
        assertSame(last, ShadowDialog.getLatestDialog());
        // The locked notice is drawn in red.
        assertEquals(Color.RED, info.getCurrentTextColor());
    }

    @Test
    public void invisibleModeTurnsDatingOffAndBackOnThenWaitsOutItsCountdown() {
        SettingsActivity screen = openSettings(EditProfileFragment.class);
        // Flipping the switch asks for confirmation first; only its OK button sends the change.
        flipInvisible(screen);
        dialog().findViewById(R.id.tv_dialog_ok).performClick();
        // The server's answer reloads the page: the dating-only sections go away.
        final View about = screen.findViewById(R.id.vw_about_me_container);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return about.getVisibility() == View.GONE;
            }
        });
        // Invisible mode on means dating off on the server.
        assertFalse(serverUser(me).get("is_dating").getAsBoolean());

        // Off again: the dialog's continue turns dating mode back on.
        flipInvisible(screen);
        dialog().findViewById(R.id.tv_dialog_ok).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return about.getVisibility() == View.VISIBLE;
            }
        });
        assertTrue(serverUser(me).get("is_dating").getAsBoolean());

        // Right after, invisible mode must wait: the switch goes back and a countdown shows.
        Dialog before = ShadowDialog.getLatestDialog();
        flipInvisible(screen);
        Dialog countdown = dialog();
        // assertNotSame shows that a fresh dialog opened, rather than the last confirmation still
        // being the latest.
        assertNotSame(before, countdown);
        assertEquals(screen.getString(R.string.edit_profile_dialog_invisible_mode_remaining_time),
                ((TextView) countdown.findViewById(R.id.tv_dialog_message)).getText().toString());
        assertFalse(((com.velrevio.velrevio.views.CustomSwitch) screen.findViewById(R.id.cs_invisible_mode)).isChecked());
        // After idling, dating is still on: the refused flip sent nothing to the server.
        idle();
        assertTrue(serverUser(me).get("is_dating").getAsBoolean());
    }
}
