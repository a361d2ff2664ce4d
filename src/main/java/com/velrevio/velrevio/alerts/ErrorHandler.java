/*
 * Turns a failed request's status code into user feedback and posts it on the Otto bus. The
 * overloads fill in defaults, 100 with no detail or extras, and end in handleErrorDetails, which
 * skips success codes, swaps in 101 when offline, and then either restarts to the walkthrough,
 * posts a standalone AlertMessage for AlertQueue, or posts an ErrorResponse carrying a dialog or
 * toast alert. Nothing happens while the session has no context.
 */
package com.velrevio.velrevio.alerts;

import android.content.Context;
import android.view.View;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.analytics.Analytics;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsEvent;
import com.velrevio.velrevio.connectivitymanager.NetworkMonitor;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.ui.AppStoreNavigator;
import com.velrevio.velrevio.ui.StringUtils;

import java.util.HashMap;

public class ErrorHandler {

	private static ErrorHandler instance = null;

	public static ErrorHandler getInstance() {
		if( instance == null) {
			instance = new ErrorHandler();
		}
		return instance;
	}

	public void handleError(RequestType requestType) {
		this.handleErrorCode(requestType, 100);
	}

	public void handleErrorCode(RequestType requestType, int error) {
		this.handleErrorDetail(requestType, error, null);
	}

	public void handleErrorDetail(RequestType requestType, int error, String detail) {
		this.handleErrorDetails(requestType, error, detail, null);
	}

	public void handleErrorDetails(RequestType requestType, int error, String detail, HashMap<String, Object> extras) {
		if (isSuccessCode(error)) {
			return;
		}

		Context context = SessionManager.getInstance().getContext();
		if(context != null) {
			// Loss of connectivity overrides whatever code arrived, so a 500 while offline is
			// reported as 101 with the no-connection alert.
			if (!NetworkMonitor.getInstance().isConnected()) {
				error = 101;
			}
			final ErrorResponse response = new ErrorResponse(requestType, error);
			if (error == 401){
				// The syncing flag limits the analytics event to the first 401 while the flag
				// stays set; the alert and session reset still happen on every 401.
				if( !SessionManager.getInstance().isSyncing() ) {
					SessionManager.getInstance().setSyncing(true);
					Analytics.trackEvent(AnalyticsEvent.USER_BAD_CREDENTIALS);
				}
				AlertMessage connectivity_error = new AlertMessage(context.getString(R.string.error_authorization_title),context.getString(R.string.error_authorization_msg));
				connectivity_error.setCancelable(true);
				connectivity_error.addListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						VelrevioUtils.restartToWalkthrough();
					}
				});
				// The ErrorResponse posted here has no alert; the user sees only the AlertMessage,
				// whose button restarts to the walkthrough.
				SessionManager.getInstance().resetSession(context);
				BusProvider.getBus().post(response);
				BusProvider.getBus().post(connectivity_error);
				return;
			} else if(error == 104 || error == 103) {
				// These codes restart straight away and post nothing.
				VelrevioUtils.restartToWalkthrough();
				return;
			} else if(requestType == RequestType.REALTIME && error == 105) {
				AlertMessage timestamp_error = new AlertMessage(context.getString(R.string.error_timestamp_title),context.getString(R.string.error_timestamp_msg));
				timestamp_error.setCancelable(true);
				BusProvider.getBus().post(timestamp_error);
				return;
			}
			boolean okResponse = false;
			// Cases that call setAlert build a titled dialog; setToastAlert builds a toast.
			switch (error) {
				case 101:
					response.setAlert(context.getString(R.string.error_no_connection_title),context.getString(R.string.error_no_connection_msg));
					break;
				case 102:
					response.setAlert(context.getString(R.string.facebook_error_user_canceled),context.getString(R.string.facebook_error_missing_permissions));
					break;
				case 400:
					response.setAlert(context.getString(R.string.error_incorrect_params_title),context.getString(R.string.error_incorrect_params_msg));
					break;
				case 403:
					// user_banned and age_restricted set their own alert and leave the switch;
					// invalid_version posts an update alert whose button restarts and opens the
					// app store, then returns without an ErrorResponse.
					if (!StringUtils.isEmpty(detail)) {
						switch (detail) {
							case "user_banned":
								okResponse = true;
								response.setAlert(context.getString(R.string.login_banned_user_error_title),context.getString(R.string.login_banned_user_error_msg));
								break;
							case "invalid_version": {
								AlertMessage error_version = new AlertMessage(context.getString(R.string.error_outdated_app_title), context.getString(R.string.error_outdated_app_msg));
								error_version.setCancelable(true);
								error_version.addListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										VelrevioUtils.restartToWalkthrough();
										AppStoreNavigator.openAppStore(v.getContext());
									}
								});
								SessionManager.getInstance().resetSession(context);
								BusProvider.getBus().post(error_version);
								return;
							}
							case "age_restricted":
								okResponse = true;
								response.setAlert(context.getString(R.string.login_restricted_age_error_title),
										context.getString(R.string.login_restricted_age_error_msg));
								break;
						}
					}
					if (okResponse) {
						break;
					}
					// Missing or unknown detail gets the default alert
					response.setToastAlert(context.getString(R.string.error_default_msg));
					break;
				case 106:
					response.setAlert(context.getString(R.string.error_chat_upload_content_title),context.getString(R.string.error_chat_upload_content_too_big));
					break;
				case 107:
					response.setAlert(context.getString(R.string.error_chat_upload_content_title),context.getString(R.string.error_chat_upload_content_not_found));
					break;
				case 108:
					response.setAlert(context.getString(R.string.error_chat_upload_content_title),context.getString(R.string.error_chat_upload_content_unknown_error));
					break;
				case 109:
					response.setAlert(context.getString(R.string.gallery_permission_denied_title), context.getString(R.string.gallery_permission_denied_description));
					break;
				case 429:
					// For any other request type this case falls through to default, so a 429 from
					// GET_PROFILE gets the generic toast.
					if (requestType == RequestType.SEND_DATE_REQUEST) {
						response.setToastAlert(context.getString(R.string.date_request_exhausted_error));
						break;
					}
				default:
					response.setToastAlert(context.getString(R.string.error_default_msg));
					break;
			}
			// Extras are attached only when given, so getExtras stays null otherwise.
			if (extras != null) {
				response.setExtras(extras);
			}
			BusProvider.getBus().post(response);
		}
	}

	/**
	 * Only 200, 201 and 204 count as success; other 2xx codes are handled as errors.
	 */
	public static boolean isSuccessCode(int code) {
		return code == 200 || code == 201 || code == 204;
	}

	/**
	 * Null or empty text, or no session context, posts nothing; otherwise the text is posted on
	 * the bus as a titled dialog alert.
	 */
	public void showMessage(String text) {
		Context context = SessionManager.getInstance().getContext();
		if( text != null && text.length() != 0 && context != null) {
			AlertMessage error_message = new AlertMessage(context.getString(R.string.sys_msg_alert_title), text);
			error_message.setCancelable(true);
			BusProvider.getBus().post(error_message);
		}
	}

}
