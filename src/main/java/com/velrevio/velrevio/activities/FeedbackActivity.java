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

        if (savedInstanceState == null) {
            final FeedbackFragment feedbackFragment = new FeedbackFragment();
            // This runs only on the first create; on recreation the restored fragment is kept.
            // It replaces by the FEEDBACK tag and tolerates a commit after state has been saved.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, feedbackFragment, "FEEDBACK")
                    .commitAllowingStateLoss();
        }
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
