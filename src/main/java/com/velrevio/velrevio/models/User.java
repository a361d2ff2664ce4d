/*
 * Adds the signed-in person's data to the profile: session and push tokens, location, birthday,
 * search preferences, notification switches and quotas, all mapped to JSON names by Gson. Fields
 * marked @Expose(serialize = false) are read from server answers but never written out. Photo
 * edits go through getOwnPhotos, so they change the inherited list in place, and moveMedia builds
 * on removeMedia. The visualization style lives in AppPreferences rather than in a field.
 * updateLocalDataOnNewUserInstanceReceived copies tokens into a freshly received instance.
 */
package com.velrevio.velrevio.models;

import android.location.Location;

import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.storage.AppPreferences;
import com.velrevio.velrevio.ui.DistanceUtils;
import com.velrevio.velrevio.ui.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

/**
 * The signed-in person: the own profile plus the session token, settings and quotas. Only the
 * fields named in a sync are sent (UserSerializer); the whole object is stored locally.
 */
public class User extends Profile {

    public static final String[] LOGIN_SERIALIZATION_FIELDS = {"platform", "referrer", "lat", "lon", "units", "push_token"};
    public static final String[] GCM_PUSH_TOKEN_SERIALIZATION_FIELDS = {"push_token"};
    public static final String[] SYNC_LOCATION_SERIALIZATION_FIELDS = {"lat", "lon"};

    public enum RewardAction {
        @SerializedName("invite")
        INVITE(1),
        @SerializedName("rate_app")
        RATE_APP(2);

        private final int value;

        RewardAction(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear search over the constants; an unknown value such as 3 yields null, so callers
         * must check the result.
         */
        public static RewardAction getByValue(int value) {
            for (RewardAction action : values()) {
                if (action.value == value) {
                    return action;
                }
            }
            return null;
        }
    }

    /**
     * Each constant's string value equals its JSON name.
     */
    public enum RewardType {
        @SerializedName("suggest")
        SUGGEST("suggest"),
        @SerializedName("date_request")
        DATE_REQUEST("date_request");

        private final String value;

        RewardType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum DistanceUnit {
        @SerializedName("metric")
        METRIC,
        @SerializedName("imperial")
        IMPERIAL
    }

    public enum VisualizationStyle {
        NORMAL(0),
        GRID(1);

        private final int value;

        VisualizationStyle(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unlike RewardAction.getByValue, this never returns null: an unknown value such as 5
         * yields NORMAL.
         */
        public static VisualizationStyle getByValue(int value) {
            for (VisualizationStyle style : values()) {
                if (style.value == value) {
                    return style;
                }
            }
            return DEFAULT_VISUALIZATION_STYLE;
        }
    }

    public static final VisualizationStyle DEFAULT_VISUALIZATION_STYLE = VisualizationStyle.NORMAL;

    /**
     * Read from the server but left out when Gson writes JSON; hasSession and isValid depend on
     * it.
     */
    @SerializedName("auth_token")
    @Expose(serialize = false)
    private String mAuthToken;

    @SerializedName("push_token")
    @Expose
    private String mPushToken;

    @SerializedName("is_dating")
    @Expose
    private boolean mIsDating;

    /**
     * -1 means unknown; UserSerializer leaves it out then.
     */
    @SerializedName("lat")
    @Expose
    private double mLat = -1;

    /**
     * Starts at -1 like mLat and stays there until setLocationCoordenates gets a location.
     */
    @SerializedName("lon")
    @Expose
    private double mLon = -1;

    /**
     * "year-month-day", month 1-12.
     */
    @SerializedName("birthday")
    @Expose
    private String mBirthday;

    @SerializedName("age_locked")
    @Expose(serialize = false)
    private boolean mAgeLocked;

    /**
     * Null until set or received; getDistanceUnit then falls back to the locale's unit.
     */
    @SerializedName("units")
    @Expose
    private DistanceUnit mDistanceUnit;

    /**
     * "male", "female" or "both".
     */
    @SerializedName("suggest_gender")
    @Expose
    private String mInterestedInGender;

    @SerializedName("suggest_distance_max")
    @Expose
    private int mInterestedInMaxDistance;

    @SerializedName("suggest_age_min")
    @Expose
    private int mInterestedInAgeMin;

    @SerializedName("suggest_age_max")
    @Expose
    private int mInterestedInAgeMax;

    @SerializedName("push_match")
    @Expose
    private boolean mNotifyNewMatches;

    @SerializedName("push_message")
    @Expose
    private boolean mNotifyMessages;

    @SerializedName("push_newfriend")
    @Expose
    private boolean mNotifyNewFriends;

