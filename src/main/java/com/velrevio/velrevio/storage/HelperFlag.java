package com.velrevio.velrevio.storage;

/**
 * Each name is a key in VelrevioHelpers; renaming resets that helper.
 */
public enum HelperFlag {
    REQUEST_LOCATION_PERMISSIONS,
    SHARE_PROFILE,
    ADD_PARTICIPANTS,
    ADVISOR_CHAT,
    DATING_CHAT_WITH_ADVISORS,
    DATING_CHAT_WITHOUT_ADVISORS,
    DEMO_CARD_FRAGMENTS,
    HAVING_FUN_DIALOG,
    LOCATION_PERMISSIONS_BANNER_FLAG
}
