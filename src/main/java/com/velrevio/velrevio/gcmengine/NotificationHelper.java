/*
 * Static helper that starts push registration, turns chat events into notifications and posts
 * them. showNotification is the common path. shouldShow filters by the user's settings, and a back
 * stack is built that opens MainActivity with tab extras, or Walkthrough when logged out, with
 * ChatActivity on top in some cases. Chat messages are merged with the list kept in AppPreferences
 * into one inbox-style summary. The result is posted either from the image loader's callbacks once
 * a large icon load ends, or directly. Both static fields are shared by all calls.
 */
package com.velrevio.velrevio.gcmengine;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.velrevio.velrevio.Velrevio;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.activities.MainActivity;
import com.velrevio.velrevio.activities.Walkthrough;
import com.velrevio.velrevio.chatengine.activities.ChatActivity;
import com.velrevio.velrevio.chatengine.models.Chat;
import com.velrevio.velrevio.chatengine.models.ChatEvent;
import com.velrevio.velrevio.chatengine.models.ChatParticipant;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.engines.FriendsManager;
import com.velrevio.velrevio.engines.ImageHelper;
import com.velrevio.velrevio.models.Notification;
import com.velrevio.velrevio.models.Notification.NotificationType;
import com.velrevio.velrevio.models.User;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.storage.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper functionality for managing notifications.
 */
public class NotificationHelper {

	/**
	 * Registration starts since the last reset. It is raised before the context and Play Services
	 * checks, so a call that stops at those checks still uses up an attempt.
	 */
	private static int registrationAttempts;
	/**
	 * Large icon edge in pixels, read once when the first icon loads; 0 means it has not been read
	 * yet.
	 */
	static float largeIconSize;

	/**
	 * Cancel all current notifications.
	 */
	public static void cancelNotifications() {
		Context context = Velrevio.getInstance();
		// Without the application instance, nothing is cleared or cancelled.
		if (context == null) {
			return;
		}

		// Clear notification prefs
		AppPreferences.clearGcmPrefs();

		// Cancel all notifications
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
	}

	/**
	 * Reset number of registration attempts.
	 */
	public static void resetRegistrationAttempts() {
		registrationAttempts = 0;
	}

	/**
	 * Starts the gcm registration service, at most three times until the attempts are reset.
	 */
	public static void registerGcm() {

		// Allows three starts: after attempts 1, 2 and 3, every further call returns here until
		// resetRegistrationAttempts sets the count back to 0.
		if (registrationAttempts >= 3) {
			return;
		}
		registrationAttempts++;

		Context context = Velrevio.getInstance();
		if (context == null) {
			return;
		}

		if (!VelrevioUtils.isGooglePlayServicesAvailable(context)) {
			return;
		}

		VelrevioUtils.log("GCM_REGISTRATION_SERVICE", "Going to register gcm");
		Intent intent = new Intent(context, RegistrationIntentService.class);
		context.startService(intent);
	}

	/**
	 * Show notification about event from chat conversation to user.
	 */
	public static void notifyChatEvent(Chat chat, ChatEvent event) {

		Application application = Velrevio.getInstance();

		// Drops events that report they cannot have a push notification, as well as a missing
		// chat, event or application.
		if (application == null || event == null || chat == null || !event.canHavePushNotification()) {
			return;
		}

		Notification notification = new Notification(Notification.NotificationType.PUSH_CHATMSG);
		notification.setChatEventType(event.getType());
		notification.setChatId(event.getChatId());
		notification.setChatType(chat.getType());
		notification.setRole(chat.getUserRole());
		notification.setUserId(event.getStanzaParticipantId());
		notification.setMessage(event.getNotificationText(false));
		notification.setUserName(event.getParticipantName());
		notification.setChatMsgLargeIconUrl(chat);

		// Group chats always carry the chat title. Date chats carry it only when the user is an
		// advisor, the participant is unknown, or the participant is neither owner nor date. Any
		// other chat type gets no title.
		switch (chat.getType()) {
		case GROUP:
			notification.setChatTitle(chat.getTitle());
			break;
		case DATE:
			ChatParticipant user = event.getParticipant();
			if (chat.isRoleAdvisor() || user == null || !(user.isOwner() || user.isDate())) {
				notification.setChatTitle(chat.getTitle());
			}
			break;
		}

		showNotification(application, notification);
	}

