/*
 * Reads the group's id, name, image and participant list from the fragment arguments in onCreate,
 * then builds the view from those fields. User actions leave the fragment either as event-bus
 * ChatOption posts or as activity launches. The participant list comes back through
 * onActivityResult and replaces contacts, while a new photo comes back as a bus event. The bus is
 * registered in onResume and unregistered in onDestroyView, which also drops the view references
 * that onActivityResult and the subscriber check for null.
 */
package com.velrevio.velrevio.chatengine.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.activities.UploadGroupImageActivity;
import com.velrevio.velrevio.chatengine.activities.ChooseGroupParticipantsActivity;
import com.velrevio.velrevio.chatengine.events.ChatOption;
import com.velrevio.velrevio.chatengine.events.ChatOptionType;
import com.velrevio.velrevio.chatengine.models.Contact;
import com.velrevio.velrevio.engines.ImageHelper;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.fragments.BaseFragment;
import com.velrevio.velrevio.ui.NavigationUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The group panel of EditGroupActivity: photo, name and participants. An existing group (with
 * "chat_id") also offers adding participants and leaving. Name, photo and leave reach the
 * activity as ChatOption posts.
 */
public class EditGroupFragment extends BaseFragment {
    /**
     * The same code is used to launch the participant chooser and to recognise its result in
     * onActivityResult.
     */
    private final int addParticipantsRequestCode = 4;

    private String chatId;
    private String chatName;
    private String imageThumbnail;
    private String imageUrl;
    /**
     * Null when the arguments carry no list, in which case showParticipants leaves the container
     * empty.
     */
    private ArrayList<Contact> contacts;
    private CircleImageView groupImage;
    private LinearLayout participantsContainer;

    public EditGroupFragment() {
        super("EDIT_GROUP");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Any key missing from the arguments leaves its field null, and with no arguments at all
        // every field stays null.
        if (args != null) {
            chatId = args.getString("chat_id");
            chatName = args.getString("chat_name");
            imageThumbnail = args.getString("chat_image_thumbnail");
            imageUrl = args.getString("chat_image");
            contacts = args.getParcelableArrayList("chat_group_contacts");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_edit_group, container, false);
        groupImage = (CircleImageView) view.findViewById(R.id.civ_edit_group_image);
        ImageHelper.displayImage(imageThumbnail, imageUrl, groupImage, null);
        groupImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without a request code, so no activity result reaches this fragment for
                // the photo; only the bus event handled in onGroupImageUploaded does.
                NavigationUtils.startActivity(getActivity(), UploadGroupImageActivity.class);
            }
        });

        EditText nameInput = (EditText) view.findViewById(R.id.et_edit_group_name);
        nameInput.setText(chatName);
        // Set after the initial text, so only the user's edits are posted.
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // One post per change, trimmed: typing "Team" posts "T", "Te", "Tea", "Team", and
                // a name of only spaces posts an empty title.
                BusProvider.getBus().post(new ChatOption(ChatOptionType.TITLE, s.toString().trim()));
            }
        });

        participantsContainer = (LinearLayout) view.findViewById(R.id.ll_edit_group_participants);
        // The container must be assigned before this call, since showParticipants clears it first.
        showParticipants(inflater);

        View addParticipants = view.findViewById(R.id.tv_edit_group_add_participants);
        View leave = view.findViewById(R.id.tv_edit_group_leave);
        // A new group has no chat yet, so it can be neither added to nor left.
        addParticipants.setVisibility(chatId != null ? View.VISIBLE : View.GONE);
        leave.setVisibility(chatId != null ? View.VISIBLE : View.GONE);
        addParticipants.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The chooser gets the chat id and the current participants under the same keys
                // this fragment reads from its own arguments.
                bundle.putString("chat_id", chatId);
                bundle.putParcelableArrayList("chat_group_contacts", contacts);
                NavigationUtils.startActivityForResult(getActivity(), ChooseGroupParticipantsActivity.class, addParticipantsRequestCode, bundle);
            }
        });
        leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only posts LEAVE_CHAT; whatever subscribes on the bus carries out the
                // leave.
                BusProvider.getBus().post(new ChatOption(ChatOptionType.LEAVE_CHAT));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with unregisterBus in onDestroyView, so between onPause and onDestroyView the
        // subscriber stays registered.
        registerBus();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterBus();
        // Cleared so a late activity result or bus event finds null and skips its view update.
        groupImage = null;
        participantsContainer = null;
    }

    private void showParticipants(LayoutInflater inflater) {
        // Cleared first so redrawing after a new result replaces the old rows instead of appending
        // to them.
        participantsContainer.removeAllViews();
        if (contacts == null) return;
        for (Contact contact : contacts) {
            View row = inflater.inflate(R.layout.v_choose_friend_item, participantsContainer, false);
            ((TextView) row.findViewById(R.id.tv_choose_friend)).setText(contact.getName());
            contact.displayThumbnail((CircleImageView) row.findViewById(R.id.civ_choose_friend));
            // The selection indicator in this row layout is hidden; these rows get no click
            // handling here.
            row.findViewById(R.id.iv_choose_friend_selector).setVisibility(View.GONE);
            participantsContainer.addView(row);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result holds the former and the added participants.
        if (requestCode == addParticipantsRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            // Replaces the list outright, and a result without the extra leaves contacts null and
            // the list empty.
            contacts = data.getParcelableArrayListExtra("chat_group_contacts");
            // The view may already be destroyed when the result arrives.
            if (participantsContainer != null) {
                showParticipants(LayoutInflater.from(getContext()));
            }
        }
    }

    @Subscribe
    public void onGroupImageUploaded(ChatOption chatOption) {
        // The new photo shows at once from the thumbnail the upload made.
        if (chatOption.isUploadImage() && groupImage != null) {
            // The value is a Base64 string decoded to a bitmap; other ChatOption posts, including
            // the TITLE ones this fragment sends, fail the check and are ignored.
            groupImage.setImageBitmap(ImageHelper.decodeBase64Bitmap(chatOption.getValue()));
        }
    }
}
