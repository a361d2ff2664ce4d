/*
 * Exercises the friends list, the add-friends chooser and the friend-info screen of a signed-in
 * user against the local server, the local Graph account and a ChatService built through
 * Robolectric. Most tests call signIn, which waits for FriendsManager's friend sync, then
 * startChat, which binds the service and waits until it holds the existing friend chat; only then
 * is MainActivity opened on FRIENDS with an optional secondary tab. The Graph friends list and
 * FriendsManager are shared by the whole process, so setUp saves the list and cancels the engine,
 * and tearDown restores the list, closes every activity shown and destroys the service. Outcomes
 * are read from the started-activity queue and from what LocalServer recorded.
 */
package com.velrevio.velrevio.adapters2;

import static com.velrevio.velrevio.testsupport.AppTestSupport.find;
import static com.velrevio.velrevio.testsupport.AppTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.LocalGraph;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.activities.MainActivity;
import com.velrevio.velrevio.chatengine.activities.AddFriendActivity;
import com.velrevio.velrevio.chatengine.activities.ChatActivity;
import com.velrevio.velrevio.chatengine.fragments.ChooseFriendFragment;
import com.velrevio.velrevio.chatengine.fragments.ChooseFriendListType;
import com.velrevio.velrevio.chatengine.ChatService;
import com.velrevio.velrevio.engines.FriendsManager;
import com.velrevio.velrevio.friendinfo.FriendInfoActivity;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.testsupport.AppTestSupport;
import com.velrevio.velrevio.testsupport.StackRecordingInstrumentation;
import com.velrevio.velrevio.ui.StringUtils;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import localserver.ChatClient;
import localserver.LocalServer;

