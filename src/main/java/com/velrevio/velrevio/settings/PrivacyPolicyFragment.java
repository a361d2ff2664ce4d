/*
 * Shows the privacy policy page through BaseWebViewFragment, titled with the app settings privacy
 * policy string, and reports the PRIVACY_POLICY screen to analytics on each resume.
 */
package com.velrevio.velrevio.settings;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.analytics.Analytics;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsScreen;
import com.velrevio.velrevio.apimanager.ApiEndpoints;

public class PrivacyPolicyFragment extends BaseWebViewFragment {
    public PrivacyPolicyFragment() {
        super("PRIVACY_POLICY");
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreen(AnalyticsScreen.PRIVACY_POLICY);
    }

    @Override
    protected int getTitleResId() {
        return R.string.settings_app_settings_privacy_policy;
    }

    @Override
    protected String getUrl() {
        // The page address comes from ApiEndpoints.privacyUrl.
        return ApiEndpoints.privacyUrl;
    }
}