	/**
	 * Shows new notification to user.
	 */
	public synchronized static void showNotification(Context context, final Notification notification) {

		// The method is synchronized on the class, so one call's read, prepend and save of the
		// stored chat-message list cannot interleave with another call's.
		if (context == null || notification == null || !shouldShow(notification)) {
			return;
		}

		TaskStackBuilder builder = TaskStackBuilder.create(context);
		Intent parentIntent = null;
		// Default notification sound of the device.
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		String text = notification.getText();

		final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
		// These title and text are defaults; a chat summary of several messages replaces them
		// further down.
		notificationBuilder.setSmallIcon(R.drawable.ic_launcher_small).setContentTitle(notification.getTitle(context))
				.setContentText(text).setAutoCancel(true).setSound(soundUri).setTicker(text)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(text))
				.setPriority(NotificationCompat.PRIORITY_MAX);

		boolean hasLargeIcon = true;
		// ONE_SHOT lets the pending intent fire once. Chat messages switch to FLAG_UPDATE_CURRENT
		// so that a pending intent with the same request code takes the new extras.
		int pendingIntentFlags = PendingIntent.FLAG_ONE_SHOT;

		Intent parent;
		if (SessionManager.getInstance().isLoggedIn()) {
			parent = new Intent(context, MainActivity.class);
			// A notification without a type opens MainActivity with no tab extra.
			if (notification.getType() != null) {
				String currentTab = null;
				switch (notification.getType()) {
				// Matches put ChatActivity on top of MainActivity, with CHATS as the tab extra.
				case PUSH_MATCH:
					currentTab = "CHATS";
					parentIntent = new Intent(context, ChatActivity.class);
					if (notification.getChatId() != null) {
						parentIntent.putExtra("chat_id", notification.getChatId());
					}
					break;
				case PUSH_CHATMSG:
					if (notification.isDateMessageNotification()) {
						currentTab = "CHATS";
					} else {
						currentTab = "FRIENDS";
					}

					parent.putExtra("gcm_notification_id", notification.getId());
					boolean summary = false;
					// Messages shown before under this notification's id, loaded so the new one
					// can be merged into them.
					List<Notification> notifications = AppPreferences.getGcmNotifications(notification.getId());

					if (notifications == null) {
						notifications = new ArrayList<Notification>();
					}

					// Newest first, so trimming keeps the latest messages.
					notifications.add(0, notification);

					// Example: 10 stored messages plus the new one give 11. summary becomes true,
					// the list is cut to the 10 newest, and the limit-exceeded string is used. The
					// oldest message is also gone from storage once the list is saved below.
					int maxSize = 10;
					if (notifications.size() > maxSize) {
						summary = true;
						notifications = notifications.subList(0, maxSize);
					}

					String summaryText;
					boolean groupChatEvents;
					NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
					// For several messages, the title and content text are replaced by a summary
					// and each message becomes one inbox line.
					if (notifications.size() > 1) {
						summaryText = context
								.getString(
										summary ? R.string.notification_msg_summary_limit_exceed
												: R.string.notification_msg_summary, notifications.size());
						groupChatEvents = true;

						// Checks every ordered pair for the same non-null chat id and stops at the
						// first mismatch. Chat ids A, A, B give false, and so does any null id.
						for (Notification notificationA : notifications) {
							for (Notification notificationB : notifications) {
								if (notificationA != notificationB) {
									if (notificationA.getChatId() == null
											|| !notificationA.getChatId().equals(notificationB.getChatId())) {
										groupChatEvents = false;
										break;
									}
								}
							}

							if (!groupChatEvents) {
								break;
							}
						}

						// The large icon is only loaded when all events belong to the same chat
						hasLargeIcon = groupChatEvents;

						String title;
						if (groupChatEvents) {
							title = notification.getChatTitle();
						} else {
							title = context.getString(R.string.app_name);
						}

						style.setBigContentTitle(title);
						// getLine is used instead of getText when the messages come from several
						// chats, the chat is a group, or either role is ADVISOR.
						boolean participantName = !groupChatEvents || notification.getChatType() == Chat.ChatType.GROUP
								|| notification.getChatRole() == ChatParticipant.ChatParticipantRole.ADVISOR
								|| notification.getUserRole() == ChatParticipant.ChatParticipantRole.ADVISOR;

						for (Notification item : notifications) {
							String line = participantName ? item.getLine() : item.getText();
							style.addLine(line);
						}

						notificationBuilder.setContentTitle(title).setContentText(summaryText);
					} else {
						// Only one message: it becomes the single inbox line, and ChatActivity is
						// still added.
						summaryText = context.getString(R.string.notification_msg_summary_one);
						groupChatEvents = true;

						if (notifications.size() == 1) {
							style.addLine(notifications.get(0).getText());
						}
					}

					style.setSummaryText(summaryText);
					// Posted as the group summary of the PUSH_CHATMSG group.
					notificationBuilder.setGroupSummary(true).setGroup(NotificationType.PUSH_CHATMSG.name()).setStyle(style);
					// ChatActivity is stacked only when all listed messages share one chat, and it
					// gets that chat's id.
					if (groupChatEvents) {
						parentIntent = new Intent(context, ChatActivity.class);
						if (notification.getChatId() != null) {
							parentIntent.putExtra("chat_id", notification.getChatId());
						}
					}

					// Saves the trimmed list, so the next message for this id is merged with it.
					AppPreferences.saveGcmNotifications(notification.getId(), notifications);
					pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
					break;
				case PUSH_NEWFRIEND:
					currentTab = "FRIENDS";
					parent.putExtra("selected_current_secondary_tab", "FRIENDS_LIST");
					// A new friend also starts a friends sync.
					FriendsManager.getInstance().syncFriends();
					break;
				case PUSH_DATEREQUEST:
					currentTab = "COLLECTION";
					parent.putExtra("selected_current_secondary_tab", "WINKS");
					break;
				}

				// Types not handled above leave currentTab null.
				parent.putExtra("selected_current_tab", currentTab);
			}
		} else {
			// Logged-out users get the walkthrough, with no type-specific extras and no second
			// activity.
			parent = new Intent(context, Walkthrough.class);
		}

