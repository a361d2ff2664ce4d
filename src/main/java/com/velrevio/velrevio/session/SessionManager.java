/*
 * Lazily created singleton holding the user and app-wide session state: foreground tracking,
 * profile and rate queues, pending likes and the connectivity receiver. onAppResume and onAppPause
 * drive foreground detection, with a 100 ms delayed check so a pause followed quickly by a resume
 * is not treated as backgrounding. startSession and syncIfNeeded start location updates and friend
 * syncing, while resetSession clears stored preferences, queues and engines and logs out. Session
 * age is counted in seconds from the last onUserUpdated, and a session older than 30 minutes syncs
 * again on return to foreground.
 */
package com.velrevio.velrevio.session;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.velrevio.velrevio.Velrevio;
import com.velrevio.velrevio.alerts.AlertQueue;
import com.velrevio.velrevio.apimanager.ApiEndpoints;
import com.velrevio.velrevio.apimanager.ApiManager;
import com.velrevio.velrevio.chatengine.ChatService;
import com.velrevio.velrevio.chatengine.events.ChatPlaceholder;
import com.velrevio.velrevio.connectivitymanager.ConnectivityReceiver;
import com.velrevio.velrevio.connectivitymanager.NetworkMonitor;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.engines.FacebookEngine;
import com.velrevio.velrevio.engines.FriendsManager;
import com.velrevio.velrevio.engines.NotificationsEngine;
import com.velrevio.velrevio.engines.ProfileLikeQueue;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.AppState;
import com.velrevio.velrevio.events.payloads.AppStateEvent;
import com.velrevio.velrevio.gcmengine.NotificationHelper;
import com.velrevio.velrevio.locationmanager.LocationEngine;
import com.velrevio.velrevio.models.Profile;
import com.velrevio.velrevio.models.User;
import com.velrevio.velrevio.models.WinkInfo;
import com.velrevio.velrevio.profiles.LikeRequest;
import com.velrevio.velrevio.profiles.ProfileQueue;
import com.velrevio.velrevio.storage.AppPreferences;
import com.velrevio.velrevio.storage.HelperFlag;
import com.velrevio.velrevio.ui.DistanceUtils;
import com.velrevio.velrevio.ui.StringUtils;

import java.util.ArrayList;

// session state
public class SessionManager {

    /**
     * Created on the first getInstance call and not replaced afterwards.
     */
    private static SessionManager instance = null;

    private Context appContext;

    /**
     * foreground changes only after the delayed background check, while resumed follows each pause
     * or resume call directly.
     */
    private boolean foreground = false;
    private boolean resumed = false;
    private boolean syncing = false;
    private boolean chatEnabled = false;

    private boolean pendingRefresh = false;

    private boolean requirementsMet = false;

    /**
     * Number of rated profiles needed before the photo requirement applies; see hasQuota.
     */
    private final int limit = 100;

    private User user = null;

    private ArrayList<LikeRequest> pendingLikes = new ArrayList<>();

    private ProfileQueue profileQueue = new ProfileQueue();

    private ProfileLikeQueue rateQueue = new ProfileLikeQueue();

    /**
     * Session start in epoch seconds, or -1 before onUserUpdated has run or after resetSession.
     */
    private long sessionStart = -1;

    private String currentTab;

    private ConnectivityReceiver connectivityReceiver;
    private Handler handler;
    /**
     * Epoch ms when the app last went to background, 0 while in foreground.
     */
    private long backgroundTime;

    public static SessionManager getInstance() {
        if (instance == null)
            instance = new SessionManager();
        return instance;
    }

    public boolean isDatingReady() {
        // On Android 6.0 or later the location-permission helper must also have been shown.
        return isDatingModeEnabled() && isLoggedIn()
                && (!VelrevioUtils.isMarshmallowOrLater() || AppPreferences.isHelperShown(HelperFlag.REQUEST_LOCATION_PERMISSIONS));
    }

    public void resetSession(Context context) {
        setContext(context);
        AppPreferences.clearChatSession();
        ApiManager.clearHttpCache();
        unregisterConnectivityReceiver();
        // A set user is replaced by an empty User rather than set to null.
        if (user != null)
            user = new User();
        sessionStart = -1;
        requirementsMet = false;
        // ProfileQueue.clear also starts a fresh profile load, since it clears the armed timer
        // before checking for more.
        clearProfiles();
        rateQueue.releaseAll();
        pendingLikes.clear();
        NotificationHelper.resetRegistrationAttempts();
        AppPreferences.clearUserPrefs();
        FriendsManager.getInstance().cancelAll();
        AppPreferences.clearHelperPrefs();
        FacebookEngine.getInstance().logOut();
        NotificationHelper.cancelNotifications();
        NotificationsEngine.getInstance().reset();
        AlertQueue.getInstance().clear();
        LocationEngine.getInstance().stopLocationUpdates();
        postResetEvent();
    }

    public void clearProfiles() {
        profileQueue.clear();
    }

