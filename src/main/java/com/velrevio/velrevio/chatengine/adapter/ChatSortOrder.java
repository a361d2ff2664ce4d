/*
 * Two chat list orderings: by dates or by friends.
 */
package com.velrevio.velrevio.chatengine.adapter;

public enum ChatSortOrder {
    DATES, FRIENDS
}