/**
 * The FRIENDS tab as a person uses it, signed in as the Facebook stand-in's account (Sam), whose
 * Facebook friends Alex, Jordan and Chris use the app; Sam already has a friend chat with Jordan.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StackRecordingInstrumentation.class)
public class FriendsTest {

    /**
     * The test's Application; its shadow holds the started activities and services that started()
     * and startChat read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Graph friends as setUp found them, put back in tearDown because facebookFriends changes the
     * shared account.
     */
    private JSONArray graphFriends;
    private String me;
    /**
     * Friend chat with user 2002, created on the server by signIn.
     */
    private String chatId;
    /**
     * Built by startChat; stays null in tests that never start it, which tearDown checks.
     */
    private ChatService service;
    /**
     * Controllers from show, all closed in tearDown.
     */
    private final List<ActivityController<?>> shown = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        // The engine outlives a test in this process; the app wipes it this way on logout.
        FriendsManager.getInstance().cancelAll();
        graphFriends = LocalGraph.signInAccount().getJSONArray("friends");
    }

    @After
    public void tearDown() throws Exception {
        LocalGraph.signInAccount().put("friends", graphFriends);
        // Closing a controller destroys its activity, taking its bus subscribers with it.
        for (ActivityController<?> controller : shown) {
            controller.close();
        }
        if (service != null) {
            // onDestroy is called by hand because the service came from buildService and nothing
            // else ends it.
            service.onDestroy();
        }
    }

    /** Signed in as Sam, who already has a friend chat with Jordan; the friends are synced. */
    private void signIn() throws Exception {
        AppTestSupport.signIn();
        me = SessionManager.getInstance().getUser().getProfileId();
        // The chat has to exist on the server before startChat, which waits for it by id.
        chatId = LocalServer.friendChat(me, "2002");
        // The sign-in starts the friend sync on its own; this waits until it has delivered
        // friends.
        waitUntil(() -> FriendsManager.getInstance().hasFriends());
    }

    /** The app's chat service started and bound, as the app does once signed in. */
    private void startChat() throws Exception {
        SessionManager.getInstance().onAppResume(app);
        // Earlier starts are cleared so getNextStartedService returns the intent startChatService
        // sends.
        shadowOf(app).clearStartedServices();
        SessionManager.getInstance().startChatService();
        Intent intent = shadowOf(app).getNextStartedService();
        // Robolectric records the start without running it, so the service is built and created
        // from that intent here.
        ServiceController<ChatService> controller = Robolectric.buildService(ChatService.class, intent).create();
        service = controller.get();
        // Routes the app's later bindService calls for ChatService to this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatService.class),
                service.onBind(intent));
        // Runs onStartCommand with flags 0 and start id 1, as a real start would.
        controller.startCommand(0, 1);
        awaitChat(chatId);
    }

    /** Waits until the app holds the chat; the engine's clock runs on, so a refused connection is retried. */
    private void awaitChat(String id) {
        // Each poll idles the main looper for 100 ms, so the service's posted work and reconnect
        // attempts move on.
        waitUntil(() -> {
            idle();
            return service.isSessionReady() && service.getChatRegistry().getChatById(id) != null;
        });
    }

    private static void waitUntil(Callable<Boolean> condition) {
        // A 40-second limit, because sync and chat connection both go through the network.
        AppTestSupport.waitFor(condition, 40000);
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private MainActivity openMain(String secondaryTab) {
        return openMainController(secondaryTab).get();
    }

    private ActivityController<MainActivity> openMainController(String secondaryTab) {
        // The main tab is always FRIENDS; the secondary extra picks the tab inside
        // FriendsTabsFragment, and null keeps its default.
        Intent intent = new Intent(app, MainActivity.class).putExtra("selected_current_tab", "FRIENDS");
        if (secondaryTab != null) {
            intent.putExtra("selected_current_secondary_tab", secondaryTab);
        }
        return show(MainActivity.class, intent);
    }

    /** An activity built and shown; it is closed after the test, so its bus subscribers go. */
    private <T extends Activity> ActivityController<T> show(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume before it is recorded for
        // closing.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shown.add(controller);
        idle();
        return controller;
    }

    /** Sam's Facebook friends, as the Graph stand-in lists them from now on. */
    private static void facebookFriends(String... fbIds) throws Exception {
        LocalGraph.signInAccount().put("friends", new JSONArray(Arrays.asList(fbIds)));
    }

    /**
     * Depth-first over the fragment tree: a fragment of the type that has a view wins, otherwise
     * the first match found in its child manager.
     */
    private static <T extends Fragment> T fragment(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
            // Null entries in getFragments are skipped instead of recursed into.
            T inner = f == null ? null : fragment(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** A chat request another device sends, written in lenient JSON. */
    private static JsonObject stanza(String json) {
        // Gson's JsonParser parses leniently, so the unquoted keys and single-quoted strings used
        // in these stanzas are accepted.
        return new JsonParser().parse(json).getAsJsonObject();
    }

    /** The friends list pulled down, as a finger does it. */
    private static void pullToRefresh(MainActivity main) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private field mListener with no getter;
        // reading it by reflection and calling onRefresh runs what a pull-down would, without a
        // gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(fragment(main.getSupportFragmentManager(),
                FriendsListFragment.class).getView().findViewById(R.id.swipe_container))).onRefresh();
    }

    /** The add-friends screen as the date chat's participants bar opens it. */
    private AddFriendActivity openAddFriends(String chat) {
        // chat_id names the date chat; initial_list_ids holds 2005, already a participant of it.
        Intent intent = new Intent(app, AddFriendActivity.class).putExtra("chat_id", chat)
                .putStringArrayListExtra("initial_list_ids", new ArrayList<>(Arrays.asList("2005")));
        return show(AddFriendActivity.class, intent).get();
    }

    private static RecyclerView chooser(AddFriendActivity screen, ChooseFriendListType type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // Each chooser fragment carries its list type under list_type; null is returned if
            // none of that type is attached.
            if (f instanceof ChooseFriendFragment && f.getArguments().get("list_type") == type) {
                return (RecyclerView) f.getView().findViewById(R.id.rv_container);
            }
        }
        return null;
    }

    private static RecyclerView friendsList(MainActivity main) {
        return (RecyclerView) fragment(main.getSupportFragmentManager(), FriendsListFragment.class)
                .getView().findViewById(R.id.rv_container);
    }

    /** The names the list shows, top to bottom. */
    private static List<String> shownNames(RecyclerView list) {
        row(list, "");
        List<String> names = new ArrayList<>();
        // Rows without a friends_tv_name view are left out, so only friend rows count.
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(R.id.friends_tv_name);
            if (name != null) {
                names.add(((TextView) name).getText().toString());
            }
        }
        return names;
    }

    private static boolean newIconShown(RecyclerView list, String name) {
        return row(list, name).findViewById(R.id.friends_iv_new_icon).getVisibility() == View.VISIBLE;
    }

    private static TabLayout.Tab friendsTabHeader(MainActivity main) {
        TabLayout tabs = (TabLayout) fragment(main.getSupportFragmentManager(), FriendsTabsFragment.class)
                .getView().findViewById(R.id.tablayout);
        // Index 1 of the tab layout: the header whose custom view holds the friends badge.
        return tabs.getTabAt(1);
    }

    private static View badge(MainActivity main) {
        return friendsTabHeader(main).getCustomView().findViewById(R.id.tv_tab_notification);
    }

    /** The next started activity (also through a task stack) of this class, or with this action. */
    private Intent started(Object classOrAction) {
        // Drains the started-activity queue until a match; intents passed over are consumed, so
        // each call sees only starts after the previous call's match.
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // A Class matches by component class name, anything else by action; an intent with no
            // component never matches a class.
            if (classOrAction instanceof Class ? intent.getComponent() != null
                    && ((Class<?>) classOrAction).getName().equals(intent.getComponent().getClassName())
                    : classOrAction.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void friendsAppearAfterSyncAndAreMarkedSeen() throws Exception {
        signIn();
        startChat();
        MainActivity main = openMain(null);
        // The badge counts all three synced friends while none has been seen.
        waitUntil(() -> badge(main).isShown()
                && "3".equals(((TextView) badge(main)).getText().toString()));

        // Opening the list marks the friends seen, which later hides the badge.
        friendsTabHeader(main).select();
        RecyclerView list = friendsList(main);
        waitUntil(() -> shownNames(list).size() == 3);

        assertEquals(Arrays.asList("Alex Morgan", "Chris Walker", "Jordan Lee"), shownNames(list));
        // A friend not seen before still shows the new icon while the list is open.
        assertTrue(newIconShown(list, "Chris Walker"));
        waitUntil(() -> !badge(main).isShown());
    }

    @Test
    public void searchFiltersByNameIgnoringAccentsAndCase() throws Exception {
        signIn();
        startChat();
        MainActivity main = openMain("FRIENDS_LIST");
        RecyclerView list = friendsList(main);
        waitUntil(() -> shownNames(list).size() == 3);
        View tabs = fragment(main.getSupportFragmentManager(), FriendsTabsFragment.class).getView();
        SearchView search = (SearchView) ((Toolbar) tabs.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();

        // Upper case with an accent still finds the one friend whose name starts with the plain
        // lower-case letters.
        search.setQuery("JÓR", false);
        waitUntil(() -> shownNames(list).equals(Arrays.asList("Jordan Lee")));

        search.setQuery("zz", false);
        // No row is left, and the empty-search message shows instead.
        waitUntil(() -> shownNames(list).isEmpty()
                && find(list, main.getString(R.string.friends_empty_search)) != null);

        search.setQuery("", false);
        waitUntil(() -> shownNames(list).size() == 3);
    }

    @Test
    public void tapOpensTheFriendChatOrCreatesItAfterConfirm() throws Exception {
        signIn();
        startChat();
        MainActivity main = openMain("FRIENDS_LIST");
        RecyclerView list = friendsList(main);
        waitUntil(() -> shownNames(list).size() == 3);

        // A friend who already has a chat opens it straight away, with no dialog.
        row(list, "Jordan Lee").performClick();
        idle();

        assertEquals(chatId, started(ChatActivity.class).getStringExtra("chat_id"));

        // A friend without a chat gets a confirmation dialog first; its OK creates the chat on the
        // server.
        row(list, "Chris Walker").performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        String[] opened = new String[1];
        // Polls the started queue; opened[0] keeps a value once found, since started() consumes
        // the queue.
        waitUntil(() -> {
            Intent chat = started(ChatActivity.class);
            opened[0] = chat != null ? chat.getStringExtra("chat_id") : opened[0];
            return opened[0] != null;
        });
        JsonObject created = LocalServer.chat(opened[0], me);
        assertEquals("1", created.get("ctype").getAsString());
        // The server's copy of the new chat has ctype 1 and user 2003 as its first participant.
        assertEquals("2003", created.getAsJsonArray("part").get(0).getAsJsonObject().get("user").getAsString());
    }

    @Test
    public void infoIconOpensFriendInfoWithTheChatsSharedByTheFriend() throws Exception {
        signIn();
        startChat();
        // Jordan's date with Morgan, to which Jordan added Sam as an advisor.
        ChatClient jordan = LocalServer.chatAs("2002");
        // As user 2002, creates a chat of ctype 0 with user 2005, then adds the signed-in user;
        // awaitChat waits until the service holds it.
        String date = jordan.request(stanza("{type: 'newchat', ctype: 0, users: ['2005']}")).get("chat").getAsString();
        jordan.request(stanza("{type: 'chat', action: 'part_add', chat: '" + date + "', users: ['" + me + "']}"));
        awaitChat(date);
        MainActivity main = openMain("FRIENDS_LIST");
        RecyclerView list = friendsList(main);
        waitUntil(() -> shownNames(list).size() == 3);

        row(list, "Jordan Lee").findViewById(R.id.friends_iv_info_icon).performClick();
        // The recorded start is opened by hand, since Robolectric does not launch started
        // activities.
        Activity info = show(FriendInfoActivity.class, started(FriendInfoActivity.class)).get();

        assertEquals("Jordan Lee", ((TextView) info.findViewById(R.id.tv_friend_name)).getText().toString());
        // Child 1 of the view pager is the page with the shared chats.
        RecyclerView shared = (RecyclerView) ((ViewGroup) info.findViewById(R.id.viewpager)).getChildAt(1)
                .findViewById(R.id.rv_friend_info_shared_chats);
        waitUntil(() -> row(shared, "Morgan") != null);

        // The go-to-chat button opens the existing friend chat with this friend.
        info.findViewById(R.id.bt_go_to_chat).performClick();
        assertEquals(chatId, started(ChatActivity.class).getStringExtra("chat_id"));
    }

    @Test
    public void inviteFromTheListHeaderSharesTheServersText() throws Exception {
        signIn();
        startChat();
        MainActivity main = openMain("FRIENDS_LIST");
        RecyclerView list = friendsList(main);
        waitUntil(() -> shownNames(list).size() == 3);

        // The invite row's text is gendered, so it is looked up with the same StringUtils call the
        // app uses.
        row(list, StringUtils.getGenderedString("friends_invite")).performClick();
        Intent[] share = new Intent[1];
        // The share goes out as a chooser intent; the text sits in the intent wrapped under
        // EXTRA_INTENT.
        waitUntil(() -> (share[0] = started(Intent.ACTION_CHOOSER)) != null);

        // The token comes from the invitation the server recorded, so the expected text refers to
        // that same invitation.
        String token = LocalServer.recorded("invitation").get(0).get("token").getAsString();
        assertEquals("Sam invites you to meet new people nearby. http://www.devel.service.example/invite/" + token,
                ((Intent) share[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void friendsChosenForADateChatAreAddedOnTheServer() throws Exception {
        signIn();
        startChat();
        // Sam's date with Morgan, opened from another device of Sam's.
        String date = LocalServer.chatAs(me).request(stanza("{type: 'newchat', ctype: 0, users: ['2005']}")).get("chat").getAsString();
        awaitChat(date);
        // Opens the chooser on the date chat with 2005 listed as an initial participant.
        AddFriendActivity screen = openAddFriends(date);
        RecyclerView all = chooser(screen, ChooseFriendListType.ALL);
        // Waits until the ALL list has loaded before selecting anyone.
        waitUntil(() -> row(all, "Chris Walker") != null);

        row(all, "Alex Morgan").performClick();
        row(all, "Chris Walker").performClick();
        shadowOf(screen).clickMenuItem(R.id.action_ok);

        waitUntil(() -> screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        List<String> advisors = new ArrayList<>();
        // Collects the participants with role 2 from the server's copy of the chat; both chosen
        // friends must be there, in this order.
        for (JsonElement part : LocalServer.chat(date, me).getAsJsonArray("part")) {
            if ("2".equals(part.getAsJsonObject().get("role").getAsString())) {
                advisors.add(part.getAsJsonObject().get("user").getAsString());
            }
        }
        assertEquals(Arrays.asList("2001", "2003"), advisors);
    }

    @Test
    public void inviteFromTheAddFriendsScreenIsSentOnceWhileTheListIsHidden() throws Exception {
        signIn();
        startChat();
        ActivityController<MainActivity> mainController = openMainController("FRIENDS_LIST");
        // Waits for the list to load before the main screen is stopped.
        waitUntil(() -> shownNames(friendsList(mainController.get())).size() == 3);
        // The chat screen and then the add-friends screen cover the friends list.
        mainController.pause().stop();
        // The add-friends screen opens on the existing friend chat while the main screen is
        // stopped.
        AddFriendActivity screen = openAddFriends(chatId);
        RecyclerView all = chooser(screen, ChooseFriendListType.ALL);
        waitUntil(() -> row(all, StringUtils.getGenderedString("friends_invite")) != null);

        row(all, StringUtils.getGenderedString("friends_invite")).performClick();
        waitUntil(() -> started(Intent.ACTION_CHOOSER) != null);
        // Half a second of real time plus an idle gives a second invitation request time to reach
        // the server before counting.
        Thread.sleep(500);
        idle();

        // Exactly one invitation arrives, although the stopped friends list is still alive behind
        // the add-friends screen.
        assertEquals(1, LocalServer.recorded("invitation").size());
    }

    @Test
    public void graphFriendsBeyondTheFirstPageAreSynced() throws Exception {
        List<String> fbIds = new ArrayList<>();
        // The 30 ids from 1000000000101 to 1000000000130 come first, ahead of the three that use
        // the app.
        for (int i = 101; i <= 130; i++) {
            fbIds.add("1000000000" + i); // Facebook friends who don't use the app
        }
        fbIds.addAll(Arrays.asList("1000000000002", "1000000000003", "1000000000004"));
        facebookFriends(fbIds.toArray(new String[0]));

        signIn();

        // Only the three Graph friends who use the app become friends.
        waitUntil(() -> FriendsManager.getInstance().getFriends().size() == 3);
    }

    @Test
    public void resyncPutsNewFriendsFirstAndKeepsOthersSeen() throws Exception {
        // One friend at first, whom the list then shows and marks seen.
        facebookFriends("1000000000002");
        signIn();
        startChat();
        MainActivity main = openMain(null);
        friendsTabHeader(main).select();
        RecyclerView list = friendsList(main);
        waitUntil(() -> shownNames(list).equals(Arrays.asList("Alex Morgan")) && !badge(main).isShown());

        // Jordan and Chris join Sam's Facebook friends; the list is pulled to refresh.
        facebookFriends("1000000000002", "1000000000003", "1000000000004");
        pullToRefresh(main);

        waitUntil(() -> shownNames(list).size() == 3);
        // The two new friends come first, then the one already seen.
        assertEquals(Arrays.asList("Chris Walker", "Jordan Lee", "Alex Morgan"), shownNames(list));
        assertTrue(newIconShown(list, "Jordan Lee") && !newIconShown(list, "Alex Morgan"));
        // The badge counts only the two new friends.
        waitUntil(() -> badge(main).isShown() && "2".equals(((TextView) badge(main)).getText().toString()));
    }

    @Test
    public void syncCancelledBySignOutDoesNotBlockTheNextSync() throws Exception {
        AppTestSupport.signIn();
        // Signing out while the sign-in's sync is under way, then in again.
        FriendsManager.getInstance().cancelAll();
        // A sync started after cancelAll must still finish.
        FriendsManager.getInstance().syncFriends();

        waitUntil(() -> FriendsManager.getInstance().hasFriends());
    }
}
