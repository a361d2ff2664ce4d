/*
 * Supplies the rows of the winks list on top of HeaderFooterAdapter: a pending-count header, a
 * loading footer, an empty-state placeholder and one row per WinkReducedProfile in items.
 * onCreateViewHolder picks the holder class from the view type and the filter. bindItem fills each
 * holder from items, the pending count and ApiManager's pending-request flag. Item holders call
 * getProfileAt to turn a layout position into a profile, and removeProfile drops a profile by id
 * while keeping the header count and row notifications in step.
 */
package com.velrevio.velrevio.collection;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.apimanager.ApiManager;
import com.velrevio.velrevio.engines.ProfileInterface;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.LabelPayload;
import com.velrevio.velrevio.models.WinkInfo;
import com.velrevio.velrevio.models.WinkReducedProfile;
import com.velrevio.velrevio.ui.StringUtils;
import com.velrevio.velrevio.views.HeaderFooterAdapter;

import java.util.ArrayList;
import java.util.List;

public class WinksAdapter extends HeaderFooterAdapter {

    /**
     * Decides the item holder kind and the placeholder texts; GIVEN gives button-less rows, and
     * any other value gives rows with pass and like buttons.
     */
    private WinkInfo.Filter filter;
    /**
     * Pending-wink count shown in the header. It is set from each response and lowered by one on
     * each removal while a header is present.
     */
    private int pendingCount;
    /**
     * Photo height in pixels shared by all item holders, zero until the first one computes it.
     */
    static int imageHeight;
    private final float imageRatio = 0.4f;

    public WinksAdapter(WinkInfo.Filter filter) {
        this.filter = filter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;

        // Types 0, 2 and 3 are header, footer and placeholder as labelled; every other type
        // becomes a wink row.
        switch (viewType) {
            // header
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v_winks_header, parent, false);
                holder = new WinksHeaderViewHolder(this, view);
                break;

            // footer
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v_winks_footer, parent, false);
                holder = new FooterViewHolder(this, view);
                break;

