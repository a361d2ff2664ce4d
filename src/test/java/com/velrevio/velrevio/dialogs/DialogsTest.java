/*
 * Opens each Dialogs factory on a bare activity built by Robolectric, reads the shown dialog back
 * through ShadowDialog and clicks its buttons as a user would. Every listener made by record
 * appends to the same clicks list, so a test checks both that a dialog closed and which callbacks
 * ran, in order. latest idles the main looper first because a dialog may only appear once queued
 * work has run. The countdown test instead advances the paused looper by set amounts and listens
 * on the event bus for the reset posted at zero.
 */
package com.velrevio.velrevio.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.baseactivities.BaseActivitiesTest;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.ResetPayload;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The dialogs the screens open through Dialogs, answered the way a person answers them.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * Built fresh by setUp for each test and taken through create, start and resume, so dialogs
     * have a live window to attach to.
     */
    private BaseActivitiesTest.PlainActivity activity;
    /**
     * Names appended by the recording listeners in click order; compared as a string such as
     * "[retry, no]".
     */
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(BaseActivitiesTest.PlainActivity.class).setup().get();
    }

    /**
     * The returned listener only appends name to clicks, which lets a test tell which button
     * fired.
     */
    private View.OnClickListener record(final String name) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.add(name);
            }
        };
    }

    /**
     * Idles the main looper before asking for the latest dialog, so a show that was posted to the
     * looper has already happened.
     */
    private static Dialog latest() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The view found by id must be a TextView; its current text is returned as a String.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void infoDialogAnswersItsButton() {
        Dialogs.showDismissableMessage(activity, "Saved", "All done", "Fine", record("ok"), null);
        Dialog dialog = latest();
        assertTrue(dialog instanceof InfoDialog);
        assertEquals("Saved", text(dialog, R.id.tv_dialog_title));
        assertEquals("All done", text(dialog, R.id.tv_dialog_message));
        assertEquals("Fine", text(dialog, R.id.tv_dialog_ok));

        // One OK click must both close the dialog and run the ok listener.
        dialog.findViewById(R.id.tv_dialog_ok).performClick();

        assertFalse(dialog.isShowing());
        assertEquals("[ok]", clicks.toString());
    }

    @Test
    public void confirmDialogAnswersBothButtons() {
        // The cancel listener is never clicked here, so this dialog adds only "retry" to the list.
        Dialogs.showTwoButtonDialog(activity, "Retry?", "It failed", "Retry", record("retry"), record("cancel"));
        Dialog dialog = latest();
        assertEquals("Retry", text(dialog, R.id.tv_dialog_ok));
        dialog.findViewById(R.id.tv_dialog_ok).performClick();
        assertFalse(dialog.isShowing());

        // The question with a plain listener: its cancel button closes it and runs nothing.
        Dialogs.showButtonDialog(activity, "Leave chat?", null, "Delete", new Dialogs.QuestionAlertDialogClickListener() {
            @Override
            public void onButtonClick() {
                clicks.add("delete");
            }
        });
        Dialog question = latest();
        // A null message hides the message view instead of showing empty text.
        assertEquals(View.GONE, question.findViewById(R.id.tv_dialog_message).getVisibility());
        question.findViewById(R.id.tv_dialog_cancel).performClick();
        assertFalse(question.isShowing());

        Dialogs.showTwoChoiceDialog(activity, "Rate again?", "Already rated", record("yes"), record("no"));
        Dialog choice = latest();
        // Unlike the question above, cancel on the two-choice dialog runs its second listener,
        // which is where "no" comes from.
        choice.findViewById(R.id.tv_dialog_cancel).performClick();
        assertFalse(choice.isShowing());

        // "delete" is absent because only cancel was pressed on the question.
        assertEquals("[retry, no]", clicks.toString());
    }

    @Test
    public void loadingDialogShowsAndDismisses() {
        LoadingDialog dialog = Dialogs.showResourceDialog(activity, R.color.blue);
        assertTrue(dialog.isShowing());
        // The spinner view must be part of the loading dialog's layout.
        assertNotNull(dialog.findViewById(R.id.pb_dialog));

        // Back does not close it; only the work that opened it does.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        Dialogs.dismissSafely(dialog);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void countdownDialogCountsDownAndPostsResetAtZero() {
        final List<ResetPayload> resets = new ArrayList<>();
        Object subscriber = new Object() {
            @Subscribe
            public void onReset(ResetPayload payload) {
                resets.add(payload);
            }
        };
        // Registered before the dialog opens so the reset at zero cannot be missed; unregistered
        // in finally so the shared bus keeps no reference to this subscriber after the test.
        BusProvider.getBus().register(subscriber);
        try {
            Dialogs.showTimedDialog(activity, "Invisible mode", "Wait", 3);
            // latest() is not used here: the label is read before any idling, while it still shows
            // three seconds.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("00:00:03", text(dialog, R.id.tv_dialog_countdown));

            // After 1500 ms of looper time the three-second count is expected to read one second
            // left, with no reset yet and the dialog still open.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            assertEquals("00:00:01", text(dialog, R.id.tv_dialog_countdown));
            assertTrue(resets.isEmpty());
            assertTrue(dialog.isShowing());

            // Another 1600 ms brings the total to 3100 ms, past zero, so exactly one reset has
            // been posted and the dialog has closed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
            assertEquals(1, resets.size());
            assertFalse(dialog.isShowing());
        } finally {
            BusProvider.getBus().unregister(subscriber);
        }
    }
}