    public Context getContext() {
        return appContext;
    }

    public User.DistanceUnit getDistanceUnit() {
        return user != null ? user.getDistanceUnit() : DistanceUtils.getLocaleDistanceUnit();
    }

    public ArrayList<LikeRequest> getPendingLikes() {
        return pendingLikes;
    }

    public ProfileQueue getProfileQueue() {
        return profileQueue;
    }

    public Profile getNextProfile() {
        // Returns the head of the queue without removing it, or null when empty.
        return getQueueSize() > 0 ? profileQueue.getProfile(0) : null;
    }

    public int getQueueSize() {
        return profileQueue != null ? profileQueue.size() : 0;
    }

    public ProfileLikeQueue getRateQueue() {
        return rateQueue;
    }

    public User getUser() {
        return user;
    }

    public boolean isPendingRefresh() {
        return pendingRefresh;
    }
    public boolean isDatingModeEnabled() {
        return user != null && user.isDatingModeEnabled();
    }

    public boolean isForeground() {
        return foreground;
    }

    public boolean isMale() {
        return user != null && user.isMale();
    }

    private boolean shouldSync() {
        // Syncs when logged in and either no session has started or it is older than 1800 s; e.g.
        // 1801 s after onUserUpdated qualifies.
        return isLoggedIn() && (!hasSessionStarted() || getSessionAge() > 1800L); // seconds
    }

    /**
     * @return Time in seconds since session started
     */
    public long getSessionAge() {
        // Before a session starts sessionStart is -1, so the result is the current epoch time in
        // seconds plus one; shouldSync checks hasSessionStarted first.
        return ((System.currentTimeMillis() / 1000L) - sessionStart);
    }

    public boolean isSyncing() {
        return syncing;
    }

    public boolean isChatEnabled() {
        return chatEnabled;
    }

    final boolean isResumed() {
        return resumed;
    }

    public boolean isCurrentUser(String userId) {
        // False for a null id or when no user is set.
        return user != null && userId != null && userId.equals(user.getProfileId());
    }

    public boolean isLoggedIn() {
        return user != null && user.isValid();
    }

    private void onEnterForeground() {
        foreground = true;
        cancelBackgroundCheck();
        // Counts a new session only when logged in and the app was away at least 30 s or
        // backgroundTime was never set; e.g. 10 s in background does not count.
        if (isLoggedIn() && (backgroundTime == 0 || (System.currentTimeMillis() - backgroundTime) >= 30000L)) {
            AppPreferences.incrementNumSessions();
        }
        backgroundTime = 0;
        BusProvider.getBus().post(new AppStateEvent(AppState.FOREGROUND));
    }

    final void onEnterBackground() {
        foreground = false;
        backgroundTime = System.currentTimeMillis();
        BusProvider.getBus().post(new AppStateEvent(AppState.BACKGROUND));
    }

    public void setContext(Context context) {
        this.appContext = context;
    }

    public void setChatEnabled(boolean enabled) {
        chatEnabled = enabled;
    }

    public void setSyncing(boolean sync) {
        syncing = sync;
    }

    public void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    public void onAppPause() {
        resumed = false;
        // Backgrounding is decided 100 ms later by backgroundCheck, so a pause followed within 100
        // ms by a resume leaves foreground true.
        scheduleBackgroundCheck();
    }

    public void onAppResume(Context context) {
        resumed = true;
        setContext(context);

        // foreground stays true across a short pause, so only a return from background syncs and
        // restarts the chat service.
        boolean enteringForeground = !isForeground();

        if (enteringForeground) {
            VelrevioUtils.logDebug("Coming from background");
            onEnterForeground();

            syncIfNeeded();
            startChatService();
        }
    }

