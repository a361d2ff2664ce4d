/*
 * Pairs AnalyticsScreen and AnalyticsEvent constants with label strings by calling registerScreen
 * and registerEvent on the instance returned by HitTracker.getInstance(). register is the only
 * public entry and runs the screen table and then the event table; neither table keeps state of
 * its own besides that tracker. Each line creates a fresh ScreenHit or EventHit from literal
 * strings, so those strings, not the enum names, are what the hit objects are built from. Adding a
 * constant to either enum means adding one line to the matching table.
 */
package com.velrevio.velrevio.analytics.AnalyticsEvents;

import com.velrevio.velrevio.analytics.hits.EventHit;
import com.velrevio.velrevio.analytics.hits.HitTracker;
import com.velrevio.velrevio.analytics.hits.ScreenHit;

public class AnalyticsRegistry {

    /**
     * Each call builds new hit objects and registers the same constants again, so what repeated
     * calls do is up to HitTracker.
     */
    public static void register() {

        registerScreens();
        registerEvents();
    }

    /**
     * Registers 37 screens, each with a single-string ScreenHit; the string often differs from the
     * constant, for example DATING_CHATS is registered as Chats and FEEDBACK as Suggestions.
     */
    private static void registerScreens() {

        final HitTracker hitTracker = HitTracker.getInstance();

        hitTracker.registerScreen(AnalyticsScreen.ADD_FRIENDS_TO_DATING_CHAT, new ScreenHit("AddFriendsToDatingChat"));
        hitTracker.registerScreen(AnalyticsScreen.ADD_MORE_FRIENDS_IN_GROUP, new ScreenHit("AddGroupMoreFriends"));
        hitTracker.registerScreen(AnalyticsScreen.ADVISOR_CHAT, new ScreenHit("AdvisorChat"));
        hitTracker.registerScreen(AnalyticsScreen.APP_SETTINGS, new ScreenHit("AppSettings"));
        hitTracker.registerScreen(AnalyticsScreen.ASK_LOCATION_PERMISSIONS, new ScreenHit("AskLocationPermissions"));
        hitTracker.registerScreen(AnalyticsScreen.BOOM, new ScreenHit("Boom"));
        // COLLECTION maps to History, and the profile screen opened from it further down reuses
        // that same History prefix.
        hitTracker.registerScreen(AnalyticsScreen.COLLECTION, new ScreenHit("History"));
        hitTracker.registerScreen(AnalyticsScreen.CHOOSE_GIRL_MODE, new ScreenHit("ChooseGirlMode"));
        hitTracker.registerScreen(AnalyticsScreen.CREATE_GROUP_ADD_FRIENDS, new ScreenHit("CreateGroupI"));
        hitTracker.registerScreen(AnalyticsScreen.CREATE_GROUP_SET_INFO, new ScreenHit("CreateGroupII"));
        hitTracker.registerScreen(AnalyticsScreen.DATING_CHAT, new ScreenHit("DatingChat"));
        hitTracker.registerScreen(AnalyticsScreen.DATING_CHATS, new ScreenHit("Chats"));
        hitTracker.registerScreen(AnalyticsScreen.DISCOVERY, new ScreenHit("Discovery"));
        hitTracker.registerScreen(AnalyticsScreen.DISCOVERY_INCOGNITO, new ScreenHit("DiscoveryIncognito"));
        hitTracker.registerScreen(AnalyticsScreen.DISCOVERY_PREFERENCES, new ScreenHit("DiscoveryPreferences"));
        hitTracker.registerScreen(AnalyticsScreen.EDIT_PROFILE, new ScreenHit("EditProfile"));
        hitTracker.registerScreen(AnalyticsScreen.HELP, new ScreenHit("Help"));
        hitTracker.registerScreen(AnalyticsScreen.FEEDBACK, new ScreenHit("Suggestions"));
        hitTracker.registerScreen(AnalyticsScreen.FRIEND_INFO, new ScreenHit("FriendInfo"));
        hitTracker.registerScreen(AnalyticsScreen.FRIENDS_CHAT, new ScreenHit("FriendChat"));
        hitTracker.registerScreen(AnalyticsScreen.FRIENDS_CHATS, new ScreenHit("FriendsChatsList"));
        hitTracker.registerScreen(AnalyticsScreen.FRIENDS_LIST, new ScreenHit("FriendsList"));
        hitTracker.registerScreen(AnalyticsScreen.GROUP_CHAT, new ScreenHit("GroupChat"));
        hitTracker.registerScreen(AnalyticsScreen.GROUP_INFO, new ScreenHit("GroupInfo"));
        hitTracker.registerScreen(AnalyticsScreen.PRIVACY_POLICY, new ScreenHit("PrivacyPolicy"));
        hitTracker.registerScreen(AnalyticsScreen.SHARE_PROFILE, new ScreenHit("ShareProfile"));
        hitTracker.registerScreen(AnalyticsScreen.SEE_OWN_PROFILE, new ScreenHit("ViewOwnProfile"));
        // Profile screens opened from another screen use that screen's own label plus /Profile:
        // SEE_PROFILE_FROM_ADVISOR_CHAT gives AdvisorChat/Profile because ADVISOR_CHAT is
        // AdvisorChat, and SEE_PROFILE_FROM_FRIEND_CHAT gives FriendChat/Profile from
        // FRIENDS_CHAT, so changing an origin label means changing its /Profile line too.
        hitTracker.registerScreen(AnalyticsScreen.SEE_PROFILE_FROM_ADVISOR_CHAT, new ScreenHit("AdvisorChat/Profile"));
        hitTracker.registerScreen(AnalyticsScreen.SEE_PROFILE_FROM_COLLECTION, new ScreenHit("History/Profile"));
        hitTracker.registerScreen(AnalyticsScreen.SEE_PROFILE_FROM_DATING_CHAT, new ScreenHit("DatingChat/Profile"));
        hitTracker.registerScreen(AnalyticsScreen.SEE_PROFILE_FROM_FRIEND_CHAT, new ScreenHit("FriendChat/Profile"));
        hitTracker.registerScreen(AnalyticsScreen.SEE_PROFILE_FROM_FRIEND_INFO, new ScreenHit("FriendInfo/Profile"));
        hitTracker.registerScreen(AnalyticsScreen.SEE_PROFILE_FROM_GROUP_CHAT, new ScreenHit("GroupChat/Profile"));
        hitTracker.registerScreen(AnalyticsScreen.SETTINGS, new ScreenHit("Settings"));
        hitTracker.registerScreen(AnalyticsScreen.TERMS_OF_USE, new ScreenHit("TermsOfUse"));
        hitTracker.registerScreen(AnalyticsScreen.WALKTHROUGH, new ScreenHit("Walkthough"));
        hitTracker.registerScreen(AnalyticsScreen.WINKS, new ScreenHit("Winks"));
    }

