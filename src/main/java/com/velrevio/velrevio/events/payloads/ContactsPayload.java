/*
 * Carries a list of Contact objects; getContacts returns the same list reference the constructor
 * received, not a copy.
 */
package com.velrevio.velrevio.events.payloads;

import com.velrevio.velrevio.chatengine.models.Contact;

import java.util.List;

public class ContactsPayload {
    private List<Contact> contacts;

    public ContactsPayload(List<Contact> contacts) {
        this.contacts = contacts;
    }

    public List<Contact> getContacts() {
        return contacts;
    }
}
