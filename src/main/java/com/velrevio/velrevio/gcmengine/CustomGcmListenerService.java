/*
 * Each incoming push message's data bundle is parsed into a Notification and shown through
 * NotificationHelper; the sender argument is ignored.
 */
package com.velrevio.velrevio.gcmengine;

import android.os.Bundle;

import com.velrevio.velrevio.models.Notification;
import com.google.android.gms.gcm.GcmListenerService;

public class CustomGcmListenerService extends GcmListenerService {

	@Override
	public void onMessageReceived(String from, Bundle data) {
		Notification notification = Notification.parseNotification(data);
		NotificationHelper.showNotification(this, notification);
	}
}
