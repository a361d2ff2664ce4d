/*
 * Picks which items ChooseFriendLoadTask collects for the friend chooser.
 */
package com.velrevio.velrevio.chatengine.fragments;

public enum ChooseFriendListType {
    RECENTS, ALL, GROUPS
}
