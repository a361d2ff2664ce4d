/*
 * Three-step feedback prompt driven by the step field. It opens at HAVING_FUN with yes and no
 * buttons: yes moves to RATE_APP and no moves to CONTACT_US. In either later step, OK dismisses
 * and opens the app store or the feedback screen, while cancel only dismisses. setStep stores the
 * step and calls updateViews, which sets the texts, images and button styles for it, so the
 * listeners only change the step or dismiss. show() counts each display and resets to the first
 * step, and each click reports a HAVING_FUN analytics event with value 1 for OK and 0 for cancel.
 */
package com.velrevio.velrevio.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.activities.FeedbackActivity;
import com.velrevio.velrevio.analytics.Analytics;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsEvent;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.storage.AppPreferences;
import com.velrevio.velrevio.storage.HelperFlag;
import com.velrevio.velrevio.ui.AppStoreNavigator;
import com.velrevio.velrevio.ui.NavigationUtils;
import com.velrevio.velrevio.ui.StringUtils;
import com.velrevio.velrevio.ui.ViewUtils;

import java.util.HashMap;

public class HavingFunDialog extends BaseDialog {
    private ImageView illustrationView;
    private ImageView starsView;
    private TextView okButton;
    private TextView cancelButton;
    /**
     * Package-private so the click listeners can read it. It starts at HAVING_FUN and is set back
     * there by show().
     */
    HavingFunStep step = HavingFunStep.HAVING_FUN;

    public HavingFunDialog(Activity activity) {
        super(activity, activity, null, null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_having_fun;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up only after super.onCreate. Before that, updateViews skips the image
        // and button views because they are still null.
        initViews();
    }

    private void initViews() {
        illustrationView = (ImageView) findViewById(R.id.iv_dialog_rate_after_fun);
        starsView = (ImageView) findViewById(R.id.iv_dialog_positive_button);
        okButton = (TextView) findViewById(R.id.tv_dialog_ok);
        // Each listener reads step at click time, so one instance per button serves all three
        // steps.
        okButton.setOnClickListener(new OkClickListener(this));
        cancelButton = (TextView) findViewById(R.id.tv_dialog_cancel);
        cancelButton.setOnClickListener(new CancelClickListener(this));
        updateViews();
    }

    private void trackAction(String label, int value) {
        // A label that StringUtils.isEmpty reports as empty is skipped, and the cancel listener's
        // default branch relies on this. The action is "Attempt-" followed by the counter that
        // show() increments, for example "Attempt-3" when the counter reads 3.
        if (!StringUtils.isEmpty(label)) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("action", "Attempt-" + AppPreferences.getNumTimesHavingFunShown());
            map.put("label", label);
            map.put("value", value);
            Analytics.trackEventWithParams(AnalyticsEvent.HAVING_FUN, map);
        }
    }

    @Override
    public void show() {
        // Counted on every show, including a reused instance. The reset means a dialog dismissed
        // at RATE_APP or CONTACT_US opens again at HAVING_FUN.
        AppPreferences.incrementNumTimesHavingFunShown();
        if (step != HavingFunStep.HAVING_FUN) {
            setStep(HavingFunStep.HAVING_FUN);
        }
        super.show();
    }

    protected boolean hasCloseButton() {
        return false;
    }

    final void setStep(HavingFunStep step) {
        this.step = step;
        updateViews();
    }

