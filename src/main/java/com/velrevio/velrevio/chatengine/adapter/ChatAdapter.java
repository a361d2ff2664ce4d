/*
 * Binds a chat's events into a RecyclerView, mapping each adapter position to an optional header
 * row at position 0, an optional new-events separator row, or an event, and giving each row one of
 * thirteen view types chosen by side (isMine or not) and content (text, image, GIF, shared
 * profile, voice, info). getItemCount, getItemViewType and getEventAt share one piece of position
 * arithmetic driven by the chat, hasDateHeader and newEventsId, so a change to one must be
 * mirrored in the others. onBindViewHolder looks at neighbouring rows to decide grouping, margins,
 * bubble backgrounds, names and day separators, then hands off to per-kind bind helpers. Several
 * layout sizes are static, computed lazily on first bind and shared by every adapter instance.
 * Image and GIF taps open a viewer activity, and voice bubbles bind to one PlayerController
 * created in the constructor and stopped by release.
 */
package com.velrevio.velrevio.chatengine.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.chatengine.activities.GifImageEventViewerActivity;
import com.velrevio.velrevio.chatengine.activities.ImageEventViewerActivity;
import com.velrevio.velrevio.chatengine.models.Chat;
import com.velrevio.velrevio.chatengine.models.ChatEvent;
import com.velrevio.velrevio.chatengine.models.ChatParticipant;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.ProfileHolder;
import com.velrevio.velrevio.models.BasicProfileInterfaceModel;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.ui.ViewUtils;
import com.velrevio.velrevio.views.CustomTextView;
import com.velrevio.velrevio.views.RoundedImageView;
import com.velrevio.giphy.GiphyController;
import com.velrevio.voicemessage.util.MediaUtils;
import com.velrevio.voicemessage.player.PlayerController;
import com.velrevio.voicemessage.player.PlayerFactory;
import com.velrevio.voicemessage.views.CustomVoiceMessageInnerBubble;

import de.hdodenhof.circleimageview.CircleImageView;

import java.sql.Date;
import java.util.Calendar;
import java.util.List;

/**
 * Every holder is constructed with this adapter as its first argument, and the adapter's bind
 * helpers cast holders to concrete classes, so each view type must map to the holder class that
 * onBindViewHolder expects.
 */
