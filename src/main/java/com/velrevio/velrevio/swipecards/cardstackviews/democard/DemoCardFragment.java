/*
 * Abstract base for static demo cards. It inflates one shared layout and fills the image area's
 * background, the picture and an HTML description from three abstract getters that subclasses
 * implement. The image area's height comes from CardDimensions' card-top value. isLikeEnabled and
 * isPassEnabled are declared for callers but are not read here.
 */
package com.velrevio.velrevio.swipecards.cardstackviews.democard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.fragments.BaseFragment;
import com.velrevio.velrevio.swipecards.utils.CardDimensions;
import com.velrevio.velrevio.views.CustomTextView;

public abstract class DemoCardFragment extends BaseFragment {

    @Nullable
    @Override
    @SuppressWarnings("deprecation")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        final View view = inflater.inflate(R.layout.v_demo_card, container, false);
        final ViewGroup imageContainer = (ViewGroup) view.findViewById(R.id.vg_demo_card_image);
        // The existing LayoutParams are changed before the view is first laid out, so the new
        // height takes effect without a further layout request.
        imageContainer.getLayoutParams().height = CardDimensions.getInstance().getCardTop(getContext());

        //Set background resource
        imageContainer.setBackgroundResource(getBackgroundRes());

        //Set inner ImageView
        ImageView image = (ImageView) view.findViewById(R.id.iv_demo_card_profile);
        image.setImageResource(getImageRes());

        //Set description
        CustomTextView description = (CustomTextView) view.findViewById(R.id.tv_demo_card_description);
        // The description is parsed as HTML, so tags in it render as styling, and a literal < or &
        // must be escaped.
        description.setText(Html.fromHtml(getDescription()));

        return view;
    }

    protected abstract int getBackgroundRes();

    protected abstract int getImageRes();

    protected abstract String getDescription();

    public abstract boolean isLikeEnabled();

    public abstract boolean isPassEnabled();

    protected DemoCardFragment() {
        // Passes null to BaseFragment, where the other fragments here pass a name string.
        super(null);
    }

}
