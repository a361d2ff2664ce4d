package com.velrevio.velrevio.chatengine.ui;

import static com.velrevio.velrevio.testsupport.AppTestSupport.row;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.activities.MainActivity;
import com.velrevio.velrevio.chatengine.ChatEngineTestBase;
import com.velrevio.velrevio.chatengine.ChatService;
import com.velrevio.velrevio.chatengine.activities.ChatActivity;
import com.velrevio.velrevio.chatengine.adapter.ChatSortOrder;
import com.velrevio.velrevio.chatengine.fragments.ChatsListFragment;
import com.velrevio.velrevio.engines.FriendsManager;
import com.velrevio.velrevio.models.User;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.testsupport.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import localserver.ChatClient;
import localserver.LocalServer;

/**
 * The chat screens as a person uses them: the app signed in with its chat service running and
 * bound to the screens, the other member of the chat on the local chat server.
 */
public abstract class ChatUiTestBase extends ChatEngineTestBase {

    protected Application app;

    private final List<ChatClient> devices = new ArrayList<>();

    /** Another device on the chat socket, signed in as this user; closed after the test. */
    protected ChatClient device(String userId) throws Exception {
        ChatClient client = LocalServer.chatAs(userId);
        devices.add(client);
        return client;
    }

    @After
    public void closeDevices() throws Exception {
        for (ChatClient client : devices) {
            client.closeBlocking();
        }
    }

    @Before
    public void setUpApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Signs in as the Facebook stand-in's account, whose friends are seeded users, the way the
     * app's sign-in button does; the friend chat is then this user's with the friend, and the
     * friends list is synced.
     */
    protected void signInWithFacebook() throws Exception {
        SessionManager.getInstance().setUser(new User());
        AppTestSupport.signIn();
        me = SessionManager.getInstance().getUser().getProfileId();
        chatId = LocalServer.friendChat(me, friend);
        FriendsManager.getInstance().syncFriends();
        waitUntil("the friends are synced", () -> FriendsManager.getInstance().hasFriends());
    }

    /**
     * Starts the chat service as the app does; screens (and the app's engines) that bind to it
     * get it from its creation on.
     */
    protected void startAndBindChatService() throws Exception {
        SessionManager.getInstance().onAppResume(app);
        shadowOf(app).clearStartedServices();
        SessionManager.getInstance().startChatService();
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull("the app did not start its chat service", intent);
        ServiceController<ChatService> controller = Robolectric.buildService(ChatService.class, intent).create();
        service = controller.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatService.class),
                service.onBind(intent));
        controller.startCommand(0, 1);
        awaitSessionReady();
    }

    /** The chat screen opened as the chat list opens it. */
    protected ActivityController<ChatActivity> openChat(String id) throws Exception {
        awaitChat(id);
        Intent intent = new Intent(app, ChatActivity.class).putExtra("chat_id", id);
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** The main screen opened on a tab (and a tab inside it), as a push or a link opens it. */
    protected ActivityController<MainActivity> openMain(String tab, String secondaryTab) {
        Intent intent = new Intent(app, MainActivity.class).putExtra("selected_current_tab", tab);
        if (secondaryTab != null) {
            intent.putExtra("selected_current_secondary_tab", secondaryTab);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** The chats list of the main screen (the one of this kind, when two are added). */
    protected static RecyclerView chatsList(FragmentActivity main, ChatSortOrder kind) {
        List<ChatsListFragment> lists = new ArrayList<>();
        collect(main.getSupportFragmentManager(), lists);
        for (ChatsListFragment list : lists) {
            if (list.getView() != null && list.getArguments() != null && kind == list.getArguments().get("chats_type")) {
                return (RecyclerView) list.getView().findViewById(R.id.rv_chats_list);
            }
        }
        return null;
    }

    private static void collect(FragmentManager fm, List<ChatsListFragment> res) {
        for (Fragment f : fm.getFragments()) {
            if (f == null || !f.isAdded()) {
                continue;
            }
            if (f instanceof ChatsListFragment) {
                res.add((ChatsListFragment) f);
            }
            collect(f.getChildFragmentManager(), res);
        }
    }

    /** The activity the screen started last, built and shown. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started from " + from.getClass().getSimpleName(), started);
        org.junit.Assert.assertEquals(type.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, started).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Taps the search action of the screen's toolbar; returns its search box. */
    protected static SearchView openSearch(Activity activity) throws Exception {
        waitUntil("the search action shows", () -> searchItem(activity.getWindow().getDecorView()) != null);
        MenuItem item = searchItem(activity.getWindow().getDecorView());
        item.expandActionView();
        idle();
        return (SearchView) item.getActionView();
    }

    private static MenuItem searchItem(View view) {
        if (view instanceof Toolbar && ((Toolbar) view).getMenu().findItem(R.id.action_search) != null
                && view.isShown()) {
            return ((Toolbar) view).getMenu().findItem(R.id.action_search);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MenuItem found = searchItem(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The dialog on screen now. */
    protected static Dialog dialog() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog is shown", dialog);
        return dialog;
    }

    /** The resource an image view was last given. */
    protected static int imageRes(View view) {
        android.widget.ImageView image = (android.widget.ImageView) view;
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** An event stanza the other member sends into a chat; returns the stored event id. */
    protected String otherSends(JsonObject fields) throws Exception {
        fields.addProperty("type", "event");
        JsonObject res = other.request(fields);
        return res.get("eid").getAsString();
    }
}
