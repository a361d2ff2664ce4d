/*
 * Orders Contact objects by name through the raw Comparator interface.
 */
package com.velrevio.velrevio.contacts;

import com.velrevio.velrevio.chatengine.models.Contact;

import java.util.Comparator;

public class ContactComparator implements Comparator {

  /**
   * Arguments that are not Contact objects fail the cast with ClassCastException.
   */
  @Override public int compare(Object o1, Object o2) {
    return compareByName((Contact) o1, (Contact) o2);
  }

  public int compareByName(Contact o1, Contact o2) {
    return o1.getName().compareTo(o2.getName());
  }
}
