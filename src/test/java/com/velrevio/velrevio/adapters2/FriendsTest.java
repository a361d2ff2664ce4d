package com.velrevio.velrevio.adapters2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.LocalGraph;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.activities.MainActivity;
import com.velrevio.velrevio.chatengine.activities.AddFriendActivity;
import com.velrevio.velrevio.chatengine.activities.ChatActivity;
import com.velrevio.velrevio.chatengine.fragments.ChooseFriendFragment;
import com.velrevio.velrevio.chatengine.fragments.ChooseFriendListType;
import com.velrevio.velrevio.chatengine.ui.ChatUiTestBase;
import com.velrevio.velrevio.engines.FriendsManager;
import com.velrevio.velrevio.friendinfo.FriendInfoActivity;
import com.velrevio.velrevio.ui.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.LocalServer;

/**
 * The FRIENDS tab as a person uses it, signed in as the Facebook stand-in's account (Sam), whose
 * Facebook friends Alex, Jordan and Chris use the app; Sam already has a friend chat with Jordan.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest extends ChatUiTestBase {

    private JSONArray graphFriends;

    @Before
    public void clearFriends() throws Exception {
        // The engine outlives a test in this process; the app wipes it this way on logout.
        FriendsManager.getInstance().cancelAll();
        graphFriends = LocalGraph.signInAccount().getJSONArray("friends");
    }

    @After
    public void restoreGraph() throws Exception {
        LocalGraph.signInAccount().put("friends", graphFriends);
    }

    /** Sam's Facebook friends, as the Graph stand-in lists them from now on. */
    private static void facebookFriends(String... fbIds) throws Exception {
        LocalGraph.signInAccount().put("friends", new JSONArray(Arrays.asList(fbIds)));
    }

    private static <T extends Fragment> T fragment(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
            T inner = f == null ? null : fragment(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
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
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(R.id.friends_tv_name);
            if (name != null) {
                names.add(((android.widget.TextView) name).getText().toString());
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
        return tabs.getTabAt(1);
    }

    private static View badge(MainActivity main) {
        return friendsTabHeader(main).getCustomView().findViewById(R.id.tv_tab_notification);
    }

    /** The activity started last (also through a task stack) that is of this type. */
    private Intent started(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void friendsAppearAfterSyncAndAreMarkedSeen() throws Exception {
        signInWithFacebook();
        startAndBindChatService();
        MainActivity main = openMain("FRIENDS", null).get();
        waitUntil("the new-friends badge shows 3", () -> badge(main).isShown()
                && "3".equals(((android.widget.TextView) badge(main)).getText().toString()));

        friendsTabHeader(main).select();
        RecyclerView list = friendsList(main);
        waitUntil("the friends are listed", () -> shownNames(list).size() == 3);

        assertEquals(Arrays.asList("Alex Morgan", "Chris Walker", "Jordan Lee"), shownNames(list));
        assertTrue(newIconShown(list, "Chris Walker"));
        waitUntil("the badge is gone", () -> !badge(main).isShown());
    }

    @Test
    public void searchFiltersByNameIgnoringAccentsAndCase() throws Exception {
        signInWithFacebook();
        startAndBindChatService();
        MainActivity main = openMain("FRIENDS", "FRIENDS_LIST").get();
        RecyclerView list = friendsList(main);
        waitUntil("the friends are listed", () -> shownNames(list).size() == 3);
        FriendsListFragment friends = fragment(main.getSupportFragmentManager(), FriendsListFragment.class);

        friends.onSearchQuery("JÓR");
        waitUntil("only Jordan is left", () -> shownNames(list).equals(Arrays.asList("Jordan Lee")));

        friends.onSearchQuery("zz");
        waitUntil("nothing matches", () -> shownNames(list).isEmpty()
                && find(list, main.getString(R.string.friends_empty_search)) != null);

        friends.onSearchCleared();
        waitUntil("all are back", () -> shownNames(list).size() == 3);
    }

    @Test
    public void tapOpensTheFriendChatOrCreatesItAfterConfirm() throws Exception {
        signInWithFacebook();
        startAndBindChatService();
        MainActivity main = openMain("FRIENDS", "FRIENDS_LIST").get();
        RecyclerView list = friendsList(main);
        waitUntil("the friends are listed", () -> shownNames(list).size() == 3);
        awaitChat(chatId);

        row(list, "Jordan Lee").performClick();
        idle();
        assertEquals(chatId, started(ChatActivity.class).getStringExtra("chat_id"));

        row(list, "Chris Walker").performClick();
        dialog().findViewById(R.id.tv_dialog_ok).performClick();
        waitUntil("the chat is opened", () -> started(ChatActivity.class) != null
                || LocalServer.chatIds(me).size() > 1);
        String created = null;
        for (String id : LocalServer.chatIds(me)) {
            if (!id.equals(chatId)) {
                created = id;
            }
        }
        assertNotNull("no chat was created on the server", created);
        assertEquals("1", LocalServer.chat(created, me).get("ctype").getAsString());
    }
}
