/*
 * Tests the edit-profile photo grid on a fixed 360×640 dp xhdpi screen, so cell positions stay the
 * same from run to run. setUp signs in, adds two photos and opens the screen, giving three photos
 * in the grid. Helpers find grid cells after letting layout run, compute their centres and replay
 * touch gestures on the RecyclerView. A gesture is a long press, then straight moves of 20 steps
 * per leg, then a release. Each test compares the adapter's media ids with the ids the server
 * holds, waiting where the answer is asynchronous; one test also listens on the Otto bus for the
 * error of a refused move.
 */
package com.velrevio.velrevio.settings;

import static com.velrevio.velrevio.settings.SettingsSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.squareup.otto.Subscribe;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.alerts.ErrorResponse;
import com.velrevio.velrevio.alerts.RequestType;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.models.Media;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.swipecards.grid.PhotoGridAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import localserver.LocalServer;

/**
 * The photo grid of edit profile: remove a photo, drag one to another place (and the grid going
 * back when the server refuses), and the add cell.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfilePhotosTest {
    private String me;
    /**
     * Opened once in setUp and shared by every helper.
     */
    private SettingsActivity screen;

    @Before
    public void setUp() throws Exception {
        me = signIn();
        addPhotos(2);
        screen = openSettings(EditProfileFragment.class);
    }

    @After
    public void tearDown() {
        closeAll();
    }

    private RecyclerView grid() {
        return (RecyclerView) screen.findViewById(R.id.fl_photos_grid).findViewById(R.id.card_photos_grid);
    }

    private List<String> gridIds() {
        List<String> ids = new ArrayList<>();
        // Ids are read from the adapter's items, so they give the order the grid holds.
        for (Media m : ((PhotoGridAdapter) grid().getAdapter()).getItems()) {
            ids.add(m.getId());
        }
        return ids;
    }

    private RecyclerView.ViewHolder holder(int position) {
        // Runs 100 ms of main-looper work so that pending layout is done, since
        // findViewHolderForAdapterPosition gives null for a position that is not laid out.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        RecyclerView.ViewHolder holder = grid().findViewHolderForAdapterPosition(position);
        assertNotNull("no grid cell " + position, holder);
        return holder;
    }

    private View cell(int position) {
        return holder(position).itemView;
    }

    private float[] center(int position) {
        View cell = cell(position);
        // Centre in the grid's coordinates: for a cell at left 20 with width 100, x is 20 + 50 =
        // 70.
        return new float[] {cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f};
    }

    /** A long press on one cell, then a drag onto another, as a finger does it. */
    private void drag(int from, int to) {
        dragAlong(center(from), center(to));
    }

    /** A long press at the first point, then a drag through each of the others in turn. */
    private void dragAlong(float[]... points) {
        RecyclerView grid = grid();
        // Every event shares this down time, which ties them into one gesture.
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, points[0][0], points[0][1], 0));
        // Holding 800 ms before moving, longer than the platform's default long-press timeout,
        // turns the press into a drag.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800));
        for (int p = 1; p < points.length; p++) {
            for (int i = 1; i <= 20; i++) {
                // Each leg is split into 20 moves: going from x 100 to 300, move i lands at 100 +
                // 200·i/20, so 110, 120 and on up to 300.
                float x = points[p - 1][0] + (points[p][0] - points[p - 1][0]) * i / 20;
                float y = points[p - 1][1] + (points[p][1] - points[p - 1][1]) * i / 20;
                grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
                // 20 ms between moves lets the drag handling react to each position.
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            }
        }
        float[] last = points[points.length - 1];
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, last[0], last[1], 0));
        // idle lets the drop, and any request it starts, run before the caller checks.
        idle();
    }

    /** The grid shows the order at once; the app's user takes it once the server has answered. */
    private void assertMovedTo(final List<String> expected) {
        assertEquals(expected, gridIds());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the first photo is watched as the sign that the user was updated; the full
                // order is then compared on the server.
                return SessionManager.getInstance().getUser().getPhotos(false).get(0).getId().equals(expected.get(0));
            }
        });
        assertEquals(expected, serverPhotoIds(me));
    }

    /** The remove button of a cell, confirmed; the grid then holds one photo fewer of the three. */
    private void removePhoto(int position) {
        cell(position).findViewById(R.id.iv_card_grid_item_remove).performClick();
        // The remove button opens a confirmation, and its OK sends the delete.
        dialog().findViewById(R.id.tv_dialog_ok).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The fixed size of 2 ties this helper to the three-photo start from setUp.
                return gridIds().size() == 2;
            }
        });
    }

    @Test
    public void removedPhotoIsDeletedOnTheServer() {
        final List<String> before = serverPhotoIds(me);
        assertEquals(before, gridIds());
        removePhoto(1);
        List<String> expected = new ArrayList<>(before);
        // Removing position 1 from [a, b, c] leaves [a, c] in the grid and on the server, and two
        // photos on the user.
        expected.remove(1);
        assertEquals(expected, gridIds());
        assertEquals(expected, serverPhotoIds(me));
        assertEquals(2, SessionManager.getInstance().getUser().getNumPhotos());
    }

    @Test
    public void draggedPhotoIsMovedOnTheServer() {
        final List<String> before = serverPhotoIds(me);
        // Photo 0 dropped on cell 2: from [a, b, c] the others shift left, giving [b, c, a].
        drag(0, 2);

        assertMovedTo(Arrays.asList(before.get(1), before.get(2), before.get(0)));
    }

    @Test
    public void photoDraggedOverAnEmptyCellAndBackLandsWhereItIsDropped() {
        final List<String> before = serverPhotoIds(me);
        // center(4) is used only for its y, the row below; row and column are the distances
        // between neighbouring centres.
        float[] start = center(1), below = center(4), first = center(0);
        float row = below[1] - start[1], column = start[0] - first[0];
        // Down past the empty cell under the second photo, back up, then left past the first one.
        dragAlong(start, new float[] {start[0], below[1] + row / 4}, start, new float[] {first[0] - column / 4, start[1]});

        // Only the final drop counts: a and b swap and c stays, giving [b, a, c].
        assertMovedTo(Arrays.asList(before.get(1), before.get(0), before.get(2)));
    }

    @Test
    public void photoDraggedAwayAndBackAfterARemovalStaysRemoved() {
        final List<String> before = serverPhotoIds(me);
        // Held and let go without moving.
        drag(0, 0);
        // Removing position 2 after the drag that did not move leaves two photos in the grid.
        removePhoto(2);

        float[] start = center(0), next = center(1);
        float column = next[0] - start[0];
        // The drag goes right past the second cell by a quarter column, then left past the first
        // by a quarter column.
        dragAlong(start, new float[] {next[0] + column / 4, start[1]}, new float[] {start[0] - column / 4, start[1]});
        // The grid holds the first two photos in their starting order, and the removed one has not
        // come back.
        assertEquals(before.subList(0, 2), gridIds());
    }

    @Test
    public void moveTheServerRefusesPutsTheGridBack() throws Exception {
        final List<String> before = serverPhotoIds(me);
        // Another device of the same user removes the last photo meanwhile.
        assertEquals(204, http("DELETE", LocalServer.API_BASE + "/users/user-me/medias/media-" + before.get(2),
                LocalServer.tokenFor(me)).getResponseCode());

        // The first photo is put after the one that no longer exists: the server says no.
        final List<RequestType> errors = new ArrayList<>();
        // Anonymous Otto subscriber that gathers the request types of posted errors; it is
        // registered before the drag so the answer is not missed, and unregistered once it
        // arrives.
        Object errorListener = new Object() {
            @Subscribe
            public void onError(ErrorResponse error) {
                errors.add(error.getRequestType());
            }
        };
        BusProvider.getBus().register(errorListener);
        // The grid still holds three ids, so dropping the first photo on cell 2 places it after
        // the photo already deleted on the server.
        drag(0, 2);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return errors.contains(RequestType.MOVE_MEDIA);
            }
        });
        BusProvider.getBus().unregister(errorListener);
        // The grid goes back to the three ids it had before, while the server keeps the two that
        // remain.
        assertEquals(before, gridIds());
        assertEquals(Arrays.asList(before.get(0), before.get(1)), serverPhotoIds(me));
    }

    @Test
    public void addCellOpensThePhotoUpload() {
        // Cell 3 comes right after the three photos and is the add cell; its click is expected to
        // start UploadProfileImageActivity.
        cell(3).performClick();
        openStarted(screen, UploadProfileImageActivity.class);
    }
}