public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // holder types
    private final int TYPE_LEFT_TEXT                = 0;
    /**
     * These values are returned by getItemViewType and switched on in onCreateViewHolder. RIGHT
     * types are used only for events where isMine is true, and LEFT types for all other non-info
     * events.
     */
    private final int TYPE_RIGHT_TEXT               = 1;
    private final int TYPE_LEFT_IMAGE               = 2;
    private final int TYPE_RIGHT_IMAGE              = 3;
    private final int TYPE_INFO                     = 4;
    private final int TYPE_LEFT_SHARED_PROFILE      = 5;
    private final int TYPE_RIGHT_SHARED_PROFILE     = 6;
    /**
     * Row that precedes the event whose id equals newEventsId; it is bound with an EmptyHolder
     * that only gets margins.
     */
    private final int TYPE_NEW_EVENTS_SEPARATOR     = 7;
    /**
     * Used only at adapter position 0, and only when hasDateHeader is true.
     */
    private final int TYPE_NEW_BOOM                 = 8;
    private final int TYPE_LEFT_GIF                 = 9;
    private final int TYPE_RIGHT_GIF                = 10;
    private final int TYPE_LEFT_VOICE                   = 11;
    private final int TYPE_RIGHT_VOICE                  = 12;
    private final int defaultWidth                  = 320;

    /**
     * Set to null by clear; openImageViewer and both activity launchers check it and do nothing
     * when it is null.
     */
    private Activity activity;
    private Chat chat;

    /**
     * Id of the event that the new-events separator row is placed before. Any value of zero or
     * less turns the separator off.
     */
    private long newEventsId;

    /**
     * Static, so every adapter shares it. It is applied as the top margin of whichever row sits at
     * position 0.
     */
    private static float topOffset;

    /**
     * Zero means "not computed yet". Each of these is filled in on first use during binding, and
     * nothing here resets it, so the first screen width and resources seen stay in effect for
     * later adapters.
     */
    private static float minImageSize;
    private static double maxImageWidth;
    private static double maxTextWidth;
    private static double secondaryTextWidth;
    private static double itemSpacing;
    private static double bubbleSideMargin;
    private static double bigMargin;

    /**
     * Created once, with its text size set from the text_medium dimension, and used to measure the
     * last line of a text bubble.
     */
    private static Paint measurePaint;
    /**
     * Set to true just before a viewer activity is launched. In this adapter it goes back to false
     * only through setViewerOpen.
     */
    private boolean viewerOpen;

    /**
     * One controller shared by all voice bubbles in the list, so release stops playback for all of
     * them at once.
     */
    private PlayerController voicePlayer;

    /**
     * Resets the static topOffset to the small margin, which drops any extra offset an earlier
     * setTopOffset call added.
     */
    public ChatAdapter(Activity aActivity) {
        activity = aActivity;
        topOffset = ViewUtils.getMarginSmall();
        initVoicePlayer(aActivity);
    }

    /**
     * Does not notify the RecyclerView; the caller must call a notify method for the new chat to
     * show.
     */
    public void setChat(Chat aChat) {
        this.chat = aChat;
    }

    /**
     * After this, viewer launches do nothing. getItemCount drops to zero.
     */
    public void clear() {
        activity = null;
        chat = null;
    }

    /**
     * Pauses and then stops every voice message on the shared player. Call it when the screen goes
     * away so no audio keeps playing.
     */
    public void release() {
        voicePlayer.pauseAll();
        voicePlayer.stopAll();
    }

    @TargetApi(21)
    private void startActivityWithTransition(Intent aIntent, View aTransitionView) {
        if (VelrevioUtils.isLollipopMr1OrLater() && activity != null && aIntent != null && aTransitionView != null) {
            aTransitionView.setTransitionName(activity.getString(R.string.transition_chat_image_viewer));
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, aTransitionView, aTransitionView.getTransitionName());
            ActivityCompat.startActivity(activity, aIntent, options.toBundle());
        }
    }

    /**
     * Pre-Lollipop-MR1 path: starts the viewer with a plain fade in and fade out instead of a
     * shared-element transition.
     */
    private void startActivityWithAnimation(Intent aIntent) {
        if (activity != null && aIntent != null) {
            activity.startActivity(aIntent);
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Returns -1 when the event or chat is null, and callers then keep the current background. An
     * event with no participant gets blue. In a date chat the bubble is gray when the participant
     * is not an advisor, is not the owner posting privately, and the event is private, the
     * participant is a date, or the chat role is date. Every other case gets white. The first
     * bubble of a group gets the plain drawable and later ones the rounded variant.
     */
    private int getBubbleBackground(ChatEvent aEvent, boolean aFirstInGroup) {
        int background = -1;
        if (aEvent != null && chat != null) {
            ChatParticipant participant = aEvent.getParticipant();
            if (participant == null) {
                background = aFirstInGroup ? R.drawable.bg_bubble_blue_b : R.drawable.bg_bubble_blue_rounded_b;
            } else if (chat.isDate() && !(participant.isOwner() && aEvent.isPrivate()) && !participant.isAdvisor() && (aEvent.isPrivate() || participant.isDate() || chat.isRoleDate())) {
                background = aFirstInGroup ? R.drawable.bg_bubble_gray_b : R.drawable.bg_bubble_gray_rounded_b;
            } else {
                background = aFirstInGroup ? R.drawable.bg_bubble_white_b : R.drawable.bg_bubble_white_rounded_b;
            }
        }
        return background;
    }

    /**
     * Counts the events, plus one row for the new-events separator when newEventsId matches an
     * event, plus one for the date header. Neither extra row is counted when the chat is null.
     */
    @Override
    public int getItemCount() {
        // Example: 10 events, a date header and a matched newEventsId give 10 + 1 + 1 = 12 rows.
        int count = 0;
        if (chat != null) {
            count = chat.getEvents().size();
        }
        if (hasNewEventsSeparator()) {
            count += 1;
        }
        if (hasDateHeader()) {
            count += 1;
        }
        return count;
    }

    /**
     * Returns -1 when there are no rows.
     */
    public int getLastPosition() {
        return getItemCount() - 1;
    }

    /**
     * The header row exists only for date chats where the viewer's role is not advisor.
     */
    private boolean hasDateHeader() {
        return chat != null && chat.isDate() && !chat.isRoleAdvisor();
    }

    /**
     * The checks must stay in this order. Position 0 is the header when there is one. Next, the
     * separator's index in the event list is compared with the position minus the header row.
     * Example: with a header and the separator at event index 3, position 4 is the separator. A
     * null event falls back to TYPE_LEFT_TEXT.
     */
    @Override
    public int getItemViewType(int position) {
        boolean hasHeader = hasDateHeader();
        if (position == 0 && hasHeader) {
            return TYPE_NEW_BOOM;
        }
        if (hasNewEventsSeparator()) {
            int decrement = hasHeader ? 1 : 0;
            int separatorPosition = findNewEventsSeparatorPosition();
            if (separatorPosition == (position - decrement)) {
                return TYPE_NEW_EVENTS_SEPARATOR;
            }
        }
        ChatEvent event = getEventAt(position);
        if (event == null)
            return TYPE_LEFT_TEXT;
        if (event.isInfo()) {
            return TYPE_INFO;
        }
        // A mine event that matches none of these kinds falls through to the left-side chain
        // below.
        if (event.isMine()) {
            if (event.isText()) {
                return TYPE_RIGHT_TEXT;
            }
            if (event.isImage()) {
                return TYPE_RIGHT_IMAGE;
            }
            if (event.isSharedProfile()) {
                return TYPE_RIGHT_SHARED_PROFILE;
            }
            if(event.isGif()) {
                return TYPE_RIGHT_GIF;
            }
            if(event.isVoiceMessage()) {
                return TYPE_RIGHT_VOICE;
            }
        }
        // Left-side priority is image, then shared profile, then GIF, then voice, and text
        // otherwise.
        return event.isImage() ? TYPE_LEFT_IMAGE : (event.isSharedProfile() ? TYPE_LEFT_SHARED_PROFILE : (event.isGif() ? TYPE_LEFT_GIF : (event.isVoiceMessage() ? TYPE_LEFT_VOICE : TYPE_LEFT_TEXT)));
    }


    /**
     * Inverse of the row layout. Remove the header row, return null on the separator row, then
     * shift past the separator. Example with a header and separator index 3: position 0 is null,
     * position 4 becomes 3 and hits the separator, so null; position 5 becomes 4, shifts to 3, and
     * returns events[3]. Out-of-range positions return null.
     */
    private ChatEvent getEventAt(int position) {
        ChatEvent event = null;
        if (chat != null) {
            List<ChatEvent> events = chat.getEvents();
            if (hasDateHeader()) {
                if (position == 0) return event;
                position -= 1;
            }
            if (hasNewEventsSeparator()) {
                int separatorPosition = findNewEventsSeparatorPosition();
                if (separatorPosition == position) return event;
                if (separatorPosition < position) position -= 1;
            }
            if (events != null && position < events.size() && position >= 0) {
                event = events.get(position);
            }
        }
        return event;
    }

    /**
     * Two events group only when both are non-null, neither is info, and both fall on the same
     * calendar day. After that, two null participants count as one group, exactly one null
     * participant splits them, and otherwise the profile ids must be equal. A null id on the first
     * participant also splits them.
     */
    private boolean isSameGroup(ChatEvent aEvent, ChatEvent aNewEvent) {
        boolean grouped = true;
        if (aEvent == null || aNewEvent == null || aEvent.isInfo() || aNewEvent.isInfo() || !isSameDay(aEvent.getVisibleTime(), aNewEvent.getVisibleTime())) {
            grouped = false;
        } else {
            ChatParticipant participant1 = aEvent.getParticipant();
            ChatParticipant participant2 = aNewEvent.getParticipant();
            if (participant1 != null || participant2 != null) {
                if (participant1 == null || participant2 == null) {
                    grouped = false;
                } else if (participant1.getProfileId() == null || !participant1.getProfileId().equals(participant2.getProfileId())) {
                    grouped = false;
                }
            }
        }
        return grouped;
    }

    /**
     * Each call scans the event list through findNewEventsSeparatorPosition, and binding one row
     * calls this several times.
     */
    private boolean hasNewEventsSeparator() {
        return newEventsId > 0 && findNewEventsSeparatorPosition() >= 0;
    }

    /**
     * Returns an index into chat.getEvents(), not an adapter position, or -1 when the id is not
     * set, the chat is null, the list is null or empty, or no event matches. Because it scans from
     * the end, the last event carrying a duplicated id wins.
     */
    public int findNewEventsSeparatorPosition() {
        // searching from the newest event backwards
        if (newEventsId > 0 && chat != null) {
            List<ChatEvent> events = chat.getEvents();
            if (events == null || events.size() == 0) return -1;
            for (int i = events.size() - 1; i >= 0; i--) {
                ChatEvent event = events.get(i);
                if (event != null && event.getId() == newEventsId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns true when the next adapter row holds an event in the same group as this one, so
     * onBindViewHolder then drops the bottom spacing. If the next row is the separator, getEventAt
     * returns null and the result is false. For the last row, the getItemCount check makes it
     * false.
     */
    private boolean isLastInGroup(ChatEvent aEvent, int aPosition) {
        boolean isLastInGroup = false;
        if (aEvent != null) {
            int newPosition = aPosition + 1;
            isLastInGroup = (newPosition > 0 && getItemCount() > newPosition) && isSameGroup(aEvent, getEventAt(newPosition));
        }
        return isLastInGroup;
    }

    /**
     * Looks only at the row directly above. If that row is the header or the separator, getEventAt
     * returns null, isSameGroup is false, and the event counts as first in its group.
     */
    private boolean isFirstInGroup(ChatEvent aEvent, int aPosition) {
        boolean isFirstInGroup = true;
        if (aEvent == null) {
            isFirstInGroup = false;
        } else {
            int newPosition = aPosition - 1;
            if ((newPosition >= 0) && isSameGroup(aEvent, getEventAt(newPosition))) {
                isFirstInGroup = false;
            }
        }
        return isFirstInGroup;
    }

    /**
     * Both times are in seconds and become milliseconds for the Calendar, which uses the default
     * time zone. Matching both year and day-of-year keeps, for example, day 5 of two different
     * years apart, and 23:59 and 00:01 on the next day count as different days.
     */
    private boolean isSameDay(long time1, long time2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(new Date(time1 * 1000));

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(new Date(time2 * 1000));

        return cal2.get(Calendar.YEAR) == cal1.get(Calendar.YEAR) && cal2.get(Calendar.DAY_OF_YEAR) == cal1.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The offset is added to the small margin, not substituted for it. Row 0 is then rebound so
     * its top margin picks up the new value.
     */
    public void setTopOffset(float top) {
        topOffset = ViewUtils.getMarginSmall() + top;
        if (getItemCount() > 0) {
            notifyItemChanged(0);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null)
            return;
        Context context = holder.itemView.getContext();
        // Lazily cached, like the other static sizes; it is used for row bottom margins and for
        // the header and separator top margins.
        if (itemSpacing == 0) {
            itemSpacing = ViewUtils.getMarginSmall();
        }

        // Header row. Its title and margins are set only when the chat has a reportable profile;
        // otherwise the row is left as it was.
        if (holder instanceof NewBoomHolder) {
            if (chat != null) {
                ChatParticipant reportableProfile = chat.getReportableProfile();
                NewBoomHolder newBoomHolder = (NewBoomHolder) holder;
                if (reportableProfile != null && newBoomHolder.newBoom.getContext() != null) {
                    if (bigMargin == 0) {
                        bigMargin = context.getResources().getDimension(R.dimen.margin_big);
                    }

                    // Html.fromHtml lets the formatted resource string carry markup around the
                    // participant's name.
                    newBoomHolder.newBoom.setText(Html.fromHtml(newBoomHolder.newBoom.getContext().getString(R.string.chat_new_boom_title, reportableProfile.getName())));
                    // The existing LayoutParams are changed in place. The cast needs the item view
                    // to be laid out by a RecyclerView.
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                    params.bottomMargin = (int)bigMargin;
                    if (position == 0) {
                        params.topMargin = (int) topOffset;
                    } else {
                        params.topMargin = (int) (bigMargin - itemSpacing);
                    }
                }
            }
        } else if (holder instanceof EmptyHolder) {
            if (bigMargin == 0) {
                bigMargin = context.getResources().getDimension(R.dimen.margin_big);
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            params.bottomMargin = (int) bigMargin;
            if (position == 0) {
                params.topMargin = (int) topOffset;
            } else {
                params.topMargin = (int) (bigMargin - itemSpacing);
            }
        } else {
            ChatEvent event = getEventAt(position);
            if (event == null) {
                return;
            }

            int previousPosition = position - 1;
            // If the row above is the separator and yields no event, step back one more row.
            // Example: separator at position 5 and event at 6 gives a previous position of 4. This
            // previous event decides the day separator and whether the name is shown, while
            // isFirstInGroup looks only at the row directly above.
            ChatEvent previousEvent = (position > 0 && getItemCount() > position) ? getEventAt(previousPosition) : null;

            if (hasNewEventsSeparator() && previousEvent == null) {
                previousPosition -= 1;
                if (previousPosition >= 0) {
                    previousEvent = getEventAt(previousPosition);
                }
            }

            boolean isLastInGroup = isLastInGroup(event, position);
            boolean isSameGroup = isSameGroup(event, previousEvent);
            boolean isFirstInGroup = isFirstInGroup(event, position);

            // 15% of screen width, e.g. 162px on a 1080px screen. It must be set before
            // layoutTextBubble runs, because maxTextWidth subtracts it.
            if (bubbleSideMargin == 0) {
                bubbleSideMargin = 0.15 * ViewUtils.getScreenWidth();
            }

            if (holder instanceof ChatMessageHolder) {
                ChatMessageHolder messageHolder = (ChatMessageHolder) holder;
                // Pending events never show the day separator. For others it shows when there is
                // no previous event or the previous one is on another day. formatRelativeDate
                // takes milliseconds, hence the multiplication.
                if (!event.isPending() && startsNewDay(event.getVisibleTime(), previousEvent)) {
                    messageHolder.date.setText(VelrevioUtils.formatRelativeDate(context, event.getVisibleTime() * 1000));
                    messageHolder.separator.setVisibility(View.VISIBLE);
                } else {
                    messageHolder.separator.setVisibility(View.GONE);
                }
                if (messageHolder.textDate != null) {
                    messageHolder.textDate.setText(event.getFormattedVisibleTime());
                }

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) messageHolder.itemView.getLayoutParams();
                // No gap when the next row continues this group, and itemSpacing when the group
                // ends here.
                params.bottomMargin = isLastInGroup ? 0 : (int)itemSpacing;
                if (position == 0) {
                    params.topMargin = (int) topOffset;
                } else {
                    params.topMargin = 0;
                }
                // Info rows have no bubble, so side margins and backgrounds are not applied to
                // them.
                if (!(messageHolder instanceof ChatEventInfoHolder)) {
                    applyBubbleStyle(event, messageHolder, isFirstInGroup);
                }
            }
            if (holder instanceof ChatParticipantMessageHolder) {
                ChatParticipantMessageHolder participantMessageHolder = (ChatParticipantMessageHolder) holder;
                bindParticipantName(context, event, participantMessageHolder.participantName, isSameGroup, isLastInGroup);
                // Only holders of these two classes have the avatar mask and the name or status
                // views used here.
                updateAvatarVisibility(participantMessageHolder.eventMask, event);
            } else if (holder instanceof ChatEventStatusHolder) {
                ChatEventStatusHolder eventStatusHolder = (ChatEventStatusHolder) holder;
                updateAvatarVisibility(eventStatusHolder.eventMask, event);
                bindStatusIcon(holder, eventStatusHolder.statusContainer, event.getStatus());
            }

            if (holder instanceof ChatTextHolder) {
                ChatTextHolder textholder = (ChatTextHolder) holder;
                // setText must run before layoutTextBubble, which measures the text that is now in
                // the view.
                textholder.text.setBiggerIfOnlyEmojis(true);
                textholder.text.setText(event.getText());
                // The time view's parent is used as the status container that layoutTextBubble
                // positions beside or below the text.
                layoutTextBubble(textholder.text, (View) textholder.textDate.getParent());
                bindTimeText((ChatMessageHolder) holder, event, R.color.text_light);
            } else if (holder instanceof ChatEventTextHolder) {
                ChatEventTextHolder eventHolder = (ChatEventTextHolder) holder;
                eventHolder.text.setBiggerIfOnlyEmojis(true);
                eventHolder.text.setText(event.getText());
                layoutTextBubble(eventHolder.text, eventHolder.statusContainer);
                bindTimeText((ChatMessageHolder) holder, event, R.color.white);
            } else if (holder instanceof ChatImageHolder) {
                ChatImageHolder imageHolder = (ChatImageHolder) holder;
                imageHolder.textDate.setTextColor(VelrevioUtils.getColor(context, R.color.white));
                bindImageEvent(context, event, imageHolder.image);
                bindTimeText((ChatMessageHolder) holder, event, R.color.white);
            } else if (holder instanceof ChatEventImageHolder) {
                ChatEventImageHolder eventHolder = (ChatEventImageHolder) holder;
                // Right-side images get a small right margin on their bubble container in place of
                // the one set by applyBubbleStyle.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) eventHolder.bubbleContainer.getLayoutParams();
                lp.rightMargin = (int) ViewUtils.getMarginSmall();
                eventHolder.textDate.setTextColor(VelrevioUtils.getColor(context, R.color.white));
                bindImageEvent(context, event, eventHolder.image);
                bindTimeText((ChatMessageHolder) holder, event, R.color.white);
            } else if (holder instanceof ChatEventInfoHolder) {
                ChatEventInfoHolder eventHolder = (ChatEventInfoHolder) holder;
                // Reaching here means getEventAt returned an event, which requires a non-null
                // chat.
                eventHolder.eventInfo.setText(event.getInfoText(context, chat.getParticipants()));
            } else if (holder instanceof ChatSharedProfileHolder) {
                ChatSharedProfileHolder eventHolder = (ChatSharedProfileHolder) holder;
                bindSharedProfile(event, eventHolder.profileName, eventHolder.profileIcon, eventHolder.bubbleContainer);
                bindTimeText((ChatMessageHolder) holder, event, R.color.text_light);
            } else if (holder instanceof ChatEventSharedProfileHolder) {
                ChatEventSharedProfileHolder eventHolder = (ChatEventSharedProfileHolder) holder;
                bindSharedProfile(event, eventHolder.profileName, eventHolder.profileIcon, eventHolder.bubbleContainer);
                bindTimeText((ChatMessageHolder) holder, event, R.color.white);
            } else if (holder instanceof ChatGifHolder) {
                ChatGifHolder gifHolder = (ChatGifHolder) holder;
                bindGifEvent(event, gifHolder.gif, gifHolder.loading);
                bindTimeText((ChatMessageHolder) holder, event, R.color.white);
            } else if (holder instanceof ChatEventGifHolder) {
                ChatEventGifHolder gifHolder = (ChatEventGifHolder) holder;
                bindGifEvent(event, gifHolder.gif, gifHolder.loading);
                bindTimeText((ChatMessageHolder) holder, event, R.color.white);
            } else if (holder instanceof ChatVoiceMessageHolder) {
                ChatVoiceMessageHolder messageHolder = (ChatVoiceMessageHolder) holder;
                // Voice holders are marked non-recyclable, so RecyclerView will not reuse one for
                // another position while its bubble is bound to the shared player.
                messageHolder.setIsRecyclable(false);
                bindVoiceMessage(event, messageHolder.voiceBubble);
                bindTimeText((ChatMessageHolder) holder, event, R.color.text_light);
            } else if(holder instanceof ChatEventVoiceHolder){
                ChatEventVoiceHolder messageHolder = (ChatEventVoiceHolder) holder;
                messageHolder.setIsRecyclable(false);
                bindVoiceMessage(event, messageHolder.voiceBubble);
                bindTimeText((ChatMessageHolder) holder, event, R.color.white);
            }
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // A view type missing from this switch makes the method return null.
        switch (viewType) {
            case TYPE_LEFT_TEXT:
                holder = createLeftTextHolder(parent);
                break;
            case TYPE_RIGHT_TEXT:
                holder = createRightTextHolder(parent);
                break;
            case TYPE_LEFT_IMAGE:
                holder = createLeftImageHolder(parent);
                break;
            case TYPE_RIGHT_IMAGE:
                holder = createRightImageHolder(parent);
                break;
            case TYPE_INFO:
                holder = createInfoHolder(parent);
                break;
            case TYPE_LEFT_SHARED_PROFILE:
                holder = createLeftSharedProfileHolder(parent);
                break;
            case TYPE_RIGHT_SHARED_PROFILE:
                holder = createRightSharedProfileHolder(parent);
                break;
            case TYPE_NEW_EVENTS_SEPARATOR:
                holder = createNewEventsSeparatorHolder(parent);
                break;
            case TYPE_NEW_BOOM:
                holder = createNewBoomHolder(parent);
                break;
            case TYPE_LEFT_GIF:
                holder = createLeftGifHolder(parent);
                break;
            case TYPE_RIGHT_GIF:
                holder = createRightGifHolder(parent);
                break;
            case TYPE_LEFT_VOICE:
                holder = createLeftVoiceHolder(parent);
                break;
            case TYPE_RIGHT_VOICE:
                holder = createRightVoiceHolder(parent);
                break;
        }

        return holder;
    }

    /**
     * Each create method inflates its own layout without attaching it to the parent. Right-side
     * (mine) types use the ChatEvent-prefixed holder classes, which isRightAlignedHolder and the
     * bind chain depend on.
     */
    public RecyclerView.ViewHolder createLeftTextHolder(ViewGroup parent) {
        return new ChatTextHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.v_chat_item_left_text, parent, false));
    }

    public RecyclerView.ViewHolder createRightTextHolder(ViewGroup parent) {
        return new ChatEventTextHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.v_chat_item_right_text, parent, false));
    }

    public RecyclerView.ViewHolder createLeftImageHolder(ViewGroup parent) {
        return new ChatImageHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.v_chat_item_left_image, parent, false));
    }

    public RecyclerView.ViewHolder createRightImageHolder(ViewGroup parent) {
        return new ChatEventImageHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.v_chat_item_right_image, parent, false));
    }

    public RecyclerView.ViewHolder createInfoHolder(ViewGroup parent) {
        return new ChatEventInfoHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.v_chat_item_info, parent, false));
    }

    public RecyclerView.ViewHolder createLeftSharedProfileHolder(ViewGroup parent) {
        return new ChatSharedProfileHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.v_chat_shared_profile_left_item, parent, false));
    }

    public RecyclerView.ViewHolder createRightSharedProfileHolder(ViewGroup parent) {
        return new ChatEventSharedProfileHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.v_chat_shared_profile_right_item, parent, false));
    }

    /**
     * The separator has no holder of its own; EmptyHolder only carries the view, whose margins are
     * set during binding.
     */
    public RecyclerView.ViewHolder createNewEventsSeparatorHolder(ViewGroup parent) {
        return new EmptyHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.v_chat_new_events_separator, parent, false));
    }

    public RecyclerView.ViewHolder createNewBoomHolder(ViewGroup parent) {
        return new NewBoomHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.v_chat_new_boom, parent, false));
    }

    public RecyclerView.ViewHolder createLeftGifHolder(ViewGroup parent) {
        return new ChatGifHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.v_chat_item_left_gif, parent, false));
    }

    public RecyclerView.ViewHolder createRightGifHolder(ViewGroup parent) {
        return new ChatEventGifHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.v_chat_item_right_gif, parent, false));
    }

    public RecyclerView.ViewHolder createLeftVoiceHolder(ViewGroup parent) {
        return new ChatVoiceMessageHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.v_chat_item_left_voice_message, parent, false));
    }

    public RecyclerView.ViewHolder createRightVoiceHolder(ViewGroup parent) {
        return new ChatEventVoiceHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.v_chat_item_right_voice_message, parent, false));
    }

    /**
     * Styles the bubbleContainer when the holder has one, and the bubble otherwise. The 15% side
     * margin goes on the opposite side: a left margin for mine events, which pushes them right,
     * and a right margin for others.
     */
    private void applyBubbleStyle(ChatEvent aEvent, ChatMessageHolder aHolder, boolean aFirstInGroup) {
        if (aEvent != null && aHolder != null) {
            ViewGroup b = null;

            if(aHolder.bubbleContainer != null){
                b = aHolder.bubbleContainer;
            }else{
                b = aHolder.bubble;
            }

            // The cast needs the bubble's parent to be a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) b.getLayoutParams();
            if (aEvent.isMine()) {
                params.setMargins((int)bubbleSideMargin, 0, 0, 0);
            } else {
                params.setMargins(0, 0, (int)bubbleSideMargin, 0);
            }

            int background = getBubbleBackground(aEvent, aFirstInGroup);
            if (background != -1) {
                b.setBackgroundResource(background);
            }
        }
    }

    /**
     * Does not notify the RecyclerView. The separator row appears or disappears only after the
     * caller refreshes the list.
     */
    public void setNewEventsId(long newEventsId) {
        this.newEventsId = newEventsId;
    }

    /**
     * Width is set to 60% of the screen. Height is width divided by the aspect ratio for landscape
     * images and equals the width for portrait ones, then raised to the minimum size. Example on
     * 1080px: width 648, ratio 2 gives 324, ratio 0.5 gives 648.
     */
    private void bindImageEvent(Context aContext, final ChatEvent aEvent, RoundedImageView aImageView) {
        if (aEvent != null && aImageView != null) {
            if(maxImageWidth == 0){
                maxImageWidth = 0.6 * ViewUtils.getScreenWidth();
            }

            if(minImageSize == 0){
                minImageSize = aContext.getResources().getDimension(R.dimen.chat_image_event_min_size);
            }

            final float ar = aEvent.getAspectRation();
            float ALTURA = (float) ((ar >= 1) ? (maxImageWidth / ar) :  maxImageWidth);
            ALTURA = ALTURA < minImageSize ? minImageSize : ALTURA;
            final RelativeLayout parentLayout = (RelativeLayout) aImageView.getParent();

            aImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openImageViewer(v, aEvent.getThumbnail(), aEvent.getUrl(), aEvent.isGif());
                }
            });

            LinearLayout.LayoutParams parentLayoutParams = (LinearLayout.LayoutParams) parentLayout.getLayoutParams();
            parentLayoutParams.width = (int)maxImageWidth;
            parentLayoutParams.height = (int) ALTURA;

            // The URL stored as the view's tag skips reloading when the same image is rebound.
            // Clearing the drawable first keeps a recycled view from showing the previous event's
            // image while the new one loads.
            if(aImageView.getTag() == null || !aImageView.getTag().equals(aEvent.getUrl())){
                aImageView.setImageDrawable(null);
                aEvent.displayImage(aImageView);
            }

            aImageView.setTag(aEvent.getUrl());
        }
    }

    /**
     * The profile is captured when the row is bound; a tap posts it as a ProfileHolder on the
     * shared bus for whoever is subscribed.
     */
    private void bindSharedProfile(ChatEvent aEvent, CustomTextView aNameView, CircleImageView aIconView, ViewGroup aContainer) {
        if (aEvent != null && aNameView != null && aIconView != null && aContainer != null) {
            aNameView.setText(aEvent.getSharedProfileName());
            aEvent.displayThumbnail(aIconView);

            final BasicProfileInterfaceModel relatedProfileInterface = aEvent.getRelatedProfileInterface();

            aContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BusProvider.getBus().post(new ProfileHolder(relatedProfileInterface));
                }
            });
        }
    }

    /**
     * Height is width divided by the aspect ratio, e.g. 648 / 1.5 = 432. The GIF is loaded by id
     * through GiphyController, and a tap opens the viewer with the medium-size GIF URL.
     */
    private void bindGifEvent(final ChatEvent aEvent,final ImageView aImageView,final ProgressBar aProgressBar){
        if (aEvent != null && aImageView != null) {
            if(maxImageWidth == 0){
                maxImageWidth = 0.6 * ViewUtils.getScreenWidth();
            }

            if(minImageSize == 0){
                minImageSize = aImageView.getContext().getResources().getDimension(R.dimen.chat_image_event_min_size);
            }

            final float ALTURA  = (float) maxImageWidth / aEvent.getAspectRation();
            final RelativeLayout parentLayout = (RelativeLayout) aImageView.getParent();
            LinearLayout.LayoutParams parentLayoutParams = (LinearLayout.LayoutParams) parentLayout.getLayoutParams();
            parentLayoutParams.width    = (int)maxImageWidth;
            parentLayoutParams.height   = (int)ALTURA;

            //Carga del Gif.
            GiphyController.loadGifById(aImageView, aProgressBar, aEvent.getGifId());


            aImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openImageViewer(v, aEvent.getThumbnail(), GiphyController.getMediumGifUrl(aEvent.getGifId()), aEvent.isGif());
                }
            });

        }
    }

    /**
     * With a URL, the bubble is bound to the shared player using a local file path derived from
     * the URL, the URL itself, the length and the session user's auth token. Without a URL, only
     * the formatted duration is shown.
     */
    private void bindVoiceMessage(ChatEvent aEvent, CustomVoiceMessageInnerBubble aVoiceBubble){
        if (aEvent != null && aVoiceBubble != null && aEvent.getUrl() != null) {

            //BIND BUBBLE
            voicePlayer.bindBubble(MediaUtils.getFilePath(aEvent.getUrl()),
                    aEvent.getUrl(),
                    aEvent.getLength(),
                    SessionManager.getInstance().getUser().getAuthToken(),
                    aVoiceBubble);
        }
        else{
            aVoiceBubble.getChronometer().setText(MediaUtils.formatDuration(aEvent.getLength()));
        }
    }

    /**
     * color is a color resource id, resolved against the holder's context. Holders without a time
     * view are left unchanged.
     */
    private void bindTimeText(ChatMessageHolder aHolder, ChatEvent aEvent, int color) {
        Context context = aHolder.itemView.getContext();
        if (aHolder.textDate != null) {
            aHolder.textDate.setText(aEvent.getFormattedVisibleTime());
            aHolder.textDate.setTextColor(VelrevioUtils.getColor(context, color));
        }
    }

    /**
     * Right-aligned holders get the sent and received icons, and other status holders get the
     * white check icons. An unmatched status keeps whatever image the view already had, but the
     * view is still made visible.
     */
    private void bindStatusIcon(RecyclerView.ViewHolder aHolder, ViewGroup aStatusContainer, ChatEvent.ChatEventStatus aStatus) {
        ChatEventStatusHolder statusHolder = (ChatEventStatusHolder) aHolder;
        if (statusHolder != null && statusHolder.eventStatus != null && aStatus != null) {
            ImageView statusImageView = statusHolder.eventStatus;
            switch (aStatus) {
                case PENDING:
                    statusImageView.setImageResource(R.drawable.ic_bubble_pending);
                    break;
                case ERROR:
                    statusImageView.setImageResource(R.drawable.ic_bubble_error);
                    break;
                case SENT:
                    statusImageView.setImageResource(isRightAlignedHolder(aHolder) ? R.drawable.ic_bubble_sent : R.drawable.ic_bubble_check_one_white);
                    break;
                case DELIVERED:
                    statusImageView.setImageResource(isRightAlignedHolder(aHolder) ? R.drawable.ic_bubble_received : R.drawable.ic_bubble_check_two_white);
                    break;
                default:
                    break;
            }
            statusImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only these three holder classes count as right-aligned; right image and right GIF holders do
     * not, so they get the white check icons.
     */
    private boolean isRightAlignedHolder(RecyclerView.ViewHolder aHolder) {
        return aHolder instanceof ChatEventTextHolder || aHolder instanceof ChatEventSharedProfileHolder || aHolder instanceof ChatEventVoiceHolder;
    }

    /**
     * Places the time and status view to the right of the text, or under it when the text's last
     * line leaves no room. maxTextWidth is the screen width minus the bubble side margin and twice
     * each of the micro, small and medium margins.
     */
    private void layoutTextBubble(TextView aTextView, View aStatusContainer) {
        // layout for text
        if (aTextView == null || aStatusContainer == null) return;
        String text = aTextView.getText().toString();
        if (maxTextWidth == 0) {
            maxTextWidth = ViewUtils.getScreenWidth() - bubbleSideMargin
                    - (2 * aTextView.getContext().getResources().getDimension(R.dimen.margin_micro))
                    - (2 * ViewUtils.getMarginSmall())
                    - (2 * ViewUtils.getMarginMedium());
        }

        if (secondaryTextWidth == 0) {
            secondaryTextWidth = maxTextWidth - aTextView.getContext().getResources().getDimension(R.dimen.circle_image_size_micro);
        }

        // Measuring with the width limit makes the TextView lay out its wrapping, so getLineCount
        // and getLayout below reflect the actual lines.
        final int width = ViewUtils.measureWidthConstrained(aTextView, (int) maxTextWidth);
        final int statusWidth = ViewUtils.measureWidth(aStatusContainer);
        final int lines = aTextView.getLineCount();
        final RelativeLayout.LayoutParams statusParams = (RelativeLayout.LayoutParams) aStatusContainer.getLayoutParams();

        float lastLineWidth = width;
        if (lines > 0) {
            int start = aTextView.getLayout().getLineStart(lines - 1);
            int end = aTextView.getLayout().getLineEnd(lines - 1);
            if (measurePaint == null) {
                measurePaint = new Paint();
                measurePaint.setTextSize(aTextView.getContext().getResources().getDimension(R.dimen.text_medium));
            }
            // The last line is measured with the shared Paint at the text_medium size, not with
            // the TextView's own paint.
            lastLineWidth = measurePaint.measureText(text.substring(start, end));
        }

        int textId = aTextView.getId();
        if (lastLineWidth + statusWidth > maxTextWidth) {
            statusParams.addRule(RelativeLayout.BELOW, textId);
            statusParams.addRule(RelativeLayout.ALIGN_RIGHT, textId);
            // Passing 0 as the anchor removes rules that a previous bind left on this reused view.
            statusParams.addRule(RelativeLayout.RIGHT_OF, 0);
            statusParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
        } else {
            statusParams.addRule(RelativeLayout.BELOW, 0);
            statusParams.addRule(RelativeLayout.ALIGN_BOTTOM, textId);
            // Wrapped text that fills the full width puts the status at the text's bottom-right
            // corner. Shorter text puts it directly to the right of the text.
            if (lines != 1 && width >= (int)maxTextWidth) {
                statusParams.addRule(RelativeLayout.RIGHT_OF, 0);
                statusParams.addRule(RelativeLayout.ALIGN_RIGHT, textId);
            } else {
                statusParams.addRule(RelativeLayout.ALIGN_RIGHT, 0);
                statusParams.addRule(RelativeLayout.RIGHT_OF, textId);
            }
        }

    }

    /**
     * Outside date chats the view is hidden. In a date chat every private event shows it, and a
     * public event shows it when its participant is an advisor, or when the viewer's role is
     * advisor and the event is mine or the role is also owner. Branch order matters, since the
     * first test hides most public events before the later branches run.
     */
    private void updateAvatarVisibility(ImageView aView, ChatEvent aEvent) {
        if (aView != null && chat != null) {
            if (chat.isDate() && !aEvent.isPrivate() && !chat.isRoleAdvisor() && !aEvent.participantIsAdvisor()) {
                aView.setVisibility(View.GONE);
            } else if (chat.isDate() && chat.isRoleAdvisor() && aEvent.isPrivate()) {
                aView.setVisibility(View.VISIBLE);
            } else if (chat.isDate() && !aEvent.isPrivate() && chat.isRoleOwner()) {
                aView.setVisibility(View.VISIBLE);
            } else if (chat.isDate() && !aEvent.isPrivate() && aEvent.isMine()) {
                aView.setVisibility(View.VISIBLE);
            } else if (chat.isDate() && !aEvent.isPrivate() && !aEvent.isMine() && aEvent.participantIsAdvisor()) {
                aView.setVisibility(View.VISIBLE);
            } else if (chat.isDate() && aEvent.isPrivate()) {
                aView.setVisibility(View.VISIBLE);
            } else {
                aView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A missing previous event counts as a new day, so the first event shows a date.
     */
    private boolean startsNewDay(long aMainTime, ChatEvent aEvent) {
        return aEvent == null || !isSameDay(aMainTime, aEvent.getVisibleTime());
    }

    /**
     * The name shows only when the chat has more than one participant, the event has a
     * participant, and the previous event is not in the same group. Its color comes from the
     * chat's participant with the same profile id. Every other path sets the view to GONE so a
     * reused holder drops an old name.
     */
    private void bindParticipantName(Context aContext, ChatEvent aEvent, CustomTextView aNameView, boolean aIsSameGroup, boolean aIsLastInGroup) {
        if (aContext != null && aEvent != null && aNameView != null) {
            boolean showName = (chat != null && chat.getNumOfParticipants() > 1);
            if (showName) {
                ChatParticipant participant = aEvent.getParticipant();
                if (participant != null) {
                    if (!aIsSameGroup) {
                        aNameView.setText(participant.getName());

                        if (chat != null) {
                            ChatParticipant participantColor = chat.getParticipantById(participant.getProfileId());
                            if(participantColor != null){
                                aNameView.setTextColor(VelrevioUtils.getColor(aContext, participantColor.getNameColor()));
                            }
                        }
                        aNameView.setVisibility(View.VISIBLE);
                    } else {
                        aNameView.setVisibility(View.GONE);
                    }
                } else {
                    aNameView.setVisibility(View.GONE);
                }
            } else {
                aNameView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Zero turns off the separator; the caller still has to refresh the list.
     */
    public void clearNewEventsId() {
        setNewEventsId(0L);
    }

    public boolean isViewerOpen() {
        return viewerOpen;
    }

    public void setViewerOpen(boolean isOpen) {
        this.viewerOpen = isOpen;
    }

    /**
     * Picks the GIF or image viewer, passes the thumbnail and full URLs as the "thumbnail" and
     * "url" extras, and sets viewerOpen before launching. On Lollipop MR1 and later it uses the
     * shared-element transition, and on older versions the fade.
     */
    private void openImageViewer(View aImageView, String thumbnailUrl, String aUrl, boolean isGif) {
        if (activity != null) {
            Class viewerClass = (isGif) ? GifImageEventViewerActivity.class : ImageEventViewerActivity.class;
            final Intent intent = new Intent(activity, viewerClass);
            intent.putExtra("thumbnail", thumbnailUrl);
            intent.putExtra("url", aUrl);

            viewerOpen = true;
            if (VelrevioUtils.isLollipopMr1OrLater()) {
                startActivityWithTransition(intent, aImageView);
            } else {
                startActivityWithAnimation(intent);
            }
        }
    }

    /**
     * Called once from the constructor, so release and bindVoiceMessage can rely on voicePlayer
     * being set.
     */
    private void initVoicePlayer(Context aContext){
        PlayerFactory pplayerFactory = new PlayerFactory();
        voicePlayer = pplayerFactory.createController(aContext);
    }

}
