/*
 * Shows a full-screen notice about one profile, putting its name into two text labels and its
 * thumbnail into a round image, with one button that closes the screen and another that opens the
 * home screen on a chat. The profile arrives as a parcelable and the chat id as a string under two
 * bundle keys. Both are read first from saved state, otherwise from the launching intent, and are
 * written back on save so that recreation restores them. If either is missing when the screen
 * resumes, it closes itself.
 */
package com.velrevio.velrevio.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.analytics.Analytics;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsEvent;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsScreen;
import com.velrevio.velrevio.baseactivities.BaseAppCompatActivity;
import com.velrevio.velrevio.engines.ImageHelper;
import com.velrevio.velrevio.engines.ProfileInterface;
import com.velrevio.velrevio.ui.NavigationUtils;
import com.velrevio.velrevio.views.CustomTextView;

import de.hdodenhof.circleimageview.CircleImageView;

public class BoomActivity extends BaseAppCompatActivity {

    /*
    * State keys
    * */
    private static final String STATE_PROFILE = "profile_interface";
    /**
     * The same keys serve both the launching intent extras and the saved instance state, so a
     * caller must put the chat id and profile under these names.
     */
    private static final String STATE_CHAT = "chat_id";
    /*
    * UI Controls
    * */
    private CustomTextView boomText;
    private CircleImageView profileImage;
    private CustomTextView goToChatButton;
    /*
    * Variables / Properties
    * */
    private ProfileInterface profile;
    private String chatId;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boom);
        setStatusBarColor(R.color.blue_soft);

        // Saved state wins over intent extras, so after recreation the values stored in
        // onSaveInstanceState are used instead of the original intent.
        Bundle extras = savedInstanceState;
        if (extras == null) {
            extras = getIntent().getExtras();
        }
        if (extras != null) {
            chatId = extras.getString(STATE_CHAT);
            profile = extras.getParcelable(STATE_PROFILE);
        }

        bindViews();
        populateViews();
    }

    private void bindViews() {
        boomText = (CustomTextView) findViewById(R.id.tv_boom);
        profileImage = (CircleImageView) findViewById(R.id.civ_profile);
        goToChatButton = (CustomTextView) findViewById(R.id.bt_boom_go_to_chat);
    }

    private void populateViews() {
        // With no profile every view keeps its layout defaults, and onResume then closes the
        // screen.
        if (profile != null) {
            if (boomText != null) {
                boomText.setText(getString(R.string.boom_description, profile.getName()));
            }
            ImageHelper.loadImage(profile.getThumbnail(), profileImage);
            if (goToChatButton != null) {
                goToChatButton.setText(getString(R.string.boom_go_to_chat, profile.getName()));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // finish() does not return early, so the screen is still tracked below even when it is
        // closing.
        if (profile == null || TextUtils.isEmpty(chatId)) {
            finish();
        }
        Analytics.trackScreen(AnalyticsScreen.BOOM);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_CHAT, chatId);
        outState.putParcelable(STATE_PROFILE, profile);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (profile != null && !TextUtils.isEmpty(chatId)) {
            Bundle outState = new Bundle();
            outState.putString(STATE_CHAT, chatId);
            outState.putParcelable(STATE_PROFILE, profile);
            onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        chatId = null;
        profile = null;
        boomText = null;
        // Dropping the drawable releases the loaded thumbnail along with the view reference.
        if (profileImage != null) {
            profileImage.setImageDrawable(null);
            profileImage = null;
        }
        goToChatButton = null;
    }

    /**
     * Click handler taking the tapped view; it closes the screen without opening the chat.
     */
    public void onContinue(final View view) {
        Analytics.trackEvent(AnalyticsEvent.BOOM_CONTIMUE);
        finish();
    }

    public void onGoToChat(final View view) {
        Analytics.trackEvent(AnalyticsEvent.BOOM_GO_TO_CHAT);
        NavigationUtils.openHomeWithChat(this, chatId, true);
    }
}
