/*
 * Sorts chats by title and profiles by name, alphabetically and ignoring case, so both kinds can
 * share one list.
 */
package com.velrevio.velrevio.chatengine.comparators;

import com.velrevio.velrevio.chatengine.models.Chat;
import com.velrevio.velrevio.engines.ProfileInterface;

import java.util.Comparator;

public class ChatNameComparator implements Comparator<Object> {
    @Override
    public int compare(Object lhs, Object rhs) {
        String lhsName = getSortKey(lhs);

        String rhsName = getSortKey(rhs);

        return lhsName.compareToIgnoreCase(rhsName);
    }

    /**
     * Objects that are neither a Chat nor a ProfileInterface, as well as null titles or names, get
     * an empty key. An empty key sorts before any non-empty name.
     */
    private String getSortKey(Object obj) {
        String sortKey = "";

        if (obj instanceof Chat) {
            sortKey = ((Chat) obj).getTitle();

            sortKey = sortKey == null ? "" : sortKey;
        } else if (obj instanceof ProfileInterface) {
            sortKey = ((ProfileInterface) obj).getName() != null ? ((ProfileInterface) obj).getName() : "";
        }

        return sortKey;
    }
}