            // placeholder
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v_winks_placeholder, parent, false);
                holder = new WinksPlaceholderViewHolder(this, view);
                break;

            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v_winks_item, parent, false);

                // Both item holders inflate the same row layout; the filter only decides whether
                // the buttons are hidden or wired.
                switch (filter) {
                    case GIVEN:
                        holder = new GivenWinkViewHolder(this, view);
                        break;
                    default:
                        holder = new ReceivedWinkViewHolder(this, view);
                        break;
                }
        }

        return holder;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof WinksPlaceholderViewHolder) {
            final WinksPlaceholderViewHolder placeholderHolder = (WinksPlaceholderViewHolder) holder;

            fillRemainingHeight(placeholderHolder.itemView);

            final Context context = placeholderHolder.itemView.getContext();
            if (context != null) {
                // While a winks request is in flight the placeholder shows a spinner and loading
                // title. Otherwise it shows the empty state with a button that posts a DISCOVERY
                // label event.
                if (ApiManager.isWinksRequestPending()) {
                    placeholderHolder.emptyContainer.setVisibility(View.GONE);
                    placeholderHolder.progressBar.setVisibility(View.VISIBLE);
                    placeholderHolder.titleText.setText(context.getString(R.string.winks_loading));
                } else {
                    placeholderHolder.placeholderImage.setImageResource(R.drawable.ic_collection_placeholder);
                    placeholderHolder.progressBar.setVisibility(View.GONE);
                    placeholderHolder.emptyContainer.setVisibility(View.VISIBLE);
                    placeholderHolder.actionButton.setText(R.string.collection_empty_placeholder_button);
                    placeholderHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BusProvider.getBus().post(new LabelPayload("DISCOVERY"));
                        }
                    });


                    // Only GIVEN selects one title and description pair; every other filter gets
                    // the other pair.
                    final boolean given = filter == WinkInfo.Filter.GIVEN;

                    final String title = given ? context.getString(R.string.winks_empty_placeholder_title_boys) : context.getString(R.string.winks_empty_placeholder_title_girls);
                    placeholderHolder.titleText.setText(title);

                    final String description = given ? context.getString(R.string.winks_empty_placeholder_description_girls) : context.getString(R.string.winks_empty_placeholder_description_all);
                    placeholderHolder.descriptionText.setText(description);
                }
            }
        } else if (holder instanceof WinkItemViewHolder) {
            final WinkReducedProfile profile;
            // A position outside items leaves the row unbound rather than throwing.
            if (items != null && items.size() > position) {
                profile = (WinkReducedProfile) items.get(position);
                final WinkItemViewHolder itemHolder = (WinkItemViewHolder) holder;
                profile.displayImage(itemHolder.photoView);
                itemHolder.nameText.setText(profile.getName() + ", " + profile.getAge());
                if (StringUtils.isEmpty(profile.getText())) {
                    itemHolder.messageText.setText(R.string.wink_without_message);
                    // The else branch restores normal style and colour, so a recycled row that
                    // once showed the italic placeholder does not keep that look.
                    itemHolder.messageText.setTypeface(itemHolder.messageText.getTypeface(), Typeface.ITALIC);
                    itemHolder.messageText.setTextColor(VelrevioUtils.getColor(itemHolder.messageText.getContext(), R.color.text_light));
                } else {
                    itemHolder.messageText.setText(profile.getText());
                    itemHolder.messageText.setTypeface(Typeface.create(itemHolder.messageText.getTypeface(), Typeface.NORMAL));
                    itemHolder.messageText.setTextColor(VelrevioUtils.getColor(itemHolder.messageText.getContext(), R.color.text));
                }
                itemHolder.distanceText.setText(profile.getDistanceText());
                profile.setDateText(itemHolder.dateText);
            }
        } else if (holder instanceof WinksHeaderViewHolder) {
            final WinksHeaderViewHolder headerViewHolder = (WinksHeaderViewHolder) holder;
            // The count shows the value at the last bind; removeProfile rebinds this row through
            // notifyItemChanged(0) after lowering it.
            headerViewHolder.winksCountText.setText(headerViewHolder.winksCountText.getContext().getString(R.string.winks_pending_winks_header, pendingCount));
        }
    }

    /**
     * Stores the value only; the header shows it once the row is rebound, as the caller's
     * following addItems or notifyDataSetChanged does.
     */
    public void setPendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
    }

    /**
     * Linear search by profile id that returns the index in items, or -1 when the id is empty or
     * nothing matches.
     */
    private int indexOfProfile(String profileId) {
        int profileIndex = -1;
        if (!StringUtils.isEmpty(profileId)) {
            // Walks a copy of items; every element is cast to WinkReducedProfile, so items must
            // hold only that type.
            final List profileList = new ArrayList<>();
            profileList.addAll(items);
            final int size = profileList.size();
            for (int i = 0; i < size; i++) {
                final WinkReducedProfile profile = (WinkReducedProfile) profileList.get(i);
                if (profileId.equals(profile.getProfileId())) {
                    profileIndex = i;
                    break;
                }
            }
        }

        return profileIndex;
    }

    /**
     * Returns true only when a matching profile was found and removed.
     */
    public boolean removeProfile(String profileId) {
        final int position = indexOfProfile(profileId);
        boolean changed = false;
        if (position >= 0 && position < items.size()) {
            changed = true;
            items.remove(position);
            int index = position;
            // With a header, the row position is the items index plus one; for example, items
            // index 2 is row 3. Row 0 is refreshed because pendingCount drops by one.
            if (hasHeader()) {
                index += 1;
                pendingCount--;
                notifyItemChanged(0);
            }
            notifyItemRemoved(index);
        }
        return changed;
    }

    /**
     * Turns an adapter position into an items index by removing the header offset. For example,
     * position 1 with a header maps to index 0, while the header at 0 maps to -1 and yields null,
     * as do indexes past the end.
     */
    ProfileInterface getProfileAt(int position) {
        if (hasHeader()) {
            position--;
        }
        return items.size() > position && position >= 0 ? (ProfileInterface) items.get(position) : null;
    }
}
