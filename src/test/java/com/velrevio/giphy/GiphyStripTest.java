package com.velrevio.giphy;

import static com.velrevio.velrevio.testsupport.AppTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.chatengine.activities.ChatActivity;
import com.velrevio.velrevio.chatengine.activities.GifImageEventViewerActivity;
import com.velrevio.velrevio.chatengine.ui.ChatUiTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The GIF strip of the chat screen against the local GIF search service (42 entries: seven moods
 * times six coloured shapes, 25 to a page).
 */
@RunWith(RobolectricTestRunner.class)
public class GiphyStripTest extends ChatUiTestBase {

    private ChatActivity screen;

    private void type(String text) {
        ((EditText) screen.findViewById(R.id.et_chat_message)).setText(text);
        idle();
    }

    private RecyclerView strip() {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_gifs);
        // Lays the strip out, so its rows exist.
        row(list, "");
        return list;
    }

    private int stripCount() {
        RecyclerView list = strip();
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private void openStrip() throws Exception {
        startAndBindChatService();
        screen = openChat(chatId).get();
        screen.findViewById(R.id.bt_chat_gif).performClick();
        idle();
    }

    @Test
    public void typedTermSearchesTheServiceAndATappedGifIsSentAndOpensFullScreen() throws Exception {
        openStrip();
        type("love");
        // Six GIFs match "love"; all fit one page, so no loading footer follows them.
        waitUntil("the love GIFs are offered", () -> stripCount() == 6);
        strip().getChildAt(0).performClick();
        idle();

        JsonObject got = other.await(f -> "event".equals(str(f, "type")) && f.has("gif_id"), 5000);
        assertNotNull("the friend got the GIF", got);
        assertEquals("love1", str(got, "gif_id"));
        assertTrue(got.get("width").getAsInt() > 0 && got.get("height").getAsInt() > 0);
        assertNull("the strip is closed", screen.findViewById(R.id.rv_gifs));

        // The sent GIF shows in the chat and opens full screen.
        RecyclerView events = (RecyclerView) screen.findViewById(R.id.rv_chat_events);
        waitUntil("the sent GIF shows", () -> {
            row(events, "");
            return events.getChildCount() > 0
                    && events.getChildAt(events.getChildCount() - 1).findViewById(R.id.iv_chat_gif) != null;
        });
        events.getChildAt(events.getChildCount() - 1).findViewById(R.id.iv_chat_gif).performClick();
        GifImageEventViewerActivity viewer = next(screen, GifImageEventViewerActivity.class);
        assertEquals("http://media2.giphy.com/media/love1/200.gif", viewer.getIntent().getStringExtra("url"));
    }

    @Test
    public void stripPagesOnScroll() throws Exception {
        openStrip();
        // 38 GIFs have an "l" in their title: a first page of 25 and the loading footer.
        type("l");
        waitUntil("the first page is offered", () -> stripCount() == 26);

        strip().scrollBy(100000, 0);
        waitUntil("the second page is appended", () -> stripCount() == 38);
        // The last page ends paging: no footer, and scrolling asks for nothing more.
        strip().scrollBy(100000, 0);
        idle();
        assertEquals(38, stripCount());
    }

    @Test
    public void termWithoutResultsShowsThePlaceholder() throws Exception {
        openStrip();
        type("zebra");
        waitUntil("the empty text shows", () -> stripCount() == 1);
        View placeholder = strip().getChildAt(0).findViewById(R.id.tv_giphy_list_placeholder);
        assertEquals(screen.getString(R.string.gifs_list_empty), ((TextView) placeholder).getText().toString());
    }
}
