/*
 * Entry screen for logged-out users: a logged-in user goes straight to MainActivity, and anyone
 * else sees a Facebook login button, terms text with two links, and a Facebook info dialog that
 * fades over a black background. Login starts through FacebookEngine, and its outcome arrives on
 * the event bus as AuthSourceEvent or ErrorResponse. These events act only while the activity is
 * resumed, and onResume picks up anything that arrived while it was paused. fbInfoVisible is
 * flipped before each animation and decides both the fade direction and the final visibility.
 * canInteract blocks links and the dialog toggle while the login button is disabled.
 */
package com.velrevio.velrevio.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.alerts.ErrorResponse;
import com.velrevio.velrevio.alerts.RequestType;
import com.velrevio.velrevio.analytics.Analytics;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsEvent;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsScreen;
import com.velrevio.velrevio.apimanager.ApiEndpoints;
import com.velrevio.velrevio.baseactivities.BaseAnimatedActivity;
import com.velrevio.velrevio.engines.FacebookEngine;
import com.velrevio.velrevio.events.payloads.AuthSource;
import com.velrevio.velrevio.events.payloads.AuthSourceEvent;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.ui.NavigationUtils;
import com.velrevio.velrevio.ui.ViewUtils;
import com.velrevio.velrevio.views.CustomTextView;
import com.squareup.otto.Subscribe;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class Walkthrough extends BaseAnimatedActivity {
    final TermsLinkSpan termsSpan = new TermsLinkSpan(this, ApiEndpoints.termsUrl);
    final TermsLinkSpan policySpan = new TermsLinkSpan(this, ApiEndpoints.privacyUrl);
    /**
     * Package-visible because TermsLinkSpan reads it to suppress link taps while the dialog is
     * open.
     */
    boolean fbInfoVisible;
    ViewGroup fbDetailsDialog;
    View blackBackground;
    private CustomTextView loginButton, termsText;
    private ViewGroup walkthroughLayout;
    /**
     * Holds only the most recent error received while not resumed; an earlier one is overwritten.
     */
    private ErrorResponse pendingError;
    /**
     * True when the session login answered HTTP 201 Created; it is used to pick the screen after
     * login.
     */
    private boolean accountCreated;
    private Drawable loginButtonBackground;

    private CustomTextView fbInfoToggle;
    private ImageView closeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On this path no layout is set, the event bus is not registered, and the view fields stay
        // null.
        if (SessionManager.getInstance().isLoggedIn()) goToMain();
        else {
            setFullScreenLayout();
            setContentView(R.layout.activity_walkthrough);
            bindViews();
            setupTermsText();
            registerEventBus();
        }
    }

    private void bindViews() {
        fbDetailsDialog = (ViewGroup) findViewById(R.id.vg_fb_details_dialog);
        blackBackground = findViewById(R.id.v_bg_black);
        loginButton = (CustomTextView) findViewById(R.id.bt_fb_login);
        termsText = (CustomTextView) findViewById(R.id.tv_terms_of_user);

        closeButton = (ImageView) findViewById(R.id.bt_modal_login_cancel);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The toggle reuses the layout's click handler, passing a null view, which that handler
        // never reads.
        fbInfoToggle = (CustomTextView) findViewById(R.id.toogle_facebook_information);
        fbInfoToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onToggleFbInfoFromDetails(null);
            }
        });

        // The layout root must be a RelativeLayout or this cast throws.
        walkthroughLayout = (RelativeLayout) findViewById(R.id.ll_walkthrough);
    }

    private void setupTermsText() {
        if (termsText != null) {
            String text = getString(R.string.walkthrough_terms);
            SpannableString spannable = new SpannableString(Html.fromHtml(text));
            // Html.fromHtml drops the tags, including the unknown <terms> and <privacy>, so each
            // raw index is shifted back by the tag lengths before it. This assumes no tags or
            // entities precede <terms> and that each link text sits in exactly one <b></b>. For
            // "Read <terms><b>Terms</b></terms> and ..." termsStart is 5, and </terms> is at 24,
            // so termsEnd = 24-7-3-4 = 10, which is the end of "Terms" in "Read Terms".
            int termsStart = text.indexOf("<terms>");
            int termsEnd = text.indexOf("</terms>") - "<terms>".length() - "<b>".length() - "</b>".length();
            int offset = "<terms>".length() + "</terms>".length() + "<b>".length() + "</b>".length();
            // offset (7+8+3+4 = 22) removes the whole terms markup. Continuing the example with "
            // and <privacy><b>Policy</b></privacy>", <privacy> is at 37 and so policyStart is 15.
            // </privacy> is at 59, so policyEnd = 59-9-3-4-22 = 21, matching "Policy" in "Read
            // Terms and Policy".
            int policyStart = text.indexOf("<privacy>") - offset;
            int policyEnd = text.indexOf("</privacy>") - "<privacy>".length() - "<b>".length() - "</b>".length() - offset;
            spannable.setSpan(termsSpan, termsStart, termsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(policySpan, policyStart, policyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            termsText.setText(spannable);
            termsText.setMovementMethod(LinkMovementMethod.getInstance());
            termsText.setHighlightColor(Color.TRANSPARENT); // no highlight when a link is pressed
        }
    }

    void openUrl(final String url) {
        // Ignored while a login is in progress. Analytics is tracked only for the two known URLs,
        // but any URL is opened.
        if (canInteract()) {
            if (ApiEndpoints.termsUrl.equals(url))
                Analytics.trackEvent(AnalyticsEvent.WALKTHROUGH_VIEW_TERMS);
            else if (ApiEndpoints.privacyUrl.equals(url))
                Analytics.trackEvent(AnalyticsEvent.WALKTHROUGH_VIEW_POLICY);
            final Bundle bundle = new Bundle();
            bundle.putString(WebViewActivity.ARG_URL, url);
            NavigationUtils.startActivityWithBundle(this, WebViewActivity.class, false, bundle);
        }
    }

    @Override
    protected List<Animator> createAnimators() {
        List<Animator> animators = new ArrayList<Animator>();
        if (fbDetailsDialog != null && blackBackground != null) {
            float from = 1.0f;
            float to = 0.0f;
            if (fbInfoVisible) {
                from = 0.0f;
                to = 1.0f;
            }
            ObjectAnimator animFbDialog = ObjectAnimator.ofFloat(fbDetailsDialog, "alpha", from, to);
            ObjectAnimator animBlackBG = ObjectAnimator.ofFloat(blackBackground, "alpha", from, to);
            animators.add(animFbDialog);
            animators.add(animBlackBG);
            // reset layer type
            fbDetailsDialog.setLayerType(View.LAYER_TYPE_NONE, null);
            blackBackground.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        return animators;
    }

    @Override
    protected AnimatorListenerAdapter createAnimatorListener() {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Both views become visible at the start so a fade-in can be seen; on a fade-out
                // they are already visible.
                ViewUtils.setVisible(fbDetailsDialog, View.VISIBLE);
                ViewUtils.setVisible(blackBackground, View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // reset layer type
                if (fbDetailsDialog != null)
                    fbDetailsDialog.setLayerType(View.LAYER_TYPE_NONE, null);
                if (blackBackground != null)
                    blackBackground.setLayerType(View.LAYER_TYPE_NONE, null);
                // After a fade-out the views end GONE rather than merely transparent, and after a
                // fade-in they stay VISIBLE.
                int visible = fbInfoVisible ? View.VISIBLE : View.GONE;
                ViewUtils.setVisible(fbDetailsDialog, visible);
                ViewUtils.setVisible(blackBackground, visible);
            }
        };
    }

    @Override
    protected int getAnimationDuration() {
        return 300;
    }

    /* Button events */
    public void onFbLoginClicked(final View view) {
        Analytics.trackEvent(AnalyticsEvent.WALKTHROUGH_LOGIN);
        // The button stays disabled until setLoginInProgress(false) runs, either on a login error
        // or in onResume when chat is not enabled.
        setLoginInProgress(true);
        FacebookEngine.getInstance().logIn(this);
    }

    public void onToggleFbInfoFromDetails(final View view) {
        if (!fbInfoVisible) {
            toggleFbInfo();
            // While the dialog is open, tapping the walkthrough layout behaves like back and
            // closes it; onBackPressed removes this listener again.
            walkthroughLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /* Animations */
    public void toggleFbInfo() {
        // Does nothing during a login or without views. Analytics is tracked only when opening.
        if (fbDetailsDialog != null && blackBackground != null && canInteract()) {
            if (!fbInfoVisible)
                Analytics.trackEvent(AnalyticsEvent.WALKTHROUGH_VIEW_FB_INFO);
            fbInfoVisible = !fbInfoVisible;
            startAnimations();
        }
    }

    /* Helpers */
    private boolean canInteract() {
        return loginButton != null && loginButton.isEnabled();
    }

    public void setLoginInProgress(boolean isLoggingIn) {
        if (loginButton != null) {
            loginButton.setEnabled(!isLoggingIn);
            if (isLoggingIn) {
                // The original background is kept so it can be restored when the login ends.
                if (loginButtonBackground == null) loginButtonBackground = loginButton.getBackground();
                loginButton.setBackgroundResource(R.drawable.bg_solid_blue_fixed);
                loginButton.setText(R.string.walkthrough_button_connecting);
            } else {
                if (loginButtonBackground != null) loginButton.setBackgroundDrawable(loginButtonBackground);
                loginButton.setText(R.string.walkthrough_button_facebook_login);
            }
        }
    }

    private void proceedAfterLogin() {
        // A returning account goes to main, and so does a newly created male account; only a newly
        // created non-male account goes to mode selection.
        if (!accountCreated || SessionManager.getInstance().isMale()) {
            goToMain();
        } else {
            goToChooseMode();
        }
    }

    @Subscribe
    public void onLoginCallback(final AuthSourceEvent event) {
        // Events from other auth sources, or arriving without a logged-in session, are ignored. If
        // the activity is paused, onResume's isLoggedIn check proceeds instead.
        if (event.getAuthSource() == AuthSource.SESSION && SessionManager.getInstance().isLoggedIn()) {
            // For example, 201 marks a new account and 200 an existing one.
            accountCreated = event.getCode() == HttpURLConnection.HTTP_CREATED;
            if (isActivityResumed()) proceedAfterLogin();
        }
    }

    @Subscribe
    public void onApiError(final ErrorResponse error) {
        final RequestType requestType = error.getRequestType();
        if (!isActivityResumed()) {
            pendingError = error;
        } else {
            // Only Facebook and session login errors show an alert and re-enable the button.
            // Errors that were held back, however, are replayed in onResume whatever their request
            // type.
            switch (requestType) {
                case FB_LOGIN:
                case SESSION_LOGIN:
                    error.showAlert(this);
                    setLoginInProgress(false);
                    break;
                default:
                    // ignore others
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the login button on every resume when chat is not enabled.
        if (!SessionManager.getInstance().isChatEnabled()) setLoginInProgress(false);
        // Covers a login that completed while the activity was paused.
        if (SessionManager.getInstance().isLoggedIn()) proceedAfterLogin();
        if (pendingError != null) {
            pendingError.showAlert(this);
            pendingError = null;
        }
        Analytics.trackScreen(AnalyticsScreen.WALKTHROUGH);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
        cancelAnimations();
        if (fbDetailsDialog != null) {
            fbDetailsDialog.removeAllViewsInLayout();
            fbDetailsDialog = null;
        }
        if (blackBackground != null) {
            blackBackground.setBackgroundResource(0);
            blackBackground = null;
        }
        if (termsText != null) {
            termsText.setText(null);
            termsText = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the tap-to-close listener before either closing the dialog or leaving the screen.
        walkthroughLayout.setOnClickListener(null);
        if (fbInfoVisible) {
            // With the dialog open, back only fades it out and keeps the activity.
            toggleFbInfo();
        } else {
            super.onBackPressed();
        }
    }

    /* Navigation Methods */
    public void goToMain() {
        NavigationUtils.startActivityAndFinish(this, MainActivity.class, true);
    }

    public void goToChooseMode() {
        NavigationUtils.startActivityAndFinish(this, ChooseModeActivity.class, true);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the Facebook SDK callback manager so the login started
        // in onFbLoginClicked can complete.
        FacebookEngine.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }
}
