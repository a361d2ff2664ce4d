/*
 * Orders Friend objects alphabetically by name, ignoring case, with a null name treated as an
 * empty string so it sorts first.
 */
package com.velrevio.velrevio.adapters2;

import com.velrevio.velrevio.models.Friend;

import java.util.Comparator;

public class FriendNameComparator implements  Comparator{

    @Override
    public int compare(Object o1, Object o2) {
        // Both arguments must be Friend instances, or the casts throw ClassCastException.
        return compareByName((Friend)o1, ((Friend) o2));
    }

    public int compareByName(Friend f1, Friend f2) {
        String name1 = f1.getName() != null ? f1.getName() : "";
        String name2 = f2.getName() != null ? f2.getName() : "";
        return name1.compareToIgnoreCase(name2);
    }
}
