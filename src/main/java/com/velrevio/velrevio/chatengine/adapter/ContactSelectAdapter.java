package com.velrevio.velrevio.chatengine.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.chatengine.models.Contact;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.views.HeaderFooterAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter used to list selectable contacts
 */
public class ContactSelectAdapter extends HeaderFooterAdapter {

    //search task
    private ContactSearchTask searchTask;

    //original list of items
    List<Object> allItems;

    //contacts toggled by the user
    List<Contact> preselectedContacts = new ArrayList<>();

    //already added contacts
    List<Contact> selectedContacts;

    //initialization flag
    private boolean initialized;

    /**
     * Default constructor
     */
    public ContactSelectAdapter() {
        // A new instance always has the flag false, so it registers on the bus once; release
        // unregisters it.
        if (!initialized) {
            initialized = true;

            BusProvider.getBus().register(this);
        }
    }

    /**
     * Cancel any running searches
     */
    private void cancelSearch() {
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
    }

    /**
     * The search is cancelled before the lists are cleared; afterwards preselectedContacts is
     * null, which the click handler checks for.
     */
    @Override
    public void release() {
        //cancel any running searches
        cancelSearch();

        //clear toggled contacts
        if (preselectedContacts != null) {
            preselectedContacts.clear();
            preselectedContacts = null;
        }

        //clear selected contacts
        if (selectedContacts != null) {
            selectedContacts.clear();
            selectedContacts = null;
        }

        //clear original items
        if (allItems != null) {
            allItems.clear();
            allItems = null;
        }

        if (initialized) {
            initialized = false;

            BusProvider.getBus().unregister(this);
        }

        super.release();
    }

    /**
     * Clear any search
     */
    public void clearSearch() {
        cancelSearch();
    }

    /**
     * Search list of items
     */
    public void search(String filter) {
        //cancel any running searches
        cancelSearch();

        //start new searchTask
        searchTask = new ContactSearchTask(this, filter);
        searchTask.execute();
    }

    /**
     * Set list of selected contacts
     */
    public void setSelectedContacts(List<Contact> selectedContacts) {
        // A null list leaves the already added contacts as they are; the contacts are copied into
        // the adapter's own list.
        if (selectedContacts != null) {
            if (this.selectedContacts == null) {
                this.selectedContacts = new ArrayList<>();
            }

            this.selectedContacts.clear();
            this.selectedContacts.addAll(selectedContacts);
        }
    }

    /**
     * Set list of selectable contacts
     */
    public void setAllItems(List<Object> items) {
        // allItems keeps a copy of the full list, which a search with an empty query returns; a null
        // list is ignored.
        if (items != null) {
            //original list set
            allItems = new ArrayList<>();
            allItems.addAll(items);

            //current list set
            setItems(items);
        }
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            if (holder instanceof ContactViewHolder) {
                if (items.size() > position && position >= 0) {

                    // Every item in this adapter is cast to Contact, so only Contact items may be
                    // set.
                    ContactViewHolder viewHolder = (ContactViewHolder) holder;

                    //get item to bind
                    Contact contact = (Contact) items.get(position);
                    String participantId = contact.getProfileId();

                    //update name and avatar
                    viewHolder.nameView.setText(contact.getName());
                    contact.displayThumbnail(viewHolder.avatar);

                    // Defaults are set on every bind so that a recycled holder drops the previous
                    // row's colour and icon.
                    int textColor = VelrevioUtils.getColor(viewHolder.nameView.getContext(), R.color.text);
                    int iconResource = R.drawable.ic_choose_friend_selector;

                    //update display state
                    if (participantId != null) {
                        // An already added contact shows as added even if it is also among the
                        // toggled ones.
                        if (isSelected(participantId)) {
                            //already selected item
                            textColor = VelrevioUtils.getColor(viewHolder.nameView.getContext(), R.color.blue);
                            iconResource = R.drawable.ic_choose_friend_selected;
                        } else if (isPreselected(participantId)) {
                            //item toggled by the user
                            iconResource = R.drawable.ic_choose_friend_selector_selected;
                        }

                        //update view and text right away
                        viewHolder.selectorIcon.setImageResource(iconResource);
                    }

                    //update text view
                    viewHolder.nameView.setTextColor(textColor);
                    // There is no selectable flag here, so the selector icon is always shown.
                    viewHolder.selectorIcon.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Is item selected
     *
     * @return is item selected
     */
    boolean isSelected(String profileId) {
        // Linear scan by profile id; a null id or an empty list gives false.
        if (profileId != null) {
            if (selectedContacts != null && selectedContacts.size() != 0) {
                for (Contact contact : selectedContacts) {
                    if (profileId.equals(contact.getProfileId())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Is item pre selected
     *
     * @return is item selected
     */
    private boolean isPreselected(String profileId) {
        if (profileId != null) {
            if (preselectedContacts != null && preselectedContacts.size() != 0) {
                for (Contact contact : preselectedContacts) {
                    if (profileId.equals(contact.getProfileId())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same contact row.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v_choose_friend_item, parent, false);
        return new ContactViewHolder(this, v);
    }

    /**
     * Number of selected items + previous selected items
     */
    final int countSelected() {
        // A plain sum of both list sizes with no duplicate removal, for example 6 added and 3
        // toggled give 9.
        int count = 0;

        if (selectedContacts != null) {
            count += selectedContacts.size();
        }

        if (preselectedContacts != null) {
            count += preselectedContacts.size();
        }

        return count;
    }
}
