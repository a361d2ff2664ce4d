/*
 * Walks the two multi-step form dialogs through their DialogState values (OPTIONS, REASON, LOADING
 * and, for the report, DONE) and checks which views each state shows. setUp starts the local
 * server, signs in and builds a plain activity, so the forms send real requests that the tests
 * then read back through LocalServer.recorded. The helpers read views by id: clickItem clicks a
 * list row, visible tests one view's visibility and text reads a label.
 */
package com.velrevio.velrevio.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.activities.Walkthrough;
import com.velrevio.velrevio.baseactivities.BaseActivitiesTest;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.testsupport.AppTestSupport;
import com.velrevio.velrevio.views.CounterEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import localserver.LocalServer;

/**
 * The delete-account and report-user forms: pick a reason, type it, send, see the end.
 */
@RunWith(RobolectricTestRunner.class)
public class FormDialogsTest {
    private BaseActivitiesTest.PlainActivity activity;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.signIn();
        activity = Robolectric.buildActivity(BaseActivitiesTest.PlainActivity.class).setup().get();
    }

    /**
     * Asks the adapter for the row view at position and clicks that view directly, so the row's
     * own click handler is what moves the dialog on; the ListView's item-click path is not used.
     */
    private static void clickItem(FormDialog dialog, int position) {
        ListView list = (ListView) dialog.findViewById(R.id.lb_dialog);
        list.getAdapter().getView(position, null, list).performClick();
    }

    /**
     * Only VISIBLE counts; both INVISIBLE and GONE give false.
     */
    private static boolean visible(FormDialog dialog, int id) {
        return dialog.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(FormDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void deleteAccountWalksReasonThenTextAndDeletes() {
        final String me = SessionManager.getInstance().getUser().getProfileId();
        DeleteAccountDialog dialog = Dialogs.showDeleteAccountDialog(activity);
        // The state field is read directly, which is possible because this test is in the same
        // package as the dialogs.
        assertEquals(DialogState.OPTIONS, dialog.state);
        assertTrue(visible(dialog, R.id.lb_dialog));
        assertFalse(visible(dialog, R.id.et_reason));
        assertEquals(activity.getString(R.string.settings_app_settings_unsubscribe_subtitle_first_step), text(dialog, R.id.tv_dialog_message));

        // First reason: "not understand".
        clickItem(dialog, 0);

        assertEquals(DialogState.REASON, dialog.state);
        assertFalse(visible(dialog, R.id.lb_dialog));
        assertTrue(visible(dialog, R.id.et_reason));
        assertEquals(activity.getString(R.string.settings_app_settings_unsubscribe_subtitle_second_step), text(dialog, R.id.tv_dialog_message));

        ((CounterEditText) dialog.findViewById(R.id.et_reason)).setText("Too few people near me");
        // The OK button appears once the reason field holds text.
        assertTrue(visible(dialog, R.id.tv_dialog_ok));
        dialog.findViewById(R.id.tv_dialog_ok).performClick();

        // While loading, the spinner replaces the button row and the dialog can no longer be
        // cancelled.
        assertEquals(DialogState.LOADING, dialog.state);
        assertTrue(visible(dialog, R.id.pb_dialog));
        assertFalse(visible(dialog, R.id.vg_ok_cancel_buttons));
        assertFalse(shadowOf(dialog).isCancelable());

        // The account is gone and the app starts over at the walkthrough.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both must hold: the server recorded the delete and the session is no longer
                // logged in.
                return !LocalServer.recorded("delete").isEmpty() && !SessionManager.getInstance().isLoggedIn();
            }
        });
        JsonObject deleted = LocalServer.recorded("delete").get(0);
        assertEquals(me, deleted.get("user").getAsString());
        // Row 0 is sent as the reason code "not_understand", alongside the typed text.
        assertEquals("not_understand", deleted.get("reason").getAsString());
        assertEquals("Too few people near me", deleted.get("message").getAsString());
        // getNextStartedActivity pops the first activity started on the application, which must be
        // the walkthrough.
        assertEquals(Walkthrough.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reportUserWalksOtherReasonToTheThanks() {
        final String me = SessionManager.getInstance().getUser().getProfileId();
        // Picks the first server user other than the signed-in one; other stays null if there is
        // none.
        String other = null;
        for (String id : LocalServer.userIds()) {
            if (!id.equals(me)) {
                other = id;
                break;
            }
        }
        // This call returns nothing, so the dialog is fetched through ShadowDialog once the main
        // looper is idle.
        Dialogs.showNotificationDialog(activity, other, true);
        shadowOf(Looper.getMainLooper()).idle();
        final ReportUserDialog dialog = (ReportUserDialog) ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.lb_dialog);
        // Four reasons; index 3 is the last one.
        assertEquals(4, list.getAdapter().getCount());

        // "Other" asks for the reason before sending.
        clickItem(dialog, 3);
        assertEquals(DialogState.REASON, dialog.state);
        // For this row the OK button stays hidden until a reason is typed.
        assertFalse(visible(dialog, R.id.tv_dialog_ok));

        CounterEditText reason = (CounterEditText) dialog.findViewById(R.id.et_reason);
        reason.setText("Fake profile");
        assertTrue(visible(dialog, R.id.tv_dialog_ok));
        // The counter shows characters left out of 300: "Fake profile" has 12, so it reads 288.
        assertEquals(String.valueOf(300 - "Fake profile".length()), text(dialog, R.id.tv_counter));
        dialog.findViewById(R.id.tv_dialog_ok).performClick();
        assertEquals(DialogState.LOADING, dialog.state);

        // DONE is reached only after the server answers, so the state is polled.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog.state == DialogState.DONE;
            }
        });
        assertEquals(activity.getString(R.string.report_user_thanks_message), text(dialog, R.id.tv_dialog_message));
        assertTrue(visible(dialog, R.id.tv_dialog_ok));
        // The thanks step keeps only the accept button, relabelled from the send text.
        assertFalse(visible(dialog, R.id.tv_dialog_cancel));
        assertEquals(activity.getString(R.string.button_accept), text(dialog, R.id.tv_dialog_ok));
        JsonObject report = LocalServer.recorded("report").get(0);
        assertEquals(other, report.get("profile").getAsString());
        assertEquals("Fake profile", report.get("message").getAsString());

        // Accepting the thanks closes the dialog.
        dialog.findViewById(R.id.tv_dialog_ok).performClick();
        assertFalse(dialog.isShowing());
    }
}