    private void markSessionStart() {
        sessionStart = (System.currentTimeMillis() / 1000L);
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void syncIfNeeded() {
        if (shouldSync()
                && NetworkMonitor.getInstance().isConnected()
                && isForeground()) {
            VelrevioUtils.logDebug("Sync session");
            LocationEngine.getInstance().startLocationUpdates();
            FriendsManager.getInstance().syncFriends();
        }
    }

    public boolean ensurePhotos() {
        boolean missingPhotos = false;

        if (user != null && !requirementsMet) {
            // Photos are demanded only once 100 profiles have been rated; below that this returns
            // false and leaves requirementsMet unchanged.
            boolean profilesRatedOk = hasQuota();

            if (profilesRatedOk && !user.hasMinimumRequiredPhotos()) {
                missingPhotos = true;
            }
            // With the quota met and enough photos, requirementsMet becomes true and the outer
            // check then skips all later work.
            if (!missingPhotos && profilesRatedOk) {
                updateRequirements();
            }
        }

        return missingPhotos;
    }

    /**
     * Flag which indicates whether the minimum requirements are met: User has the minimum required photos + has rated at least 100 profiles.
     */
    public boolean isRequirementsMet() {
        return requirementsMet;
    }

    public boolean hasSessionStarted() {
        return sessionStart != -1;
    }

    /**
     * e.g. 99 rated profiles gives false, 100 gives true.
     */
    private boolean hasQuota() {
        return AppPreferences.getProfilesRatedBeforeLimit() >= limit;
    }

    private void registerConnectivityReceiver() {
        Context context = Velrevio.getAppContext();
        if (context != null) {
            // The null check makes repeated registration a no-op; unregistering resets the field
            // so startSession can register again.
            if (connectivityReceiver == null) {
                VelrevioUtils.log("CONNECTIVITY_RECEIVER", "Registering connectivity change receiver");

                connectivityReceiver = new ConnectivityReceiver();

                context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        }
    }

    private void unregisterConnectivityReceiver() {
        Context context = Velrevio.getAppContext();
        if (context != null) {
            if (connectivityReceiver != null) {
                VelrevioUtils.log("CONNECTIVITY_RECEIVER", "Unregistering connectivity change receiver");
                try {
                    context.unregisterReceiver(connectivityReceiver);
                } catch (IllegalArgumentException iae) {
                    VelrevioUtils.log("CONNECTIVITY_RECEIVER", "Exception when unregistering connectivity change receiver");
                }
                connectivityReceiver = null;
            }
        }
    }

    private void updateRequirements() {
        requirementsMet = hasQuota() && user.hasMinimumRequiredPhotos();
    }

    public void startSession() {
        SessionManager session = SessionManager.getInstance();

        // Nothing starts unless a valid user is set.
        if (session.isLoggedIn()) {
            VelrevioUtils.logDebug("Start session ready");
            registerConnectivityReceiver();
            updateRequirements();
            NotificationHelper.registerGcm();
            startChatService();
            LocationEngine.getInstance().startLocationUpdates();
            FriendsManager.getInstance().syncFriends();
        }
    }

    public void startChatService() {
        Context context = Velrevio.getAppContext();
        if (context != null) {
            if (user != null) {
                Intent chatServiceIntent = new Intent(context, ChatService.class);
                // Foreground flag, websocket URL, user id and auth token go as intent extras;
                // startService on a running service delivers the new intent to it again.
                chatServiceIntent.putExtra("EXTRAS_KEY_IS_APP_IN_FOREGROUND", foreground);
                chatServiceIntent.putExtra("EXTRAS_KEY_WS_URL", ApiEndpoints.websocketUrl);
                chatServiceIntent.putExtra("EXTRAS_KEY_USER_ID", user.getProfileId());
                chatServiceIntent.putExtra("EXTRAS_KEY_AUTH_TOKEN", user.getAuthToken());
                context.startService(chatServiceIntent);
            }
        }
    }

    private void postResetEvent() {
        BusProvider.getBus().post(new ChatPlaceholder());
    }

    public void onUserUpdated() {
        // Marks the session start so shouldSync waits another 1800 s, then recomputes
        // requirementsMet.
        markSessionStart();
        updateRequirements();
    }

    public void setPushToken(String token) {
        if (user == null)
            AppPreferences.loadUser(Velrevio.getAppContext());

        String oldToken = user.getPushToken();

        // Storing and syncing happen only when the token is new or differs; e.g. the same token
        // set twice is written once.
        if (StringUtils.isEmpty(oldToken) || !oldToken.equals(token)) {

            VelrevioUtils.log("GCM_REGISTRATION_SERVICE", "Setting new push token to the user: " + token);

            user.setPushToken(token);
            user.store();

            if (isLoggedIn()) {
                ApiManager.setUser2(User.GCM_PUSH_TOKEN_SERIALIZATION_FIELDS);
            }
        }
    }

    public void setWinkInfo(WinkInfo winkInfo) {
        if (user != null) {
            user.setWinkInfo(winkInfo);
            user.store();
        }
    }

    public void syncFields(String... fields) {
        if (isLoggedIn())
            ApiManager.setUser2(fields);
    }

    public void replaceUser(User user) {
        setUser(user);
        // A null user clears stored user preferences instead of storing.
        if (this.user != null)
            this.user.store();
        else
            AppPreferences.clearUserPrefs();
    }

    public String getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(String currentTab) {
        this.currentTab = currentTab;
    }

    private final Runnable backgroundCheck = new Runnable() {
        @Override
        public void run() {
            // Runs 100 ms after a pause; if no resume arrived in between, the app is marked as
            // backgrounded.
            if (!SessionManager.this.isResumed())
                SessionManager.this.onEnterBackground();
        }
    };

    private void cancelBackgroundCheck() {
        if (handler != null) {
            handler.removeCallbacks(backgroundCheck);
            handler = null;
        }
    }

    private void scheduleBackgroundCheck() {
        // Cancelling first restarts the 100 ms window on each pause, leaving at most one check
        // pending.
        cancelBackgroundCheck();
        if (handler == null) {
            handler = new Handler();
            handler.postDelayed(backgroundCheck, 100);
        }
    }
}
