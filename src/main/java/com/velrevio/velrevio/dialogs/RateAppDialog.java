/*
 * Rating dialog built on ConfirmDialog's OK and cancel wiring but with its own layout holding
 * rating stars, a comment box and two button groups. It starts with a single cancel button; the
 * first star change switches to the two-button group and retitles the dialog for either a high
 * rating (4 or more) or a low one. OK sends the current rating and trimmed comment, dismisses, and
 * for a high rating also marks rating as done and opens the app store.
 */
package com.velrevio.velrevio.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.apimanager.ApiManager;
import com.velrevio.velrevio.storage.AppPreferences;
import com.velrevio.velrevio.ui.AppStoreNavigator;
import com.velrevio.velrevio.ui.ViewUtils;
import com.velrevio.velrevio.views.CounterEditText;
import com.velrevio.velrevio.views.ratingstars.RatingStarChangeListener;
import com.velrevio.velrevio.views.ratingstars.RatingStars;

public class RateAppDialog extends ConfirmDialog implements RatingStarChangeListener {

    CounterEditText commentsEdit;

    int rating;

    boolean highRating;

    private View singleButtonContainer;
    private View twoButtonsContainer;

    public RateAppDialog(Activity context, String title, String message) {
        // An icon resource of -1 makes ConfirmDialog skip setting the icon.
        super(context, title, message, -1);

        highRating = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_rate_app;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent's onCreate already finds okButton and cancelButton by id in this layout and
        // wires them; the OK handler is replaced below.
        super.onCreate(savedInstanceState);

        View dialogContainer = findViewById(R.id.vw_rate_app_container);

        RatingStars ratingStars = (RatingStars) findViewById(R.id.rs_rate);
        commentsEdit = (CounterEditText) findViewById(R.id.et_dialog_comments);

        singleButtonContainer = findViewById(R.id.vw_dialog_single_button);
        TextView cancelButtonSingle = (TextView) findViewById(R.id.tv_dialog_single_cancel);
        twoButtonsContainer = findViewById(R.id.vw_dialog_two_buttons);

        ratingStars.setOnRatingStarChangeListener(this);

        cancelButtonSingle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClicked(v);
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment is null only when the layout has no comment box.
                String comment = commentsEdit != null
                        ? commentsEdit.getText().toString().trim()
                        : null;
                ApiManager.sendRateApp2(rating, comment);

                dismiss();

                if (highRating) {
                    AppPreferences.markRateAppDone();
                    AppStoreNavigator.openAppStore(context);
                }
            }
        });

        ViewUtils.setTouchHideKeyboard(context, dialogContainer, false, false);
    }

    /**
     * Without the stub, the OK and cancel views ConfirmDialog looks up must already be in the
     * rate-app layout.
     */
    @Override
    protected void inflateButtons() {
        // Skips the parent's button stub inflation
    }

    @Override
    public void onRatingChanged(int newRating) {
        rating = newRating;
        // Example: 4 or 5 stars count as high and 1 to 3 as low; updateViews then picks the texts
        // for that case.
        highRating = isHighRating(newRating);
        updateViews();
    }

    private boolean isHighRating(int newRating) {
        return newRating >= 4;
    }

    private void updateViews() {
        // Hides the single cancel button once a star is chosen, and shows the comment box only for
        // a low rating.
        singleButtonContainer.setVisibility(View.GONE);
        twoButtonsContainer.setVisibility(View.VISIBLE);
        commentsEdit.setVisibility(highRating ? View.GONE : View.VISIBLE);

        if (highRating) {
            setTextOrHide(titleView, context.getString(R.string.settings_dialog_rate_app_thank_you));
            setTextOrHide(messageView, context.getString(R.string.settings_dialog_rate_app_rate_us_at_store));
            setTextOrHide(okButton, context.getString(R.string.button_store));
            // Closes the keyboard because the comment box it may belong to has just been hidden.
            ViewUtils.hideKeyboard(context, commentsEdit);
        } else {
            setTextOrHide(titleView, context.getString(R.string.settings_dialog_rate_app_how_to_improve));
            setTextOrHide(messageView, context.getString(R.string.settings_dialog_rate_app_your_opinion_is_important));
            setTextOrHide(okButton, context.getString(R.string.button_send));
        }
    }
}
