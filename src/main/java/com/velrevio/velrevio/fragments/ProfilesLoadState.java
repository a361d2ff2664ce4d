/*
 * Status values that LookingForProfilesFragment maps result codes into.
 */
package com.velrevio.velrevio.fragments;

enum ProfilesLoadState {
    LOOKING,
    NO_MORE_PROFILES,
    NO_CONNECTION,
    ERROR_CONNECTING,
    ERROR_CHECK_PROFILE
}
