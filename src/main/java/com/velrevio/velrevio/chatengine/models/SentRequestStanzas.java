/*
 * Holds request stanzas and hands back the one whose nonce matches a reply. add, remove and both
 * popByNonce methods synchronize on the list, so a lookup and its removal run as one step with
 * respect to the other synchronized calls. Other ArrayList methods inherited unchanged do not take
 * the lock. The JSON variant also stores the reply's session pointer in AppPreferences.
 */
package com.velrevio.velrevio.chatengine.models;

import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.storage.AppPreferences;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class SentRequestStanzas extends ArrayList<WSRequestStanza> {

    @Override
    public synchronized boolean add(WSRequestStanza iRequestStanza) {
        return super.add(iRequestStanza);
    }

    @Override
    public synchronized boolean remove(Object iRequestStanza) {
        return super.remove(iRequestStanza);
    }

    /**
     * A null or empty nonce returns null without scanning. Otherwise it removes and returns the
     * first stanza with an equal nonce, skipping null entries, so a duplicate later in the list
     * stays. The nested remove call re-enters the lock this thread already holds.
     */
    public synchronized WSRequestStanza popByNonce(String iNonce) {
        if (iNonce == null || iNonce.length() == 0) {
            return null;
        }

        WSRequestStanza pRequestStanza = null;

        for (Iterator<WSRequestStanza> iterator = iterator(); iterator.hasNext(); ) {

            WSRequestStanza requestStanza = iterator.next();

            if (requestStanza != null && iNonce.equals(requestStanza.getNonce())) {
                pRequestStanza = requestStanza;

                break;
            }
        }

        if (pRequestStanza != null) {
            // remove(Object) drops the first element equal to the match.
            remove(pRequestStanza);
        }

        return pRequestStanza;
    }

    /**
     * The session pointer is stored whether or not a stanza matched the nonce. The session id is
     * left for handleAuthResult, which compares it with the stored one before storing it.
     */
    public synchronized WSRequestStanza popByNonce(JSONObject pData) {
        // Update session_ptr
        String pSessionPtr = VelrevioUtils.getJsonString(pData, "session_ptr");
        // The nonce is looked up before the session pointer is stored, so the returned stanza does
        // not depend on whether the pointer parses.
        String pNonce = VelrevioUtils.getJsonString(pData, "nonce");

        // Get the sent request stanza
        WSRequestStanza pRequestStanza = popByNonce(pNonce);

        // A non-numeric session_ptr is dropped by the empty catch and the stored pointer stays as
        // it was; a value of "42" is stored as 42.
        if (pSessionPtr != null) {
            try {
                AppPreferences.setChatSessionPtr(Integer.valueOf(Integer.parseInt(pSessionPtr)));
            } catch (NumberFormatException ignore) {
            }
        }

        return pRequestStanza;
    }
}
