/*
 * Base for the app's translucent dialogs: a subclass supplies a layout through getLayoutId(), and
 * onCreate fills its title and message views. The constructors store the title and message, and
 * the activity variant also records the activity's status bar color, which setButtonBackground
 * later uses to choose a matching button drawable. Dismiss and cancel callbacks are wired in
 * onCreate only when shouldNotifyDismiss() or shouldNotifyCancel() return true. register() and
 * unregister() add and remove the dialog on the shared bus, and a flag keeps repeated calls
 * balanced.
 */
package com.velrevio.velrevio.dialogs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velrevio.velrevio.Velrevio;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.events.BusProvider;

public abstract class BaseDialog extends Dialog {
    /**
     * Resolved once, when the class loads, so Velrevio.getInstance() must already return a usable
     * instance by then. Later locale changes are not picked up.
     */
    protected static final String okLabel = Velrevio.getInstance().getString(R.string.button_ok);
    /**
     * Resolved at class load in the same way as okLabel.
     */
    protected static final String cancelLabel = Velrevio.getInstance().getString(R.string.button_cancel);

    protected Context context;
    protected Activity activity;
    protected TextView titleView;
    protected TextView messageView;
    protected String title;
    protected CharSequence message;
    /**
     * Makes register() and unregister() idempotent, so a second call to either changes nothing on
     * the bus.
     */
    private boolean registered;
    /**
     * Stays 0 when no color was captured, which happens with the Context-only constructor, before
     * Lollipop, or with a null window; setButtonBackground then does nothing.
     */
    private int statusBarColor;

    protected abstract int getLayoutId();

    protected BaseDialog(Activity activity, Context context, String title, CharSequence message) {
        // Runs the Context constructor first, so the title, message and cancelable flag are set
        // before the activity is stored.
        this(context, title, message);

        this.activity = activity;

        // Must run after the activity is known; the color is read once here and is not refreshed
        // if the activity changes its status bar later.
        captureStatusBarColor(activity);
    }

    public BaseDialog(Context context, String title, CharSequence message) {
        super(context, R.style.Theme_Dialog_Translucent);
        this.context = context;
        this.title = title;
        this.message = message;

        // Common configuration of base dlg
        setCancelable(isCancelableOnBack());
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());
        // Either view may be absent from the subclass layout; setTextOrHide tolerates the
        // resulting null.
        titleView = (TextView) findViewById(R.id.tv_dialog_title);
        messageView = (TextView) findViewById(R.id.tv_dialog_message);

        setTextOrHide(titleView, title);
        setTextOrHide(messageView, message);

        // The flag is read only here, so an override must already return true when onCreate runs
        // for onDismissed() to be called.
        if (shouldNotifyDismiss())
            setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onDismissed();
                }
            });

        if (shouldNotifyCancel())
            setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onCancelled();
                }
            });
    }

    protected boolean shouldNotifyDismiss() {
        return false;
    }

    protected void onDismissed() {
    }

    protected boolean shouldNotifyCancel() {
        return false;
    }

    protected void onCancelled() {
    }

    /**
     * Null or empty text hides the view with GONE rather than leaving an empty gap, for example a
     * null message collapses the message line.
     */
    protected void setTextOrHide(TextView textView, CharSequence text) {
        if (textView != null) {
            if (!TextUtils.isEmpty(text)) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(text);
            } else
                textView.setVisibility(View.GONE);
        }
    }

    protected void setTextResource(TextView textView, int textId) {
        // Without a context the string cannot be resolved, and the view is left untouched.
        if (context != null)
            setTextOrHide(textView, context.getString(textId));
    }

    protected boolean isCancelableOnBack() {
        return true;
    }

    protected void register() {
        if (!registered) {
            registered = true;
            BusProvider.getBus().register(this);
        }
    }

    protected void unregister() {
        if (registered) {
            BusProvider.getBus().unregister(this);
            registered = false;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void captureStatusBarColor(Activity activity) {
        if (VelrevioUtils.isLollipopOrLater() && activity != null) {
            Window window = activity.getWindow();

            if (window != null)
                statusBarColor = window.getStatusBarColor();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void setButtonBackground(View view, boolean onlyLeft, boolean onlyRight) {
        // A color of 0 means nothing was captured, so the button keeps its layout background.
        if (VelrevioUtils.isLollipopOrLater() && view != null && statusBarColor != 0) {
            int drawableId = 0;

            // The captured color is compared exactly against the blue and pink resources; any
            // other color leaves drawableId at 0 and the background unchanged. When both flags are
            // true, a fully bottom-rounded shape is chosen; onlyLeft alone gives the left corner;
            // every other combination, including both flags false, gives the right corner.
            if (statusBarColor == VelrevioUtils.getColor(context, R.color.blue)) {
                if (onlyLeft && onlyRight)
                    drawableId = R.drawable.bg_primary_button_bottom_rounded;
                else if (onlyLeft)
                    drawableId = R.drawable.bg_primary_button_bottom_left_rounded;
                else
                    drawableId = R.drawable.bg_primary_button_bottom_right_rounded;
            } else if (statusBarColor == VelrevioUtils.getColor(context, R.color.pink)) {
                if (onlyLeft && onlyRight)
                    drawableId = R.drawable.bg_primary_pink_buttom_bottom_rounded;
                else if (onlyLeft)
                    drawableId = R.drawable.bg_primary_pink_button_bottom_left_rounded;
                else
                    drawableId = R.drawable.bg_primary_pink_button_bottom_right_rounded;
            }

            if (drawableId != 0)
                view.setBackgroundResource(drawableId);
        }
    }
}
