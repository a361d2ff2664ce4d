package com.velrevio.velrevio.chatengine.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.chatengine.models.Contact;
import com.velrevio.velrevio.dialogs.Dialogs;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.ContactsPayload;
import com.velrevio.velrevio.storage.AppPreferences;
import com.velrevio.velrevio.views.CustomTextView;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Holds a reference to the item's view
 */
class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    //adapter used to signal user actions
    final ContactSelectAdapter host;

    //contact avatar
    public CircleImageView avatar;

    //contact name
    public CustomTextView nameView;

    //selectable icon
    public ImageView selectorIcon;

    public ContactViewHolder(ContactSelectAdapter host, View itemView) {
        super(itemView);

        this.host = host;

        //contacts avatar
        avatar = (CircleImageView) itemView.findViewById(R.id.civ_choose_friend);

        //contact name
        nameView = (CustomTextView) itemView.findViewById(R.id.tv_choose_friend);

        //selector icon
        selectorIcon = (ImageView) itemView.findViewById(R.id.iv_choose_friend_selector);

        //listen to user actions
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The item at this position is cast to Contact, as everywhere in this adapter.
        int position = getLayoutPosition();

        if (host.items.size() > position && position >= 0) {
            //get contact
            Contact contact = (Contact) host.items.get(position);
            String participantId = contact.getProfileId();

            //ignore contacts without id, already selected ones can't be deselected
            if (participantId == null || host.isSelected(participantId)) {
                return;
            }

            int totalSelected;
            boolean removed = false;

            //remove if already selected
            if (host.preselectedContacts != null) {
                // A click on a toggled contact untoggles it; the contact is removed before
                // counting, so the count already excludes it.
                for (Contact c : host.preselectedContacts) {
                    if (participantId.equals(c.getProfileId())) {
                        host.preselectedContacts.remove(c);
                        removed = true;
                        // The break right after remove is required: continuing the for-each after
                        // a structural change throws ConcurrentModificationException.
                        break;
                    }
                }
            }

            //count selected items
            totalSelected = host.countSelected();

            //update selected counter
            if (!removed) {
                // When adding, the new contact is counted too, so with a maximum of 10, 6 added
                // plus 3 toggled refuse a 10th.
                totalSelected++;
            }

            //validate max participants
            if (AppPreferences.getMaxChatParticipants() <= totalSelected) {
                // Removals also pass through the limit check, using the reduced count.
                Context context = v.getContext();
                if (context != null) {
                    Dialogs.showCenteredToast(context, context.getString(R.string.choose_friend_group_max_participants_achieved_msg));
                }

                //exit early
                return;
            }

            //add to pre selected items
            if (!removed) {
                if (host.preselectedContacts != null) {
                    // The contact is only added after the limit check; it is skipped once the list
                    // has been released to null.
                    host.preselectedContacts.add(contact);
                }
            }

            //signaling single change in state
            host.notifyItemChanged(position);

            //broadcast updated list of selected contacts
            BusProvider.getBus().post(new ContactsPayload(host.preselectedContacts));
        }
    }
}
