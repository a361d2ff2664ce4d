/*
 * Static helpers read and write app state in Android SharedPreferences, with each kind of data
 * kept in its own named file: VelrevioUser holds the saved user, counters, one-time warnings and
 * the recent-profile list; VelrevioChat, VelrevioHelpers, BoopiGcm, VelrevioApp, VelrevioUtils,
 * VelrevioDatabase and BommpiSettings hold the rest. Most methods fetch a Context from
 * Velrevio.getAppContext() or SessionManager, and fall back to a default value (0, false or null)
 * when it is null. Helper flags are cached in a static in-memory list that mirrors
 * VelrevioHelpers, so the clear and set methods keep both in step. Notifications are stored per
 * user as a count key plus one indexed JSON string per entry.
 */
package com.velrevio.velrevio.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrevio.velrevio.Velrevio;
import com.velrevio.velrevio.analytics.campaign.CampaignData;
import com.velrevio.velrevio.engines.ProfileInterface;
import com.velrevio.velrevio.models.Notification;
import com.velrevio.velrevio.models.ReducedProfile;
import com.velrevio.velrevio.models.User;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.ui.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppPreferences {

    /**
     * In-memory cache of helpers known to be shown; it only holds flags whose stored value was
     * true, so a flag absent here still has to be checked on disk.
     */
    private static final List<HelperFlag> shownHelpers = new ArrayList<>();

    /**
     * Commits synchronously. This wipes everything in VelrevioUser: the saved user, dating mode,
     * counters, recent profiles and one-time warnings.
     */
    public static void clearUserPrefs() {
        Context context = SessionManager.getInstance().getContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioUser", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();

            prefsEditor.clear();
            prefsEditor.commit();
        }
    }

    /**
     * Wipes VelrevioChat: session id, session pointer and the max participant count. Commits
     * synchronously.
     */
    public static void clearChatPrefs() {
        Context context = SessionManager.getInstance().getContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioChat", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();

            prefsEditor.clear();
            prefsEditor.commit();
        }
    }

    /**
     * The in-memory cache is emptied as well, even when no Context is available; otherwise
     * isHelperShown would keep answering true from memory after the stored flags are gone.
     */
    public static void clearHelperPrefs() {
        Context context = SessionManager.getInstance().getContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioHelpers", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();

            prefsEditor.clear();
            prefsEditor.commit();
        }
        shownHelpers.clear();
    }

    /**
     * Removes only this user's notification keys from BoopiGcm, leaving other users' entries
     * alone. Uses apply, so the disk write is asynchronous.
     */
    public static void clearGcmNotifications(final int idUser) {
        Context context = Velrevio.getAppContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("BoopiGcm", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            // The count is read before its key is removed because it says how many indexed keys
            // exist; a count of 3 removes indexes 0, 1 and 2.
            int numActiveNotifications = prefs.getInt(gcmCountKey(idUser), 0);
            prefsEditor.remove(gcmCountKey(idUser));
            for (int i = 0; i < numActiveNotifications; i++) {
                prefsEditor.remove(gcmNotificationKey(idUser, i));
            }
            prefsEditor.apply();
        }
    }

    /**
     * Wipes BoopiGcm for every user at once, with a synchronous commit.
     */
    public static void clearGcmPrefs() {
        Context context = Velrevio.getAppContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("BoopiGcm", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();

            prefsEditor.clear();
            prefsEditor.commit();
        }
    }

    /**
     * Drops only the recent-profile list; everything else in VelrevioUser is kept.
     */
    public static void clearLastCollectionUsers() {
        Context context = Velrevio.getAppContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioUser", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.remove("velrevio_users_lastCollectionUsers").apply();
        }
    }

    /**
     * Per-user counter key; user 42 gives "velrevio_gcm_numActiveNotifications_42".
     */
    private static String gcmCountKey(final int idUser) {
        return "velrevio_gcm_numActiveNotifications_" + idUser;
    }
    /**
     * Per-notification key; user 42, index 1 gives "velrevio_gcm_activeNotifications_42_1". Indexes
     * run from 0 to count minus 1.
     */
    private static String gcmNotificationKey(final int idUser, final int idx) {
        return "velrevio_gcm_activeNotifications_" + idUser +"_" + idx;
    }

    /**
     * Returns 0 both when nothing was stored and when no Context is available.
     */
    public static long getLastDateRequestTimestamp() {
        long lastDateRequestTimestamp = 0;

        Context context = Velrevio.getAppContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioUser", Context.MODE_PRIVATE);
            lastDateRequestTimestamp = prefs.getLong("velrevio_user_lastDateRequestTimestamp", 0);
        }

        return lastDateRequestTimestamp;
    }

    /**
     * Session count as kept by incrementNumSessions; 0 before the first increment.
     */
    public static long getNumSessions() {
        long numSessions = 0;

        Context context = Velrevio.getAppContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioUser", Context.MODE_PRIVATE);
            numSessions = prefs.getLong("velrevio_app_numSessions", 0);
        }

        return numSessions;
    }

    /**
     * Session count the "having fun" dialog waits for; 25 until postponeHavingFunDialog stores a
     * new threshold.
     */
    public static long getNextMinSessionsForHavingFun() {
        long minSessions = 25;

        Context context = Velrevio.getAppContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioUser", Context.MODE_PRIVATE);
            minSessions = prefs.getLong("velrevio_app_nextMinNumSessionsToHavingFunDialog", 25);
        }

        return minSessions;
    }

    public static int getNumTimesHavingFunShown() {
        int numTimesHavingFunShown = 0;

        Context context = Velrevio.getAppContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioUser", Context.MODE_PRIVATE);
            numTimesHavingFunShown = prefs.getInt("velrevio_app_numTimesHavingFunShown", 0);
        }

        return numTimesHavingFunShown;
    }

    /**
     * Moves the threshold to 15 sessions past the current count; at 30 sessions the next threshold
     * becomes 45.
     */
    public static void postponeHavingFunDialog() {
        Context context = Velrevio.getAppContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioUser", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putLong("velrevio_app_nextMinNumSessionsToHavingFunDialog", getNumSessions() + 15);
            prefsEditor.apply();
        }
    }

    /**
     * Read, add one and write happen in this one call, with no locking between the read and the
     * write.
     */
    public static void incrementNumTimesHavingFunShown() {
        Context context = Velrevio.getAppContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioUser", Context.MODE_PRIVATE);
            int numTimesHavingFunShown = prefs.getInt("velrevio_app_numTimesHavingFunShown", 0) + 1;

            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putInt("velrevio_app_numTimesHavingFunShown", numTimesHavingFunShown);
            prefsEditor.apply();
        }
    }

    public static boolean hasNewDateRequests() {
        boolean hasNewDateRequests = false;

        Context context = Velrevio.getAppContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioUser", Context.MODE_PRIVATE);
            hasNewDateRequests = prefs.getBoolean("velrevio_user_hasNewDateRequests", false);
        }

        return hasNewDateRequests;
    }

    /**
     * Checks the in-memory cache first and falls back to VelrevioHelpers, keyed by the enum name.
     * A true value from disk is copied into the cache, so later calls skip the disk read. A null
     * flag or a missing Context gives false.
     */
    public static boolean isHelperShown(HelperFlag flag) {
        if (flag != null) {
            if (shownHelpers.contains(flag)) {
                return true;
            }
            Context context = Velrevio.getAppContext();
            if (context != null) {
                SharedPreferences prefs = context.getSharedPreferences("VelrevioHelpers", Context.MODE_PRIVATE);
                boolean shown = prefs.getBoolean(flag.name(), false);
                if (shown){
                    markHelperShown(flag);
                }
                return shown;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * True only once setSoftKeyboardHeight has stored a non-zero height, because zero is never
     * written.
     */
    public static boolean hasSoftKeyboardHeight() {
        Context context = Velrevio.getAppContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioUtils", Context.MODE_PRIVATE);
            return prefs.contains("velrevio_utils_softKeyboardHeight");
        }
        return false;
    }

    public static List<ReducedProfile> getLastCollectionUsers(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("VelrevioUser", Context.MODE_PRIVATE);
        Gson gsonWithout署名 = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String recentUsersJson = sharedPreferences.getString("velrevio_users_lastCollectionUsers", null);
        if (recentUsersJson!=null) {
            ReducedProfile[] recentUsers = gsonWithout署名.fromJson(recentUsersJson, ReducedProfile[].class);
            if (recentUsers!=null && recentUsers.length>0){
                return new ArrayList<>(Arrays.asList(recentUsers));
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Same read-increment-write pattern as the other counters, stored as a long.
     */
    public static void incrementNumSessions() {
        Context context = Velrevio.getAppContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioUser", Context.MODE_PRIVATE);
            long numSessions = prefs.getLong("velrevio_app_numSessions", 0) + 1;

            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putLong("velrevio_app_numSessions", numSessions);
            prefsEditor.apply();
        }
    }

    /**
     * Tells whether a dating-mode value was ever written, as opposed to isDatingModeEnabled, which
     * returns false for both "unset" and "off".
     */
    public static boolean hasDatingModeSetting() {
        Context context = Velrevio.getAppContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioUser", Context.MODE_PRIVATE);
            return prefs.contains("velrevio_user_isDatingModeEnabled");
        }
        return false;
    }

    /**
     * Either the app-wide rate flag in VelrevioApp or the per-user reward flag counts as done.
     * Because of this, clearing VelrevioUser alone does not reset it.
     */
    public static boolean isRateAppDone() {
        Context context = Velrevio.getAppContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioUser", Context.MODE_PRIVATE);
            SharedPreferences appPrefs = context.getSharedPreferences("VelrevioApp", Context.MODE_PRIVATE);
            return appPrefs.getBoolean("velrevio_app_isRateAppDone", false) || prefs.getBoolean("velrevio_user_isRateAppRewardDone", false);
        }
        return false;
    }

    /**
     * Returns an empty list when the user has none stored, and null only when no Context is
     * available. Blank or missing entries are skipped, so the list can be shorter than the stored
     * count.
     */
    public static List<Notification> getGcmNotifications(final int idUser) {
        Context context = Velrevio.getAppContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("BoopiGcm", Context.MODE_PRIVATE);
            int numActiveNotifications = prefs.getInt(gcmCountKey(idUser), 0);
            List<Notification> notifications = new ArrayList<>();
            for (int i = 0; i < numActiveNotifications; i++) {
                String activeNotifStr = prefs.getString(gcmNotificationKey(idUser, i), null);
                if (!StringUtils.isBlank(activeNotifStr)) {
                    notifications.add(Notification.parseNotification(activeNotifStr));
                }
            }
            return notifications;
        }
        return null;
    }

    /**
     * Reads the boolean that saveUser mirrors out of the user object, so no JSON has to be parsed
     * here.
     */
    public static boolean isDatingModeEnabled() {
        boolean isDatingModeEnabled = false;

        Context context = Velrevio.getAppContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioUser", Context.MODE_PRIVATE);
            isDatingModeEnabled = prefs.getBoolean("velrevio_user_isDatingModeEnabled", false);
        }

        return isDatingModeEnabled;
    }

    /**
     * Subtracts two from the stored maximum once it is above two: 6 gives 4 and 3 gives 1, while 2
     * gives 2 and 0 gives 0 because smaller values are returned unchanged.
     */
    public static int getAvailableParticipantSlots() {
        int maxParticipants = getMaxChatParticipants();
        if (maxParticipants > 2) {
            return maxParticipants - 2;
        }
        return maxParticipants;
    }

    /**
     * 0 means never set or no Context; setMaxChatParticipants never stores 0 or a negative value.
     */
    public static int getMaxChatParticipants() {
        Context context = Velrevio.getAppContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioChat", Context.MODE_PRIVATE);
            return prefs.getInt("velrevio_chat_max_participants", 0);
        }
        return 0;
    }

    /**
     * Builds a CampaignData even when nothing was saved, in which case every field is null; only a
     * missing Context gives null.
     */
    public static CampaignData getReferrerData() {
        Context context = Velrevio.getAppContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioApp", Context.MODE_PRIVATE);
            String campaign = prefs.getString("velrevio_app_referrerCampaign", null);
            String source = prefs.getString("velrevio_app_referrerSource", null);
            String medium = prefs.getString("velrevio_app_referrerMedium", null);
            String term = prefs.getString("velrevio_app_referrerTerm", null);
            String content = prefs.getString("velrevio_app_referrerContent", null);
            return new CampaignData(campaign, source, medium, term, content);
        }
        return null;
    }

    /**
     * 0 when no height has been stored; check hasSoftKeyboardHeight to tell that apart from a
     * stored value.
     */
    public static int getSoftKeyboardHeight() {
        Context context = Velrevio.getAppContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioUtils", Context.MODE_PRIVATE);
            return prefs.getInt("velrevio_utils_softKeyboardHeight", 0);
        }
        return 0;
    }

    /**
     * The Context must be non-null, as it is used without a check. When no user JSON is stored, a
     * fresh User is built and still handed to SessionManager, replacing whatever user it held.
     */
    public static void loadUser(Context context) {
        User user = new User();
        SharedPreferences prefs = context.getSharedPreferences("VelrevioUser", Context.MODE_PRIVATE);
        Gson gson = new Gson();

        String profileJson = prefs.getString("velrevio_user", null);
        if (profileJson != null) {
            user = gson.fromJson(profileJson, User.class);
        }

        SessionManager.getInstance().setUser(user);
    }


    /**
     * The user's old entries are removed first, so when a list of 5 is replaced by one of 2, the
     * stale indexes 2 to 4 do not linger. A null or empty list leaves the user with no stored
     * notifications.
     */
    public static void saveGcmNotifications(final int idUser, List<Notification> activeNotifications) {
        Context context = Velrevio.getAppContext();
        if (context != null) {
            clearGcmNotifications(idUser);
            if (activeNotifications != null && activeNotifications.size() != 0) {
                SharedPreferences prefs = context.getSharedPreferences("BoopiGcm", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = prefs.edit();
                int len = activeNotifications.size();
                // The count is written together with the entries because getGcmNotifications and
                // clearGcmNotifications use it as the loop bound.
                prefsEditor.putInt(gcmCountKey(idUser), len);
                for (int i = 0; i < len; i++) {
                    prefsEditor.putString(gcmNotificationKey(idUser, i), activeNotifications.get(i).toJson());
                }
                prefsEditor.apply();
            }
        }
    }
    /**
     * Writes only while SessionManager reports a logged-in user; otherwise the call does nothing.
     */
    private static void saveLastCollectionUsers (List<ReducedProfile> profiles){
        Context context = SessionManager.getInstance().getContext();
        if (context!=null && profiles!=null && SessionManager.getInstance().isLoggedIn()) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("VelrevioUser", Context.MODE_PRIVATE);

            SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
            // Only @Expose fields are serialized, which matches the reader in
            // getLastCollectionUsers.
            prefsEditor.putString("velrevio_users_lastCollectionUsers", new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(profiles));
            prefsEditor.apply();
        }
    }

    public static void setLastDateRequestTimestamp(long lastDateRequestTimestamp) {
        Context context = Velrevio.getAppContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioUser", Context.MODE_PRIVATE);

            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putLong("velrevio_user_lastDateRequestTimestamp", lastDateRequestTimestamp);
            prefsEditor.apply();
        }
    }

    public static void setHasNewDateRequests(boolean hasNewDateRequests) {
        Context context = Velrevio.getAppContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioUser", Context.MODE_PRIVATE);

            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putBoolean("velrevio_user_hasNewDateRequests", hasNewDateRequests);
            prefsEditor.apply();
        }
    }

    /**
     * Each field goes through putString, which on Android removes the key when the value is null;
     * getReferrerData then reads that field back as null.
     */
    public static void saveReferrerData(CampaignData campaignData) {
        Context context = Velrevio.getAppContext();
        if (context != null && campaignData != null) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioApp", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();

            String campaign = campaignData.getCampaign();
            String source = campaignData.getSource();
            String medium = campaignData.getMedium();
            String term = campaignData.getTerm();
            String content = campaignData.getContent();

            prefsEditor.putString("velrevio_app_referrerCampaign", campaign);
            prefsEditor.putString("velrevio_app_referrerSource", source);
            prefsEditor.putString("velrevio_app_referrerMedium", medium);
            prefsEditor.putString("velrevio_app_referrerTerm", term);
            prefsEditor.putString("velrevio_app_referrerContent", content);

            prefsEditor.apply();
        }
    }

    /**
     * Stored as the style's int value and read back through User.VisualizationStyle.getByValue.
     */
    public static void setVisualizationStyle(User.VisualizationStyle visualizationStyle) {
        Context context = Velrevio.getAppContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioUser", Context.MODE_PRIVATE);

            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putInt("velrevio_user_visualizationStyle", visualizationStyle.getValue());
            prefsEditor.apply();
        }
    }

    /**
     * Falls back to User.DEFAULT_VISUALIZATION_STYLE when nothing is stored; returns null only
     * when no Context is available.
     */
    public static User.VisualizationStyle getVisualizationStyle() {
        Context context = Velrevio.getAppContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioUser", Context.MODE_PRIVATE);
            return User.VisualizationStyle.getByValue(prefs.getInt("velrevio_user_visualizationStyle", User.DEFAULT_VISUALIZATION_STYLE.getValue()));
        }
        return null;
    }

    public static void markEditProfileSeen() {
        Context context = Velrevio.getAppContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioUser", Context.MODE_PRIVATE);

            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putBoolean("velrevio_user_hasSeenEditProfile", true);
            prefsEditor.apply();
        }
    }

    public static boolean hasSeenEditProfile() {
        Context context = Velrevio.getAppContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioUser", Context.MODE_PRIVATE);
            return prefs.getBoolean("velrevio_user_hasSeenEditProfile", false);
        }
        return false;
    }

    /**
     * Stored in VelrevioUser, so clearUserPrefs removes it.
     */
    public static void setMustReviewSettings(boolean mustReview) {
        Context context = Velrevio.getAppContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioUser", Context.MODE_PRIVATE);

            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putBoolean("velrevio_user_mustReviewSettings", mustReview);
            prefsEditor.apply();
        }
    }

    /**
     * Separates "never stored" from "stored as false", which isMustReviewSettings cannot do.
     */
    public static boolean hasMustReviewSettingsSaved() {
        Context context = Velrevio.getAppContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioUser", Context.MODE_PRIVATE);
            return prefs.contains("velrevio_user_mustReviewSettings");
        }
        return false;
    }

    public static boolean isMustReviewSettings() {
        Context context = Velrevio.getAppContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioUser", Context.MODE_PRIVATE);
            return prefs.getBoolean("velrevio_user_mustReviewSettings", false);
        }
        return false;
    }

    /**
     * Reads, adds one and writes in one editor; starts from 0 when unset.
     */
    public static void incrementProfilesRatedBeforeLimit() {
        Context context = Velrevio.getAppContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioUser", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putInt("velrevio_user_numProfilesRatedBeforeLimit", prefs.getInt("velrevio_user_numProfilesRatedBeforeLimit", 0) + 1);
            prefsEditor.apply();
        }
    }

    public static int getProfilesRatedBeforeLimit() {
        Context context = Velrevio.getAppContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioUser", Context.MODE_PRIVATE);
            return prefs.getInt("velrevio_user_numProfilesRatedBeforeLimit", 0);
        }
        return 0;
    }

    /**
     * Written to VelrevioApp rather than VelrevioUser, so isRateAppDone stays true after
     * clearUserPrefs.
     */
    public static void markRateAppDone() {
        Context context = SessionManager.getInstance().getContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioApp", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putBoolean("velrevio_app_isRateAppDone", true);
            prefsEditor.apply();
        }
    }

    /**
     * Does nothing unless both a Context and a session user exist. The user is saved as Gson JSON,
     * which loadUser reads back.
     */
    public static void saveUser() {
        Context context = SessionManager.getInstance().getContext();
        User user = SessionManager.getInstance().getUser();
        if (context != null && user != null) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioUser", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();

            Gson gson = new Gson();
            prefsEditor.putString("velrevio_user", gson.toJson(user));
            // The dating-mode flag is also stored on its own key so hasDatingModeSetting and
            // isDatingModeEnabled can read it without parsing the user JSON.
            prefsEditor.putBoolean("velrevio_user_isDatingModeEnabled", user.isDatingModeEnabled());
            prefsEditor.apply();
        }
    }

    /**
     * Values of 0 or below are ignored and leave the previous value in place.
     */
    public static void setMaxChatParticipants(int maxParticipants) {
        Context context = SessionManager.getInstance().getContext();
        if (context != null && maxParticipants > 0) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioChat", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putInt("velrevio_chat_max_participants", maxParticipants);
            prefsEditor.apply();
        }
    }

    /**
     * Builds the newest-first list of up to three recent profiles from the stored one and saves it
     * back; the save happens only while logged in.
     */
    public static void addRecentProfile(ProfileInterface profile, String picture) {
        List<ReducedProfile> reducedProfiles = getLastCollectionUsers(SessionManager.getInstance().getContext());
        if (reducedProfiles==null){
            reducedProfiles = new ArrayList<>();
        }
        // keep at most three recent profiles, newest first
        while (reducedProfiles.size()>=3){
            // Removing index 2 until fewer than three remain keeps only the first two, so a full
            // list of A, B, C becomes N, A, B once the new profile N is inserted.
            reducedProfiles.remove(2);
        }
        reducedProfiles.add(0, new ReducedProfile(profile, picture));
        saveLastCollectionUsers(reducedProfiles);
    }

    /**
     * Updates disk and the in-memory cache together; a false value also drops the flag from the
     * cache so isHelperShown will read the stored false. A null flag or missing Context leaves
     * both untouched.
     */
    public static void setHelperShown(HelperFlag flag, boolean value) {
        Context context = SessionManager.getInstance().getContext();
        if (context != null && flag != null) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioHelpers", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putBoolean(flag.name(), value);
            if (value) {
                markHelperShown(flag);
            } else if (shownHelpers.contains(flag)){
                shownHelpers.remove(flag);
            }
            prefsEditor.apply();
        }
    }

    /**
     * Zero is ignored so that hasSoftKeyboardHeight only turns true for a measured height.
     */
    public static void setSoftKeyboardHeight(int height) {
        Context context = SessionManager.getInstance().getContext();
        if (context != null && height != 0) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioUtils", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putInt("velrevio_utils_softKeyboardHeight", height);
            prefsEditor.apply();
        }
    }

    /**
     * Skips duplicates so the cache holds each flag at most once.
     */
    private static void markHelperShown(HelperFlag flag) {
        if (flag != null && !shownHelpers.contains(flag)) {
            shownHelpers.add(flag);
        }
    }

    /**
     * Returns false on the first call and records the warning as done, and true on every later
     * call. Without a Context it returns false and records nothing. clearUserPrefs resets it to
     * the first-call state.
     */
    public static boolean consumeSwipeUpWarning() {
        Context context = SessionManager.getInstance().getContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioUser", Context.MODE_PRIVATE);
            if (!prefs.getBoolean("velrevio_user_swipeUpWarningDone", false)) {
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putBoolean("velrevio_user_swipeUpWarningDone", true);
                prefsEditor.apply();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Same one-shot behaviour as consumeSwipeUpWarning, on its own key.
     */
    public static boolean consumeSwipeDownWarning() {
        Context context = SessionManager.getInstance().getContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioUser", Context.MODE_PRIVATE);
            if (!prefs.getBoolean("velrevio_user_swipeDownWarningDone", false)) {
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putBoolean("velrevio_user_swipeDownWarningDone", true);
                prefsEditor.apply();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Reads the flag that markChangedRateOnce sets; false until then.
     */
    public static boolean hasChangedRateOnce() {
        Context context = SessionManager.getInstance().getContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioUser", Context.MODE_PRIVATE);
            return prefs.getBoolean("velrevio_user_hasChangedRateOnce", false);
        }
        return false;
    }

    public static void markChangedRateOnce() {
        Context context = Velrevio.getAppContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioUser", Context.MODE_PRIVATE);

            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putBoolean("velrevio_user_hasChangedRateOnce", true);
            prefsEditor.apply();
        }
    }

    /**
     * Removes the session id and pointer but keeps the max participant count, unlike
     * clearChatPrefs.
     */
    public static void clearChatSession() {
        clearChatSessionId();
        clearChatSessionPtr();
    }

    public static void setChatSessionPtr(Integer idSession) {
        Context context = Velrevio.getAppContext();
        if ((context != null) && (!idSession.equals(""))) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioChat", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putInt("velrevio_chat_session_ptr", idSession);
            prefsEditor.apply();
        }
    }

    /**
     * Returns 0 when no pointer is stored and null only when no Context is available.
     */
    public static Integer getChatSessionPtr() {
        Context context = Velrevio.getAppContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioChat", Context.MODE_PRIVATE);
            if (prefs != null) {
                return prefs.getInt("velrevio_chat_session_ptr", 0);
            }
        }
        return null;
    }

    public static void clearChatSessionPtr() {
        Context context = Velrevio.getAppContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioChat", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.remove("velrevio_chat_session_ptr");
            prefsEditor.apply();
        }
    }

    /**
     * idSession must be non-null because equals is called on it; an empty string is ignored and
     * the previous id is kept.
     */
    public static void setChatSessionId(String idSession) {
        Context context = Velrevio.getAppContext();
        if ((context != null) && (!idSession.equals(""))) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioChat", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString("velrevio_chat_session_id", idSession);
            prefsEditor.apply();
        }
    }

    public static String getChatSessionId() {
        Context context = Velrevio.getAppContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioChat", Context.MODE_PRIVATE);
            if (prefs != null) {
                return prefs.getString("velrevio_chat_session_id", null);
            }
        }
        return null;
    }

    public static void clearChatSessionId() {
        Context context = Velrevio.getAppContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioChat", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.remove("velrevio_chat_session_id");
            prefsEditor.apply();
        }
    }

    /**
     * Takes the Context from the caller instead of the app-wide one.
     */
    public static void setDatabaseVersion(Context context, int version){
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioDatabase", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putInt("velrevio_database_version", version);
            prefsEditor.apply();
        }
    }

    /**
     * Defaults to 1 when no version was stored or no Context was given.
     */
    public static int getDatabaseVersion(Context context){
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("VelrevioDatabase", Context.MODE_PRIVATE);
            return  prefs.getInt("velrevio_database_version", 1);
        }
        return 1;
    }


    /**
     * Job, education and about-self text share BommpiSettings, which clearSettings wipes as a
     * whole.
     */
    public static String getJob() {
        Context context = Velrevio.getAppContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("BommpiSettings", Context.MODE_PRIVATE);
            if (prefs != null) {
                return prefs.getString("velrevio_settings_job", null);
            }
        }
        return null;
    }

    /**
     * Passing null removes the key, since Android treats putString with null as remove.
     */
    public static void setJob(String job) {
        Context context = SessionManager.getInstance().getContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("BommpiSettings", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString("velrevio_settings_job", job);
            prefsEditor.apply();
        }
    }

    public static String getEducation() {
        Context context = Velrevio.getAppContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("BommpiSettings", Context.MODE_PRIVATE);
            if (prefs != null) {
                return prefs.getString("velrevio_settings_education", null);
            }
        }
        return null;
    }

    public static void setEducation(String education) {
        Context context = SessionManager.getInstance().getContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("BommpiSettings", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString("velrevio_settings_education", education);
            prefsEditor.apply();
        }
    }

    public static String getAboutSelf() {
        Context context = Velrevio.getAppContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("BommpiSettings", Context.MODE_PRIVATE);
            if (prefs != null) {
                return prefs.getString("velrevio_settings_about_self", null);
            }
        }
        return null;
    }

    public static void setAboutSelf(String about_self) {
        Context context = SessionManager.getInstance().getContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("BommpiSettings", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString("velrevio_settings_about_self", about_self);
            prefsEditor.apply();
        }
    }

    /**
     * Wipes BommpiSettings with apply, so the disk write is asynchronous, unlike the commit used
     * by the other clear methods.
     */
    public static void clearSettings() {
        Context context = SessionManager.getInstance().getContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("BommpiSettings", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.clear();
            prefsEditor.apply();
        }
    }



}