		if (notification.hasTrackId()) {
			parent.putExtra("gcm_notification_track_id", notification.getTrackId());
		}

		// CLEAR_TOP makes an existing MainActivity or Walkthrough in the task drop the activities
		// above it instead of stacking a new copy.
		parent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		builder.addNextIntent(parent);

		if (parentIntent != null) {
			builder.addNextIntent(parentIntent);
		}

		// The notification id is the request code, so notifications with different ids get
		// separate pending intents.
		notificationBuilder.setContentIntent(builder.getPendingIntent(notification.getId(), pendingIntentFlags));

		final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

		// Holds what preloadImage returns. When it is true, posting is left to the listener below;
		// when it is false, the notification is posted directly at the end.
		boolean largeIconDownload = false;

		if (hasLargeIcon) {

			largeIconDownload = ImageHelper.preloadImage(context, notification.getLargeIconUrl(), new SimpleImageLoadingListener() {

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// A failed or cancelled load still posts the notification, only without a
					// large icon.
					notificationManager.notify(notification.getId(), notificationBuilder.build());
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					notificationManager.notify(notification.getId(), notificationBuilder.build());
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

					/**
					 * Round and scale the loaded icon
					 */
					if (largeIconSize == 0) {
						// Read from the application instance, not from the context passed in.
						largeIconSize = Velrevio.getInstance().getResources().getDimension(R.dimen.notification_large_icon);
					}

					// The icon is made circular first and then scaled to a largeIconSize square. A
					// null result leaves the notification without a large icon.
					Bitmap scaledCircularLargeIcon = ImageHelper.toCircleBitmap(loadedImage);
					scaledCircularLargeIcon = ImageHelper.scaleBitmap(scaledCircularLargeIcon, (int) largeIconSize,
							(int) largeIconSize);

					if (scaledCircularLargeIcon != null) {
						notificationBuilder.setLargeIcon(scaledCircularLargeIcon);
					}

					notificationManager.notify(notification.getId(), notificationBuilder.build());
				}
			});
		}

		// Also reached when no icon load was tried.
		if (!largeIconDownload) {
			/**
			 * Last option. Display notification without large icon
			 */
			notificationManager.notify(notification.getId(), notificationBuilder.build());
		}
	}

	/**
	 * Check if show notification or not
	 */
	private static boolean shouldShow(Notification notification) {
		// Defaults to showing: with no type or no session user, every notification passes.
		boolean show = true;

		User user = SessionManager.getInstance().getUser();
		NotificationType type = notification.getType();
		if (type != null && user != null) {
			/**
			 * Notification kind check
			 */
			if (((type == NotificationType.PUSH_MATCH && !user.isNotifyNewMatches())
					|| (type == NotificationType.PUSH_CHATMSG && !user.isNotifyMessages())
					|| (type == NotificationType.PUSH_NEWFRIEND && !user.isNotifyNewFriends()) || (type == NotificationType.PUSH_DATEREQUEST && !user
						.isNotifyPokes()))) {
				// Reached, for example, by a PUSH_CHATMSG while message notifications are off.
				// Types without a toggle here never reach it.
				show = false;
			}

			/**
			 * Dating mode check
			 */
			if (!user.isDatingModeEnabled()
					&& (type == NotificationType.PUSH_MATCH || notification.isDateMessageNotification() || type == NotificationType.PUSH_DATEREQUEST)) {
				// With dating mode off, matches, date messages and date requests are hidden even
				// when their own toggle is on.
				show = false;
			}
		}

		return show;
	}
}