    private void updateViews() {
        // Each case fills every local used below. Backgrounds start as the secondary and primary
        // bottom-rounded drawables, which HAVING_FUN replaces with red and green and the default
        // branch clears to 0.
        int cancelBackground = R.drawable.bg_secondary_button_bottom_left_rounded;
        int okBackground = R.drawable.bg_primary_button_bottom_right_rounded;
        int cancelText = 0;
        int cancelTextColor;
        int okText;
        int illustration;
        int starsVisibility;
        int starsImage;
        switch (this.step) {
            case HAVING_FUN:
                okBackground = R.drawable.bg_green_button_bottom_right_rounded;
                cancelBackground = R.drawable.bg_red_button_bottom_left_rounded;
                setTextResource(titleView, R.string.rate_dialog_having_fun_title);
                // Only the first step clears the message with null; the other steps set it from
                // resources.
                setTextOrHide(messageView, null);
                illustration = R.drawable.ic_rate_after_fun_dialog_1;
                okText = R.string.button_yes;
                starsVisibility = 8;
                starsImage = 0;
                cancelText = R.string.button_no;
                cancelTextColor = R.color.white;
                break;
            case RATE_APP:
                setTextResource(titleView, R.string.rate_dialog_great_title);
                setTextResource(messageView, R.string.rate_dialog_great_description);
                // RATE_APP is the only step that sets a star image and a different stars
                // visibility value; the other steps pass 0 as the image.
                starsImage = R.drawable.ic_5_stars;
                illustration = R.drawable.ic_rate_after_fun_dialog_2;
                okText = R.string.reward_rate_app_button;
                starsVisibility = 0;
                cancelText = R.string.button_cancel;
                cancelTextColor = R.color.black;
                break;
            case CONTACT_US:
                setTextResource(titleView, R.string.rate_dialog_contact_title);
                setTextResource(messageView, R.string.rate_dialog_boring_description);
                illustration = R.drawable.ic_rate_after_fun_dialog_3;
                okText = R.string.rate_dialog_boring_contactus;
                starsVisibility = 8;
                starsImage = 0;
                cancelText = R.string.button_cancel;
                cancelTextColor = R.color.black;
                break;
            default:
                cancelTextColor = R.color.black;
                okText = 0;
                cancelBackground = 0;
                okBackground = 0;
                illustration = 0;
                starsVisibility = 8;
                starsImage = 0;
                break;
        }
        // An illustration of 0 leaves the current image in place.
        if (illustrationView != null && illustration != 0) {
            illustrationView.setImageResource(illustration);
        }
        if (starsView != null) {
            starsView.setVisibility(starsVisibility);
            starsView.setImageResource(starsImage);
            if (okButton != null && okButton.getLayoutParams() != null) {
                ((RelativeLayout.LayoutParams) okButton.getLayoutParams()).topMargin = (int) (0.65F
                        * ViewUtils.measureHeight(starsView));
            }
        }
        if (okButton != null) {
            okButton.setBackgroundResource(okBackground);
            // A text id of 0, as in the default branch, keeps the button's current label.
            if (okText != 0) {
                okButton.setText(okText);
            }
        }
        if (cancelButton != null) {
            cancelButton.setBackgroundResource(cancelBackground);
            // White text goes with the red first-step cancel button and black with the others; the
            // color id is resolved through VelrevioUtils.getColor.
            cancelButton.setTextColor(VelrevioUtils.getColor(getContext(), cancelTextColor));
            if (cancelText != 0) {
                cancelButton.setText(cancelText);
            }
        }
    }

    /**
     * OK advances HAVING_FUN to RATE_APP in place. At RATE_APP it dismisses, marks the app as
     * rated and opens the store; at CONTACT_US it dismisses and starts FeedbackActivity. The
     * logged label names the step the click happened in.
     */
    static class OkClickListener implements View.OnClickListener {
        final HavingFunDialog dialog;

        OkClickListener(HavingFunDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            String label = null;
            switch (dialog.step) {
                case HAVING_FUN:
                    dialog.setStep(HavingFunStep.RATE_APP);
                    label = "Intro";
                    break;
                case RATE_APP:
                    dialog.dismiss();
                    AppPreferences.markRateAppDone();
                    AppStoreNavigator.openAppStore(dialog.activity);
                    label = "RateApp";
                    break;
                case CONTACT_US:
                    dialog.dismiss();
                    NavigationUtils.startActivityWithBundle(dialog.activity, FeedbackActivity.class, false, null);
                    label = "ContactUs";
                    break;
                default:
                    break;
            }
            dialog.trackAction(label, 1);
        }
    }

    /**
     * At HAVING_FUN, a no answer moves to CONTACT_US and sets the HAVING_FUN_DIALOG helper flag;
     * in the later steps cancel only dismisses. The default branch leaves label null, so
     * trackAction logs nothing.
     */
    static class CancelClickListener implements View.OnClickListener {
        final HavingFunDialog dialog;

        CancelClickListener(HavingFunDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            String label;
            switch (dialog.step) {
                case HAVING_FUN:
                    dialog.setStep(HavingFunStep.CONTACT_US);
                    AppPreferences.setHelperShown(HelperFlag.HAVING_FUN_DIALOG, true);
                    label = "Intro";
                    break;
                case RATE_APP:
                    label = "RateApp";
                    dialog.dismiss();
                    break;
                case CONTACT_US:
                    label = "ContactUs";
                    dialog.dismiss();
                    break;
                default:
                    dialog.dismiss();
                    label = null;
                    break;
            }
            dialog.trackAction(label, 0);
        }
    }
}
