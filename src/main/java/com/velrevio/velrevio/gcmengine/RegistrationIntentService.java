/*
 * Runs on the IntentService worker thread. It fetches a push token for the sender id string
 * resource with the GCM scope and saves it in the session. Any failure is only logged:
 * setPushToken is not called and nothing here retries.
 */
package com.velrevio.velrevio.gcmengine;

import android.app.IntentService;
import android.content.Intent;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.session.SessionManager;
import com.google.android.gms.iid.InstanceID;

/**
 * Intent service to register google cloud messages.
 */
public class RegistrationIntentService extends IntentService {

	public RegistrationIntentService() {
		super("GCM_REGISTRATION_SERVICE");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		VelrevioUtils.log("GCM_REGISTRATION_SERVICE", "Registration intent service received");
		
		try {

			InstanceID instanceID = InstanceID.getInstance(this);
			
			// getToken can block on network access, which is allowed here because onHandleIntent
			// does not run on the main thread.
			String token = instanceID.getToken(getString(R.string.gcm_sender_id), "GCM", null);

			/**
			 * Next: Save gcm token
			 */
			storeToken(token);
			
		} catch (Exception exception) {
			VelrevioUtils.log("GCM_REGISTRATION_SERVICE", "Exception when registrating gcm token: "
				+ exception.toString());
		}
	}

	private void storeToken(String token) {
		VelrevioUtils.log("GCM_REGISTRATION_SERVICE", "Register token: " + token);
		SessionManager.getInstance().setPushToken(token);
	}
}
