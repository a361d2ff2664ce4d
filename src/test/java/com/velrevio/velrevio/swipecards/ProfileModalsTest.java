/*
 * Drives two actions on the top discovery card end to end, through the app's screens and the local
 * server. Each test signs in, opens discovery until a card shows, clicks a button on that card and
 * waits for MainActivity to start ModalActivity. It then builds that modal on top with over(),
 * which pauses and stops the main screen the way the system would. The results are checked against
 * what the server recorded. tearDown runs after each test, so no screen or session carries into
 * the next.
 */
package com.velrevio.velrevio.swipecards;

import static com.velrevio.velrevio.testsupport.AppTestSupport.idle;
import static com.velrevio.velrevio.testsupport.AppTestSupport.waitUntil;
import static com.velrevio.velrevio.testsupport.AppTestSupport.find;
import static com.velrevio.velrevio.swipecards.DiscoverySupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ViewAnimator;

import com.google.gson.JsonObject;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.testsupport.AppTestSupport.Condition;
import com.velrevio.velrevio.activities.MainActivity;
import com.velrevio.velrevio.activities.ModalActivity;
import com.velrevio.velrevio.session.SessionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import localserver.LocalServer;

/**
 * The modals a card opens: a wink (date request) with a message, and sharing the profile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileModalsTest {

    @After
    public void tearDown() {
        // Destroys every screen opened through DiscoverySupport and clears the session, so the
        // next signIn starts from a logged-out state.
        DiscoverySupport.tearDown();
    }

    @Test
    public void aWinkReachesTheServerAndLeavesTheStack() throws Exception {
        // The returned app user id is the "from" key for the server's rate lookups below.
        final String me = signIn();
        ActivityController<MainActivity> controller = openDiscovery();
        MainActivity main = controller.get();
        // Read before the click because the next profile changes once the wink removes it from the
        // stack; the check at the end compares against this id.
        final String winked = SessionManager.getInstance().getNextProfile().getProfileId();
        // openDiscovery only returns once topCard is non-null, so this call does not throw a
        // NullPointerException.
        topCard(main).getView().findViewById(R.id.vg_send_date_request).performClick();
        // Robolectric only records the started intent; the modal exists once over() builds it from
        // this intent.
        Intent modal = awaitStarted(main, ModalActivity.class);

        ActivityController<ModalActivity> modalController = over(controller, ModalActivity.class, modal);
        final ModalActivity wink = modalController.get();
        // The form shows first; the loading view only while sending.
        ViewAnimator form = (ViewAnimator) wink.findViewById(R.id.view_switcher);
        assertEquals(R.id.vg_container, form.getCurrentView().getId());
        // The title still uses getNextProfile because the winked profile stays in the queue until
        // the wink has been sent.
        assertNotNull(find(form, "Send a wink to "
                + SessionManager.getInstance().getNextProfile().getName()));
        typeInto(wink.findViewById(R.id.et_wink), "Coffee on Friday?");
        wink.findViewById(R.id.bt_send_wink).performClick();
        // Checked with no looper idle after the click, so the switch to the loading view must
        // happen synchronously inside the click.
        assertEquals(R.id.vg_loading, form.getCurrentView().getId());
        // rated polls serverRates for the exact "to:rate" string, for example the winked id joined
        // to "date_request" by a colon.
        waitUntil("the wink on the server", rated(me, winked + ":date_request"));
        waitUntil("the modal closed", new Condition() {
            @Override
            public boolean holds() {
                return wink.isFinishing();
            }
        });
        // Index 0 is the wink, because the last assertion shows it is the only rate this user has.
        JsonObject rate = LocalServer.rates(me).get(0);
        assertEquals("Coffee on Friday?", rate.get("text").getAsString());

        // Resumes the main screen, then destroys the modal, as when a finished screen is popped.
        back(modalController, controller);
        // Ten idle passes of 100 ms each, so the card's exit animation and any delayed posts can
        // run.
        settle(1000);
        // The winked profile left the stack with no other rate.
        assertFalse(winked.equals(SessionManager.getInstance().getNextProfile().getProfileId()));
        assertEquals(1, LocalServer.rates(me).size());
    }

    @Test
    public void aProfileSharedWithAFriendArrivesInANewChat() throws Exception {
        final String me = signIn();
        ActivityController<MainActivity> controller = openDiscovery();
        MainActivity main = controller.get();
        // Must run before the share modal opens, so the modal's bindService reaches a running
        // service with a ready session.
        startChatServiceForBinding();
        final String shared = SessionManager.getInstance().getNextProfile().getProfileId();
        topCard(main).getView().findViewById(R.id.vg_share_profile_button).performClick();
        Intent modal = awaitStarted(main, ModalActivity.class);

        ActivityController<ModalActivity> modalController = over(controller, ModalActivity.class, modal);
        final ModalActivity share = modalController.get();
        // Jordan is a Facebook friend with no chat yet.
        waitUntil("the friends listed", new Condition() {
            @Override
            public boolean holds() {
                return find(share.getWindow().getDecorView(), "Jordan") != null;
            }
        });
        // No chat exists before the tap, so any chat found afterwards was created by sharing.
        assertTrue(LocalServer.chatIds(me).isEmpty());
        tap(share.getWindow().getDecorView(), "Jordan");
        waitUntil("the shared profile in the new chat", new Condition() {
            @Override
            public boolean holds() {
                // Scans the events of every chat of this user for the shared profile id anywhere
                // in their JSON text.
                for (String chat : LocalServer.chatIds(me)) {
                    for (JsonObject event : LocalServer.chatEvents(chat)) {
                        if (event.toString().contains(shared)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        // Then the "go to chat" question.
        assertTrue(dialog().isShowing());
    }

    /** Types the text into the edit field inside this view. */
    static void typeInto(View field, String text) {
        EditText edit = editIn(field);
        assertNotNull("no text field", edit);
        // Focus is requested before setText, as a real keyboard entry would have it.
        edit.requestFocus();
        edit.setText(text);
        idle();
    }

    /**
     * Depth-first search in child order: returns the view itself when it is an EditText, otherwise
     * the first one found among its descendants, or null.
     */
    private static EditText editIn(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
