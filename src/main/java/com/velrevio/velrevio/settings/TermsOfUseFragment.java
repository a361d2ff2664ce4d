/*
 * Shows the terms of use through BaseWebViewFragment by supplying a title string and
 * ApiEndpoints.termsUrl as the page, and logs the TERMS_OF_USE screen to Analytics each time it
 * resumes.
 */
package com.velrevio.velrevio.settings;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.analytics.Analytics;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsScreen;
import com.velrevio.velrevio.apimanager.ApiEndpoints;

public class TermsOfUseFragment extends BaseWebViewFragment {

    public TermsOfUseFragment() {
        super("TERMS_OF_USER");
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreen(AnalyticsScreen.TERMS_OF_USE);
    }

    @Override
    protected int getTitleResId() {
        return R.string.settings_app_settings_terms_of_use;
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.termsUrl;
    }
}
