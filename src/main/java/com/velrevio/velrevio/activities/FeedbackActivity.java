package com.velrevio.velrevio.activities;

import android.os.Bundle;
import android.view.Menu;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.baseactivities.BaseToolbarActivity;
import com.velrevio.velrevio.settings.FeedbackFragment;

public class FeedbackActivity extends BaseToolbarActivity {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final FeedbackFragment feedbackFragment = new FeedbackFragment();
        // This runs on every create, including recreation. It replaces by the FEEDBACK tag and
        // tolerates a commit after state has been saved.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, feedbackFragment, "FEEDBACK")
                .commitAllowingStateLoss();
    }

    @Override
    protected void populateMenu(final Menu menu) {

    }

    @Override
    protected void setupToolbarContent() {
        enableHomeAsUp();
        setTitle(R.string.settings_app_settings_feedback);
    }
}
