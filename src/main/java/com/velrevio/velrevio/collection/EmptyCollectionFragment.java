/*
 * Shows the empty-collection placeholder by filling a shared empty-state layout with the
 * collection image, title, description and button text. Its button posts a LabelPayload naming the
 * discovery section on the bus, the same event CollectionFragment posts from its placeholder
 * handler. CollectionFragment puts this fragment in the history tab when a collection response is
 * empty.
 */
package com.velrevio.velrevio.collection;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.LabelPayload;
import com.velrevio.velrevio.fragments.BaseFragment;
import com.velrevio.velrevio.views.CustomTextView;

public class EmptyCollectionFragment extends BaseFragment {

    public EmptyCollectionFragment() {
        super("EMPTY_COLLECTION");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v_placeholder_empty, container, false);

        ImageView imageView = ((ImageView) view.findViewById(R.id.iv_placeholder_empty));
        imageView.setImageResource(R.drawable.ic_collection_placeholder);

        ((TextView) view.findViewById(R.id.tv_placeholder_empty_title)).setText(R.string.collection_empty_placeholder_title);
        ((TextView) view.findViewById(R.id.tv_placeholder_empty_desctiption)).setText(R.string.collection_empty_placeholder_description);

        CustomTextView btn = ((CustomTextView) view.findViewById(R.id.bt_placeholder_empty));
        btn.setText(R.string.collection_empty_placeholder_button);
        // The click does no navigation itself; whatever receives LabelPayload on the bus acts on
        // it.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getBus().post(new LabelPayload("DISCOVERY"));
            }
        });

        return view;
    }
}
