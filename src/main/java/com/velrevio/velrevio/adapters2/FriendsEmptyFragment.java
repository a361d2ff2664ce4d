/*
 * Shows a standalone empty-friends screen with gendered title, description and button text and the
 * no-friends image. Unlike EmptyViewHolder, its button starts the friend invite directly through
 * ApiManager rather than posting a bus event. Each view is set only if the layout contains its id,
 * so a layout without one of them still inflates.
 */
package com.velrevio.velrevio.adapters2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.apimanager.ApiManager;
import com.velrevio.velrevio.dialogs.Dialogs;
import com.velrevio.velrevio.fragments.BaseFragment;
import com.velrevio.velrevio.ui.StringUtils;

public class FriendsEmptyFragment extends BaseFragment {

    public FriendsEmptyFragment() {
        super("FRIENDS_EMPTY_LIST");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container here; the returned view is added by the
        // fragment framework.
        View view = inflater.inflate(R.layout.fr_friends_empty_list, container, false);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_placeholder_empty_title);
        if (tvTitle != null) {
            tvTitle.setText(StringUtils.getGenderedString("friends_empty_list_title"));
        }

        TextView tvDescription = (TextView) view.findViewById(R.id.tv_placeholder_empty_desctiption);
        if (tvDescription != null) {
            tvDescription.setText(StringUtils.getGenderedString("friends_empty_list_description"));
        }

        TextView btAction = (TextView) view.findViewById(R.id.bt_placeholder_empty);
        if (btAction != null) {
            btAction.setText(StringUtils.getGenderedString("friends_empty_list_button"));
            btAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // showResourceDialog runs first and shows its dialog, and its result is passed
                    // to inviteFriends. getContext is read at the moment of the tap.
                    ApiManager.inviteFriends(getContext(), Dialogs.showResourceDialog(getContext(), R.color.blue));
                }
            });
        }

        ImageView imgImage = (ImageView) view.findViewById(R.id.iv_placeholder_empty);
        if (imgImage != null) {
            imgImage.setImageResource(R.drawable.ic_no_friends);
        }

        return view;
    }
}
