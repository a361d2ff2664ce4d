/*
 * Compares Chat objects by last creation time, putting the right-hand value first so the order
 * runs from newest to oldest.
 */
package com.velrevio.velrevio.chatengine.comparators;

import com.velrevio.velrevio.chatengine.models.Chat;

import java.util.Comparator;

/**
 * Orders chats by last creation time, newest first.
 */
public class ChatRecencyComparator implements Comparator<Object> {
    @Override
    public int compare(Object lhs, Object rhs) {
        // Both times are narrowed to int before comparing. For example, rhs 20 and lhs 10 give a
        // positive result, so the newer chat comes first.
        int result = Long.valueOf(((Chat)rhs).getLastCreationTime()).intValue();
        result = Integer.valueOf(result).compareTo(Long.valueOf(((Chat)lhs).getLastCreationTime()).intValue());

        return result;
    }
}
