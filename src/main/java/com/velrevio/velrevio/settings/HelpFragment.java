/*
 * Shows the FAQ page through BaseWebViewFragment, titled with the help string, and reports the
 * HELP screen on each resume.
 */
package com.velrevio.velrevio.settings;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.analytics.Analytics;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsScreen;
import com.velrevio.velrevio.apimanager.ApiEndpoints;

public class HelpFragment extends BaseWebViewFragment {
    public HelpFragment() {
        super("HELP");
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreen(AnalyticsScreen.HELP);
    }

    @Override
    protected int getTitleResId() {
        return R.string.settings_overview_help;
    }

    @Override
    protected String getUrl() {
        // The page address comes from ApiEndpoints.faqUrl.
        return ApiEndpoints.faqUrl;
    }
}
