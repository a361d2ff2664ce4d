/*
 * Shows one speech-bubble popup at a time over an activity, anchored to a view found by id. Each
 * show method inflates a BubbleLayout, sets its text and arrow, dismisses any popup already up and
 * stores the new one in the shared static field. The two handlers hold only the newest tooltip's
 * timers, because each call clears them first: showHandler delays the show by 450 ms and handler
 * schedules the auto-dismiss. The voice tooltip is shown at once instead.
 */
package com.velrevio.velrevio.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velrevio.velrevio.R;
import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;

public class Tooltip {

    /**
     * The single popup owned by this class. Click handlers and timers read this field when they
     * run, so they act on whichever popup is current at that moment.
     */
    static PopupWindow popup;
    /**
     * Both handlers are created at class initialization, so they post to that thread's looper.
     * handler carries only the dismiss timer and showHandler only the delayed show.
     */
    static Handler handler = new Handler();
    static Handler showHandler = new Handler();
    /**
     * Shared dismiss task. Because it is a single instance, clearing handler before each post
     * keeps at most one dismiss timer pending.
     */
    static Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            if (popup != null) popup.dismiss();
        }
    };

    public Tooltip() {
    }

    /**
     * The text always comes from a fixed string resource, whatever the layout tooltipId holds. The
     * text view is set to 87% of screen width: 1080 px gives 939.6, cast to 939. The arrow is
     * placed at the unrounded 939.6 minus a margin dimension, so it sits near the bubble's right
     * end.
     */
    public static void showTooltip(final Activity activity, final int anchorId, int tooltipId, final int duration, final int gravity, final int x, final int y) {

        final Context context = activity.getApplicationContext();
        final View anchor = activity.findViewById(anchorId);
        LayoutInflater inflater = LayoutInflater.from(context);
        BubbleLayout bubbleLayout = (BubbleLayout) inflater.inflate(tooltipId, null);
        bubbleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
            }
        });
        double screenWidth = ViewUtils.getScreenWidth();
        double tooltipWidth = screenWidth * 0.87;
        TextView tooltipMessage = (TextView) bubbleLayout.findViewById(R.id.tv_bubble);
        tooltipMessage.setLayoutParams(new FrameLayout.LayoutParams((int) tooltipWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        tooltipMessage.setText(Html.fromHtml(context.getString(R.string.chat_girl_friends_tooltip_android)));
        bubbleLayout.setArrowPosition((float) tooltipWidth - ViewUtils.getDimen(context, R.dimen.chat_activity_tooltip_arrow_marging));

        // Close the old popup before the field is overwritten, or it would stay on screen with no
        // reference left to close it.
        if (popup != null) popup.dismiss();
        popup = BubblePopupHelper.create(context, bubbleLayout);
        // Rapid repeated calls therefore display only the last tooltip, 450 ms after the last
        // call.
        showHandler.removeCallbacksAndMessages(null);
        showHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A failed show is swallowed and leaves the popup unshown. The dismiss timer still
                // runs.
                try {
                    popup.showAtLocation(anchor, gravity, x, y);
                } catch (Exception e) {}
            }
        }, 450);

        // duration counts from this call, not from when the popup appears. For example, 3000 gives
        // about 2550 ms on screen. A duration under 450 fires before the show, so the popup then
        // stays up until it is tapped or replaced.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(dismissTask, duration);
    }

    /**
     * Same show and dismiss flow as showTooltip, with a different fixed text, no width override
     * and a centred arrow.
     */
    public static void showAddFriendsTooltip(final Activity activity, final int anchorId, int tooltipId,
                                             final int duration, final int gravity, final int x, final int y) {
        final Context context = activity.getApplicationContext();
        final View anchor = activity.findViewById(anchorId);
        LayoutInflater inflater = LayoutInflater.from(context);
        BubbleLayout bubbleLayout = (BubbleLayout) inflater.inflate(tooltipId, null);
        bubbleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
            }
        });
        TextView tooltipMessage = (TextView) bubbleLayout.findViewById(R.id.tv_bubble);
        tooltipMessage.setText(Html.fromHtml(context.getString(R.string.chat_add_friends_tooltip_android)));

        // An unconstrained measure gives the bubble's natural width, and integer halving places
        // the arrow at its middle: 601 px puts it at 300.
        bubbleLayout.setArrowPosition(ViewUtils.measureWidth(bubbleLayout) / 2);
        bubbleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
            }
        });

        if (popup != null) popup.dismiss();
        popup = BubblePopupHelper.create(context, bubbleLayout);
        showHandler.removeCallbacksAndMessages(null);
        showHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    popup.showAtLocation(anchor, gravity, x, y);
                } catch (Exception e) {}
            }
        }, 450);

        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(dismissTask, duration);
    }

    /**
     * Caller text is parsed as HTML into the generic layout at 80% of screen width. The arrow
     * keeps the layout's own position.
     */
    public static void showTextTooltip(final Activity activity, final int anchorId, final String text,
                                             final int duration, final int gravity, final int x, final int y) {
        final Context context = activity.getApplicationContext();
        final View anchor = activity.findViewById(anchorId);
        LayoutInflater inflater = LayoutInflater.from(context);
        final BubbleLayout bubbleLayout = (BubbleLayout) inflater.inflate(R.layout.tooltip_generic, null);
        bubbleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
            }
        });
        TextView tooltipMessage = (TextView) bubbleLayout.findViewById(R.id.tv_bubble);
        double screenWidth = ViewUtils.getScreenWidth();
        double tooltipWidth = screenWidth * 0.8;
        tooltipMessage.setLayoutParams(new FrameLayout.LayoutParams((int) tooltipWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        tooltipMessage.setText(Html.fromHtml(text));
        if (popup != null) popup.dismiss();
        popup = BubblePopupHelper.create(context, bubbleLayout);
        showHandler.removeCallbacksAndMessages(null);
        showHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    popup.showAtLocation(anchor, gravity, x, y);
                } catch (Exception e) {}
            }
        }, 450);
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(dismissTask, duration);
    }

    /**
     * Only the close icon dismisses this tooltip; the bubble itself gets no click listener. The
     * arrow sits at 73% of the measured width with newUi and at 95% without: 400 px gives 292 or
     * 380.
     */
    public static void showVoiceTooltip(final Activity activity, final int anchorId, int tooltipId,
                                             final int duration, final int gravity, final int x, final int y, boolean newUi) {
        final Context context = activity.getApplicationContext();
        final View anchor = activity.findViewById(anchorId);
        LayoutInflater inflater = LayoutInflater.from(context);
        BubbleLayout bubbleLayout = (BubbleLayout) inflater.inflate(tooltipId, null);
        final ImageView tooltipCancel = (ImageView) bubbleLayout.findViewById(R.id.ic_clear);
        tooltipCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
            }
        });
        TextView tooltipMessage = (TextView) bubbleLayout.findViewById(R.id.tv_voice_message_bubble);
        tooltipMessage.setText(context.getString(R.string.chat_send_how_to_record_audio_tooltip));
        bubbleLayout.setArrowPosition(newUi ? ViewUtils.measureWidth(bubbleLayout) * 0.73f : ViewUtils.measureWidth(bubbleLayout) * 0.95f);
        if (popup != null) popup.dismiss();
        popup = BubblePopupHelper.create(context, bubbleLayout);
        // Cancel another tooltip still waiting on its delay, so it cannot appear over this one.
        showHandler.removeCallbacksAndMessages(null);
        popup.showAtLocation(anchor, gravity, x, y);
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(dismissTask, duration);
    }

    /**
     * Also cancels a pending delayed show, so a tooltip requested just before this call never
     * appears. The dismiss timer stays posted until the next show clears it.
     */
    public static void dismiss() {
        showHandler.removeCallbacksAndMessages(null);
        if (popup != null) popup.dismiss();
    }

}
