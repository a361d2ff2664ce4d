/*
 * When the push token is refreshed, logs it and restarts registration with a fresh attempt count,
 * so three earlier attempts do not block it.
 */
package com.velrevio.velrevio.gcmengine;

import com.velrevio.velrevio.engines.VelrevioUtils;
import com.google.android.gms.iid.InstanceIDListenerService;

public class CustomInstanceIDListenerService extends InstanceIDListenerService {
	
	@Override
	public void onTokenRefresh() {
		
		VelrevioUtils.log("GCM_REGISTRATION_SERVICE", "On token refresh called");
		
		/**
		 * Next: Register gcm token
		 */
		NotificationHelper.resetRegistrationAttempts();
		NotificationHelper.registerGcm();
	}
}