    @SerializedName("push_daterequest")
    @Expose
    private boolean mNotifyPokes;

    @SerializedName("show_mutual_friends")
    @Expose
    private boolean mShowMutualFriends;

    /**
     * canSendWink and setupWinkWaitUntil both check this for null before using it.
     */
    @SerializedName("datereq_info")
    @Expose(serialize = false)
    private WinkInfo mWinkInfo;

    /**
     * Zero when not sent, which makes hasMinimumRequiredPhotos true for any photo count.
     */
    @SerializedName("min_photos")
    @Expose(serialize = false)
    private int mMinPhotosRequired;

    /**
     * Epoch seconds from which invisible mode may be turned on again.
     */
    @SerializedName("invisible_allowed_at")
    @Expose(serialize = false)
    private long mInvisibleAllowedAt;

    public User() {
    }

    public String getAuthToken() {
        return mAuthToken;
    }

    public boolean hasSession() {
        return !StringUtils.isEmpty(mAuthToken);
    }

    public boolean isValid() {
        // A session token alone is not enough; the profile id inherited from Profile must be
        // non-empty as well.
        return hasSession() && !StringUtils.isEmpty(getProfileId());
    }

    public String getPushToken() {
        return mPushToken;
    }

    public void setPushToken(String pushToken) {
        mPushToken = pushToken;
    }

    public boolean isDatingModeEnabled() {
        return mIsDating;
    }

    public void setIsDatingModeEnabled(boolean isDating) {
        mIsDating = isDating;
    }

    public void setLocationCoordenates(Location location) {
        // A null location leaves the previous coordinates, or -1 for both, untouched.
        if (location != null) {
            mLat = location.getLatitude();
            mLon = location.getLongitude();
        }
    }

    public void setBirthday(String birthday) {
        mBirthday = birthday;
    }

    public int getBirthdayYear() {
        // Without a parseable birthday the year falls back to the current year minus the age, so
        // with age 30 it is thirty years before now; month and day fall back to 1.
        return getBirthdayPart(0, Calendar.getInstance().get(Calendar.YEAR) - getAge());
    }

    public int getBirthdayMonth() {
        return getBirthdayPart(1, 1);
    }

    public int getBirthdayDay() {
        return getBirthdayPart(2, 1);
    }

    private int getBirthdayPart(int index, int fallback) {
        if (mBirthday != null) {
            // "1990-05-07" gives 1990, 5 and 7 for indexes 0, 1 and 2. "1990-05" has two parts,
            // and so does "1990-05-" because split drops trailing empty strings, so both use the
            // fallback. " 05" parses after trim, while "May" falls back.
            String[] parts = mBirthday.split("-");
            if (parts.length == 3) {
                try {
                    return Integer.parseInt(parts[index].trim());
                } catch (NumberFormatException e) {
                    return fallback;
                }
            }
        }
        return fallback;
    }

    public boolean isAgeLocked() {
        return mAgeLocked;
    }

    public boolean isUnderAge() {
        // An age of 0, as when no age was received, counts as under 18.
        return getAge() < 18;
    }

    public DistanceUnit getDistanceUnit() {
        return mDistanceUnit != null ? mDistanceUnit : DistanceUtils.getLocaleDistanceUnit();
    }

    public void setDistanceUnit(DistanceUnit distanceUnit) {
        mDistanceUnit = distanceUnit;
    }

    public String getInterestedInGender() {
        return mInterestedInGender;
    }

    public void setInterestedInGender(String gender) {
        mInterestedInGender = gender;
    }

    public int getInterestedInMaxDistance() {
        return mInterestedInMaxDistance;
    }

    public void setInterestedInMaxDistance(int maxDistance) {
        mInterestedInMaxDistance = maxDistance;
    }

    public int getInterestedInAgeMin() {
        return mInterestedInAgeMin;
    }

    public void setInterestedInAgeMin(int ageMin) {
        mInterestedInAgeMin = ageMin;
    }

    public int getInterestedInAgeMax() {
        return mInterestedInAgeMax;
    }

    public void setInterestedInAgeMax(int ageMax) {
        mInterestedInAgeMax = ageMax;
    }

    public boolean isNotifyNewMatches() {
        return mNotifyNewMatches;
    }

    public void setNotifyNewMatches(boolean notify) {
        mNotifyNewMatches = notify;
    }

    public boolean isNotifyMessages() {
        return mNotifyMessages;
    }

    public void setNotifyMessages(boolean notify) {
        mNotifyMessages = notify;
    }

    public boolean isNotifyNewFriends() {
        return mNotifyNewFriends;
    }

    public void setNotifyNewFriends(boolean notify) {
        mNotifyNewFriends = notify;
    }

