/*
 * Builds the authentication stanza that opens a chat session. The constructor gathers the profile
 * id, a timestamp in seconds, the stored session id and pointer, and the current network type
 * name. It then signs the profile id, timestamp and nonce with HMAC-SHA1 keyed by the auth token.
 * It also collects the last event id of every locally stored chat into "last_eid". The token
 * itself is used only for signing and carries no @Expose.
 */
package com.velrevio.velrevio.chatengine.wsrequeststanzas;

import com.activeandroid.query.Select;
import com.velrevio.velrevio.chatengine.models.Chat;
import com.velrevio.velrevio.chatengine.models.WSRequestStanza;
import com.velrevio.velrevio.chatengine.models.WSStanza.Type;
import com.velrevio.velrevio.connectivitymanager.NetworkMonitor;
import com.velrevio.velrevio.storage.AppPreferences;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class WSAuthRequestStanza extends WSRequestStanza {

    @Expose(deserialize = false)
    @SerializedName("user")
    private String mProfileId;
    private String mAuthToken;
    @Expose(deserialize = false)
    @SerializedName("time")
    private long mTimestamp;
    @Expose(deserialize = false)
    @SerializedName("signature")
    private String mSignature;
    @Expose(deserialize = false)
    @SerializedName("caps")
    private int mCapabilities;
    @Expose(deserialize = false)
    @SerializedName("session")
    private String mSession;
    @Expose(deserialize = false)
    @SerializedName("network")
    private String mNetwork;
    @Expose(deserialize = false)
    @SerializedName("last_eid")
    private List<String> mLastEventIds;

    public WSAuthRequestStanza(String profileId, String authToken) {
        super(Type.AUTHENTICATION);

        // Three bit flags combined: 0x01 | 0x10 | 0x20 = 0x31, sent as 49 under "caps".
        mCapabilities = 0x01 | 0x10 | 0x20;

        mNetwork = NetworkMonitor.getInstance().getActiveNetworkTypeName();

        mProfileId = profileId;
        // These assignments must come before generateSignature, which reads them along with the
        // nonce set by the superclass constructor. Calling it earlier would sign null and 0.
        mAuthToken = authToken;
        // Whole seconds, truncated: 1234567 ms becomes 1234.
        mTimestamp = System.currentTimeMillis() / 1000L;
        mSession = getChatSessionId();
        // Fills the inherited "session_ptr" field from preferences.
        mSessionPtr = getChatSessionPtr();
        mSignature = generateSignature();

        List<Chat> allChats = new Select().from(Chat.class).execute();
        // With no stored chats the list stays null. With chats that all lack a last event id, it
        // is an empty list. Chats whose last event id is null are skipped.
        if (allChats != null && allChats.size() > 0) {
            mLastEventIds = new ArrayList<>();

            for (Chat chat : allChats) {
                String lastEventId = chat.getLastEventId();

                if (lastEventId != null) {
                    mLastEventIds.add(lastEventId);
                }
            }
        }
    }

    /**
     * HMAC-SHA1 over "profileId&timestamp&nonce", keyed by the UTF-8 token. The result is returned
     * as lowercase hex, two digits per byte, so 20 bytes give 40 characters. It is null if any
     * step throws.
     */
    private String generateSignature() {
        String data;

        data = mProfileId + "&" + mTimestamp + "&" + mNonce;

        SecretKeySpec keySpec = null;
        String signature = null;
        Formatter formatter;

        try {
            keySpec = new SecretKeySpec(mAuthToken.getBytes("UTF-8"), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(keySpec);
            byte[] result = mac.doFinal(data.getBytes("UTF-8"));
            formatter = new Formatter();

            for (byte b : result) {
                // A byte given to %02x is printed as unsigned, so -1 gives "ff" and 10 gives "0a".
                formatter.format("%02x", b);
            }
            signature = formatter.toString();

            formatter.close();

        } catch (Exception ignored) {}

        return signature;
    }

    private String getChatSessionId() {
        return AppPreferences.getChatSessionId();
    }

    private Integer getChatSessionPtr() {
        return AppPreferences.getChatSessionPtr();
    }

}
