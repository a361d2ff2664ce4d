/*
 * Checks, under Robolectric, two routes from errors to dialogs: an error code handed to
 * ErrorHandler reaches a bus subscriber that shows the ErrorResponse's alert over a plain
 * activity, and messages passed to showMessage appear one dialog at a time. Both tests idle the
 * main looper before reading ShadowDialog.getLatestDialog(), so posted work has run, and they
 * close each dialog through its OK view to check that it goes away.
 */
package com.velrevio.velrevio.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.baseactivities.BaseActivitiesTest;
import com.velrevio.velrevio.events.BusProvider;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * API errors reach the screen: an ErrorResponse as its alert, an AlertMessage through AlertQueue.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    /**
     * Reads the text of a TextView inside the dialog; a wrong view type fails the cast and a
     * missing id fails on null, so either ends the test.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void apiErrorShowsItsAlert() {
        final BaseActivitiesTest.PlainActivity activity = Robolectric.buildActivity(BaseActivitiesTest.PlainActivity.class).setup().get();
        // Anonymous subscriber acting as the screen in front: Otto matches the @Subscribe method
        // by its ErrorResponse parameter, and it shows the alert over the activity built above,
        // which is why that local is final.
        Object screen = new Object() {
            @Subscribe
            public void onApiError(ErrorResponse response) {
                response.showAlert(activity);
            }
        };
        BusProvider.getBus().register(screen);
        // Unregistering in finally keeps this subscriber off the shared bus even if the call or
        // the idle throws, so events from later tests don't reach it.
        try {
            // A 400 for a profile report is expected to come out as the incorrect-params title and
            // message checked below.
            ErrorHandler.getInstance().handleErrorCode(RequestType.REPORT_PROFILE, 400);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            BusProvider.getBus().unregister(screen);
        }

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.error_incorrect_params_title), text(dialog, R.id.tv_dialog_title));
        assertEquals(activity.getString(R.string.error_incorrect_params_msg), text(dialog, R.id.tv_dialog_message));

        // Clicking OK must dismiss the alert.
        dialog.findViewById(R.id.tv_dialog_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void queuedAlertsShowOneAfterAnotherOnTheScreenInFront() {
        // Alerts that earlier sessions in this JVM left behind are dropped, as a session reset does.
        AlertQueue.getInstance().clear();
        BaseActivitiesTest.PlainActivity activity = Robolectric.buildActivity(BaseActivitiesTest.PlainActivity.class).setup().get();

        // Both messages are queued back to back, yet only the first should be on screen until it
        // is acknowledged.
        ErrorHandler.getInstance().showMessage("First notice");
        ErrorHandler.getInstance().showMessage("Second notice");
        shadowOf(Looper.getMainLooper()).idle();

        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.sys_msg_alert_title), text(first, R.id.tv_dialog_title));
        assertEquals("First notice", text(first, R.id.tv_dialog_message));
        // The queue's alerts close only through their button.
        first.onBackPressed();
        assertTrue(first.isShowing());

        // Acknowledging the first lets the queue show the next, so the latest dialog afterwards is
        // the second one.
        first.findViewById(R.id.tv_dialog_ok).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second.isShowing());
        assertEquals("Second notice", text(second, R.id.tv_dialog_message));
        second.findViewById(R.id.tv_dialog_ok).performClick();
        assertFalse(second.isShowing());
    }
}