    public boolean isNotifyPokes() {
        return mNotifyPokes;
    }

    public void setNotifyPokes(boolean notify) {
        mNotifyPokes = notify;
    }

    public boolean hasShowMutualFriends() {
        return mShowMutualFriends;
    }

    public void setShowMutualFriends(boolean show) {
        mShowMutualFriends = show;
    }

    public WinkInfo getWinkInfo() {
        return mWinkInfo;
    }

    public void setWinkInfo(WinkInfo winkInfo) {
        mWinkInfo = winkInfo;
    }

    /**
     * Passes through to WinkInfo; without a quota nothing happens.
     */
    public void setupWinkWaitUntil() {
        if (mWinkInfo != null) {
            mWinkInfo.setupWaitUntil();
        }
    }

    /**
     * Date requests are on for a user the server sends a quota for.
     */
    public boolean isSendWinkEnabled() {
        return mWinkInfo != null;
    }

    public boolean canSendWink() {
        // False without a quota; otherwise WinkInfo decides.
        return mWinkInfo != null && mWinkInfo.canSendWink();
    }

    public boolean hasInstagramLinked() {
        return !StringUtils.isEmpty(getInstagramId());
    }

    public int getMinPhotosRequired() {
        return mMinPhotosRequired;
    }

    public boolean hasMinimumRequiredPhotos() {
        // Counts only own photos, not Instagram medias, because getNumPhotos reads mPhotos.
        return getNumPhotos() >= mMinPhotosRequired;
    }

    public long getRemainingTimeUntilAbleToEnableInvisibleMode() {
        // Clamped at 0. If the allowed time is 1000 and now is 940, this gives 60 seconds; at 1100
        // it gives 0 rather than -100. An unsent value of 0 also gives 0.
        return Math.max(0L, mInvisibleAllowedAt - VelrevioUtils.getCurrentTimeSeconds());
    }

    public boolean isAbleToEnableInvisibleMode() {
        return getRemainingTimeUntilAbleToEnableInvisibleMode() == 0L;
    }

    /**
     * The style is a local setting, kept in the preferences rather than in the user.
     */
    public VisualizationStyle getVisualizationStyle() {
        VisualizationStyle style = AppPreferences.getVisualizationStyle();
        // A missing stored style reads as NORMAL.
        return style != null ? style : DEFAULT_VISUALIZATION_STYLE;
    }

    public void saveVisualizationStyle(VisualizationStyle style) {
        AppPreferences.setVisualizationStyle(style);
    }

    /**
     * Appends to the end of the own photo list, creating the list if needed; null is ignored.
     */
    public void addMedia(Media media) {
        if (media != null) {
            getOwnPhotos().add(media);
        }
    }

    public void removeMedia(Media media) {
        // Matches by id, not by object, and removes every entry with that id; a media without an
        // id removes nothing.
        if (media != null && media.getId() != null) {
            Iterator<Media> it = getOwnPhotos().iterator();
            while (it.hasNext()) {
                if (media.getId().equals(it.next().getId())) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Moves the media right after the one with id afterMediaId, or first when that is null.
     */
    public void moveMedia(Media media, String afterMediaId) {
        if (media != null && media.getId() != null) {
            // Removing first means the target index is found in the shortened list, and a media
            // that was not in the list is simply inserted. For example, moving C after A in [A, B,
            // C] leaves [A, B], A sits at 0, so C goes to 1: [A, C, B].
            removeMedia(media);
            ArrayList<Media> photos = getOwnPhotos();
            // An afterMediaId that is not found, including the moved media's own id, leaves the
            // index at 0, so the media goes first.
            int index = 0;
            if (afterMediaId != null) {
                for (int i = 0; i < photos.size(); i++) {
                    if (afterMediaId.equals(photos.get(i).getId())) {
                        index = i + 1;
                        break;
                    }
                }
            }
            photos.add(index, media);
        }
    }

    /**
     * Carries the values only this device knows over to a user just received from the server.
     */
    public void updateLocalDataOnNewUserInstanceReceived(User newUser) {
        if (newUser != null) {
            // Only empty values in newUser are filled, so a token the server did send wins; this
            // object is not changed.
            if (StringUtils.isEmpty(newUser.mAuthToken)) {
                newUser.mAuthToken = mAuthToken;
            }
            if (StringUtils.isEmpty(newUser.mPushToken)) {
                newUser.mPushToken = mPushToken;
            }
        }
    }

    public void store() {
        // saveUser takes no argument, so this object is not passed on, and which user gets stored
        // is up to AppPreferences.
        AppPreferences.saveUser();
    }
}