    /**
     * Registers 52 events; EventHit is built from one, two or three strings, and the first string
     * groups related constants, so every USER_ constant is filed under User.
     */
    private static void registerEvents() {

        final HitTracker hitTracker = HitTracker.getInstance();

        // BOOM_CONTIMUE is registered as Ignore and BOOM_GO_TO_CHAT as GoChat; both sit under
        // Boom, the same string the BOOM screen uses.
        hitTracker.registerEvent(AnalyticsEvent.BOOM_CONTIMUE, new EventHit("Boom", "Ignore"));
        hitTracker.registerEvent(AnalyticsEvent.BOOM_GO_TO_CHAT, new EventHit("Boom", "GoChat"));
        hitTracker.registerEvent(AnalyticsEvent.CHAT_ADD_ADVISORS, new EventHit("Chat", "AddAdvisors"));
        // Adding friends to a group reuses EditGroup with a third string, AddParticipants, so it
        // extends the two-string CHAT_EDIT_GROUP hit registered a few lines below rather than
        // getting a second string of its own.
        hitTracker.registerEvent(AnalyticsEvent.CHAT_ADD_FRIENDS_TO_GROUP, new EventHit("Chat", "EditGroup", "AddParticipants"));
        hitTracker.registerEvent(AnalyticsEvent.CHAT_CREATE_DATE, new EventHit("Chat", "Create", "Date"));
        hitTracker.registerEvent(AnalyticsEvent.CHAT_CREATE_FRIEND, new EventHit("Chat", "Create", "Friend"));
        hitTracker.registerEvent(AnalyticsEvent.CHAT_CREATE_GROUP, new EventHit("Chat", "Create", "Group"));
        hitTracker.registerEvent(AnalyticsEvent.CHAT_DELETE, new EventHit("Chat", "Delete"));
        hitTracker.registerEvent(AnalyticsEvent.CHAT_REMOVE_ADVISOR, new EventHit("Chat", "RemoveAdvisor"));
        hitTracker.registerEvent(AnalyticsEvent.CHAT_EDIT_GROUP, new EventHit("Chat", "EditGroup"));
        hitTracker.registerEvent(AnalyticsEvent.CHAT_EXPAND_GIF, new EventHit("Chat", "ShowGIFCarrousel"));
        // CHOOSE_MODE_FULL_FROM_DISCOVERY repeats ChooseMode and BeFull and adds FromDiscovery, so
        // it is told apart from the plain CHOOSE_MODE_FULL hit only by its third string.
        hitTracker.registerEvent(AnalyticsEvent.CHOOSE_MODE_FULL, new EventHit("ChooseMode", "BeFull"));
        hitTracker.registerEvent(AnalyticsEvent.CHOOSE_MODE_FULL_FROM_DISCOVERY, new EventHit("ChooseMode", "BeFull", "FromDiscovery"));
        hitTracker.registerEvent(AnalyticsEvent.CHOOSE_MODE_INCOGNITO, new EventHit("ChooseMode", "BeIncognito"));
        hitTracker.registerEvent(AnalyticsEvent.COLLECTION_FILTER_ALL, new EventHit("History", "Filter", "All"));
        hitTracker.registerEvent(AnalyticsEvent.COLLECTION_FILTER_LIKE, new EventHit("History", "Filter", "Like"));
        hitTracker.registerEvent(AnalyticsEvent.COLLECTION_FILTER_PASS, new EventHit("History", "Filter", "Pass"));
        hitTracker.registerEvent(AnalyticsEvent.FB_PERMISSIONS_ACCEPTED, new EventHit("FbPermissions", "Accept"));
        hitTracker.registerEvent(AnalyticsEvent.FB_PERMISSIONS_CANCELLED, new EventHit("FbPermissions", "Cancel"));
        // INVITE is filed under Invite with Clicked, while INSTAGRAM_INTEGRATION is filed under
        // Profile rather than a group named after it.
        hitTracker.registerEvent(AnalyticsEvent.INVITE, new EventHit("Invite", "Clicked"));
        hitTracker.registerEvent(AnalyticsEvent.INSTAGRAM_INTEGRATION, new EventHit("Profile", "FollowInstagramAccount"));
        hitTracker.registerEvent(AnalyticsEvent.LOCATION_PERMISSION_ONBOARDING, new EventHit("LocationPermission", "Onboarding"));
        hitTracker.registerEvent(AnalyticsEvent.LOCATION_PERMISSION_BANNER, new EventHit("LocationPermission", "InSessionBanner"));
        hitTracker.registerEvent(AnalyticsEvent.PROFILE_DATE_REQUEST, new EventHit("Profile", "DateRequest"));
        hitTracker.registerEvent(AnalyticsEvent.PROFILE_EXPAND, new EventHit("Profile", "Expand"));
        hitTracker.registerEvent(AnalyticsEvent.PROFILE_GALLERY, new EventHit("Profile", "ZoomPhoto"));
        // The four report constants share Profile and Report; the third string holds the reason,
        // one of InnapropriateMessages, InnapropriatePhotos, Other or Spam.
        hitTracker.registerEvent(AnalyticsEvent.PROFILE_REPORT_INNAPROPRIATE_MSG, new EventHit("Profile", "Report", "InnapropriateMessages"));
        hitTracker.registerEvent(AnalyticsEvent.PROFILE_REPORT_INNAPROPRIATE_PHOTOS, new EventHit("Profile", "Report", "InnapropriatePhotos"));
        hitTracker.registerEvent(AnalyticsEvent.PROFILE_REPORT_OTHER, new EventHit("Profile", "Report", "Other"));
        hitTracker.registerEvent(AnalyticsEvent.PROFILE_REPORT_SPAM, new EventHit("Profile", "Report", "Spam"));
        hitTracker.registerEvent(AnalyticsEvent.PROFILE_SHARE, new EventHit("Profile", "Share"));
        // PROFILE_SHARE is the two-string Share hit, while the three PROFILE_SHARED_FROM_
        // constants use Shared plus All, Group or Recent.
        hitTracker.registerEvent(AnalyticsEvent.PROFILE_SHARED_FROM_ALL, new EventHit("Profile", "Shared", "All"));
        hitTracker.registerEvent(AnalyticsEvent.PROFILE_SHARED_FROM_GROUP, new EventHit("Profile", "Shared", "Group"));
        hitTracker.registerEvent(AnalyticsEvent.PROFILE_SHARED_FROM_RECENT, new EventHit("Profile", "Shared", "Recent"));
        // HAVING_FUN is the only event here built with a single string, so it carries no second or
        // third string.
        hitTracker.registerEvent(AnalyticsEvent.HAVING_FUN, new EventHit("HavingFun"));
        hitTracker.registerEvent(AnalyticsEvent.USER_BAD_CREDENTIALS, new EventHit("User", "BadCredentials"));
        // Account deletion and logout each get two hits under one shared second string, ending in
        // Accepted or Cancelled.
        hitTracker.registerEvent(AnalyticsEvent.USER_DELETE_ACCEPTED, new EventHit("User", "DeleteAccount", "Accepted"));
        hitTracker.registerEvent(AnalyticsEvent.USER_DELETE_CANCELLED, new EventHit("User", "DeleteAccount", "Cancelled"));
        hitTracker.registerEvent(AnalyticsEvent.USER_EDIT_PREFERENCES, new EventHit("User", "EditPreferences"));
        hitTracker.registerEvent(AnalyticsEvent.USER_EDIT_PROFILE, new EventHit("User", "EditProfile"));
        // Photo changes extend the two-string EditProfile hit with PhotoAdded, PhotoRemoved or
        // PhotoMoved as the third string.
        hitTracker.registerEvent(AnalyticsEvent.USER_EDIT_PROFILE_PHOTO_ADDED, new EventHit("User", "EditProfile", "PhotoAdded"));
        hitTracker.registerEvent(AnalyticsEvent.USER_EDIT_PROFILE_PHOTO_REMOVED, new EventHit("User", "EditProfile", "PhotoRemoved"));
        hitTracker.registerEvent(AnalyticsEvent.USER_EDIT_PROFILE_PHOTO_MOVED, new EventHit("User", "EditProfile", "PhotoMoved"));
        hitTracker.registerEvent(AnalyticsEvent.USER_EDIT_SETTINGS, new EventHit("User", "EditSettings"));
        // Login is split by a third string into NewUser and ReturningUser; choosing between these
        // two constants happens where the event is tracked, not here.
        hitTracker.registerEvent(AnalyticsEvent.USER_LOGIN_NEW_USER, new EventHit("User", "Login", "NewUser"));
        hitTracker.registerEvent(AnalyticsEvent.USER_LOGIN_RETURNING_USER, new EventHit("User", "Login", "ReturningUser"));
        hitTracker.registerEvent(AnalyticsEvent.USER_LOGOUT_ACCEPTED, new EventHit("User", "Logout", "Accepted"));
        hitTracker.registerEvent(AnalyticsEvent.USER_LOGOUT_CANCELLED, new EventHit("User", "Logout", "Cancelled"));
        hitTracker.registerEvent(AnalyticsEvent.WALKTHROUGH_LOGIN, new EventHit("Walkthrough", "Login"));
        hitTracker.registerEvent(AnalyticsEvent.WALKTHROUGH_VIEW_FB_INFO, new EventHit("Walkthrough", "ViewFbInfo"));
        hitTracker.registerEvent(AnalyticsEvent.WALKTHROUGH_VIEW_TERMS, new EventHit("Walkthrough", "ViewTerms"));
        hitTracker.registerEvent(AnalyticsEvent.WALKTHROUGH_VIEW_POLICY, new EventHit("Walkthrough", "ViewPolicy"));
    }
}
