/*
 * Shows one page of up to nine photos in a three-column grid backed by PhotoGridAdapter, and keeps
 * that page in step with media events from the event bus. onCreate reads the photos, page index
 * and edit flag from the arguments or saved state and builds the adapter, so onCreateView, which
 * configures and attaches it, relies on onCreate having found a bundle. In edit mode long-press
 * dragging is attached through ItemTouchCallback, and when a CardClickListener is set, taps are
 * routed to it. mediaList is the last agreed copy of the page: add and delete events refresh it
 * from the adapter, and a failed move request rolls the adapter back to it.
 */
package com.velrevio.velrevio.swipecards.grid;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.alerts.ErrorResponse;
import com.velrevio.velrevio.alerts.RequestType;
import com.velrevio.velrevio.events.payloads.MediaEvent;
import com.velrevio.velrevio.fragments.BaseFragment;
import com.velrevio.velrevio.models.Media;
import com.velrevio.velrevio.swipecards.utils.ItemClickListener;
import com.velrevio.velrevio.swipecards.utils.RecyclerTouchListener;
import com.velrevio.velrevio.swipecards.cardstackviews.CardClickListener;
import com.velrevio.velrevio.ui.ViewUtils;
import com.velrevio.velrevio.views.SpacingItemDecoration2;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class CardGridFragment extends BaseFragment {

    private RecyclerView recyclerView;

    /**
     * Read from "is_edit_mode_enabled"; it decides whether photo cells are removable, whether an
     * add cell appears and whether dragging is attached.
     */
    private boolean editModeEnabled;
    private PhotoGridAdapter adapter;
    private GridListener gridListener;
    /**
     * Copy of this page's media that the adapter is restored from when a move request fails; only
     * add and delete events refresh it, never drags.
     */
    private ArrayList<Media> mediaList = new ArrayList<>();

    /**
     * Set by GridPagerAdapter before the view is created; onCreateView installs the tap listener
     * only when it is non-null.
     */
    CardClickListener cardClickListener;

    public CardGridFragment() {
        super("CARD_GRID_PHOTOS");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments take precedence over saved state; with neither, no adapter is built.
        Bundle bundle = null;
        if (getArguments() != null) {
            bundle = getArguments();
        } else if (savedInstanceState != null) {
            bundle = savedInstanceState;
        }
        if (bundle != null) {
            ArrayList<Media> list = bundle.getParcelableArrayList("photos");
            if (list != null && list.size() > 0) {
                mediaList.addAll(list);
            }
            // "position" is the page index, which the adapter uses to number image tags across
            // pages.
            int position = bundle.getInt("position", 0);
            editModeEnabled = bundle.getBoolean("is_edit_mode_enabled", false);
            // The adapter copies mediaList into its own list, so drags reorder the adapter's list
            // without touching mediaList.
            adapter = new PhotoGridAdapter(getContext(), mediaList, position);
        }
        registerBus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v_card_grid_content, container, false);

        // Three columns, so the nine cells of a page form a three-by-three grid.
        recyclerView = ViewUtils.findRecyclerView(view, R.id.card_photos_grid, new GridLayoutManager(getActivity(), 3));
        recyclerView.addItemDecoration(new SpacingItemDecoration2(getResources().getDimension(R.dimen.card_grid_decoration_space), 3, 9));

        // Edit mode is set before attaching so the first layout already uses the removable and add
        // cell types.
        adapter.setEditMode(editModeEnabled);
        adapter.setListener(gridListener);
        recyclerView.setAdapter(adapter);
        // Dragging is wired only in edit mode, where filled cells are RemovableMediaViewHolders,
        // the only holders ItemTouchCallback lets move.
        if (editModeEnabled) {
            final ItemTouchHelper.Callback callback = new ItemTouchCallback(adapter);
            final ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(recyclerView);
        }
        adapter.notifyDataSetChanged();
        // The tap listener reports the position within this page; GridPagerAdapter turns it into
        // an index across all pages.
        if (cardClickListener != null) {
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), new ItemClickListener() {
                @Override public void onItemClick(View view, int position) {
                    cardClickListener.onCardClick(view, position);
                }
            }));
        }
        return view;
    }

    /**
     * Applies an add or delete event to this page's adapter, then copies the adapter's list into
     * mediaList so it becomes the new rollback point.
     */
    @Subscribe public void onActionMediaEvent(MediaEvent e) {
        if (adapter != null) {
            switch (e.getSender()) {
                case ADD_MEDIA:
                    adapter.addMedia(e.getMedia());
                    break;
                case DELETE_MEDIA:
                    adapter.removeMedia(e.getMedia());
                    break;
            }
            syncMedia();
        }
    }

    private void syncMedia() {
        if (adapter != null && mediaList != null) {
            mediaList.clear();
            mediaList.addAll(adapter.getItems());
        }
    }

    public void setCardClickListener(final CardClickListener cardClickListener) {
        this.cardClickListener = cardClickListener;
    }

    public void setGridListener(final GridListener gridListener) {
        this.gridListener = gridListener;
    }

    /**
     * Unregisters from the bus so events stop reaching the destroyed fragment, and drops the view,
     * listener and list references.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        unregisterBus();
        if (recyclerView != null) {
            recyclerView.removeAllViewsInLayout();
        }
        recyclerView = null;
        cardClickListener = null;
        gridListener = null;
        if (mediaList != null) {
            mediaList.clear();
            mediaList = null;
        }
    }

    /**
     * When a MOVE_MEDIA request fails, the adapter is reset to mediaList, the order from creation
     * or the last add or delete event, undoing the drag on screen.
     */
    @Subscribe public void onApiError(ErrorResponse error) {
        if (error.getRequestType() == RequestType.MOVE_MEDIA && adapter != null) {
            adapter.setItems(mediaList);
            adapter.notifyDataSetChanged();
        }
    }

}
