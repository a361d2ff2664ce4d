/*
 * Link span for the walkthrough's terms text that opens its URL through the owning Walkthrough and
 * draws without an underline.
 */
package com.velrevio.velrevio.activities;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

class TermsLinkSpan extends ClickableSpan {
    private String url;
    final Walkthrough walkthrough;

    public TermsLinkSpan(Walkthrough walkthrough, final String url) {
        super();
        this.walkthrough = walkthrough;
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        // Taps do nothing while the Facebook info dialog is shown, and openUrl also ignores them
        // while the login button is disabled.
        if (!walkthrough.fbInfoVisible) walkthrough.openUrl(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
