/*
 * Upload grant parsed from the server: access control, access key, policy, signature, target url,
 * path and id, plus a size limit. Every field is only read from JSON, and the getters hand the
 * values to whoever builds the upload.
 */
package com.velrevio.velrevio.apimanager.responsesmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UploadContentResponse {

    @Expose(serialize = false) @SerializedName("acl") private String mACL;
    @Expose(serialize = false) @SerializedName("aws_access_key") private String mAWSAccessKey;
    @Expose(serialize = false) @SerializedName("crypt_key") private String mCryptKey;
    @Expose(serialize = false) @SerializedName("id") private String mId;
    /**
     * Read as a long; if the key is missing the value stays at 0.
     */
    @Expose(serialize = false) @SerializedName("max_size") private long mMaxSize;
    @Expose(serialize = false) @SerializedName("path") private String mPath;
    @Expose(serialize = false) @SerializedName("policy") private String mPolicy;
    @Expose(serialize = false) @SerializedName("signature") private String mSignature;
    @Expose(serialize = false) @SerializedName("url") private String mUrl;

    /**
     * Upload categories; each one is sent or read as its SerializedName string, e.g. SECURE_CHAT
     * as "secure_chat" and VOICE_MESSAGE as "voice_message".
     */
    public enum UploadContentType {
        @SerializedName("profile") PROFILE,
        @SerializedName("chat") CHAT,
        @SerializedName("secure_chat") SECURE_CHAT,
        @SerializedName("voice_message") VOICE_MESSAGE
    }

    public String getACL() {
        return mACL;
    }

    public String getAWSAccessKey() {
        return mAWSAccessKey;
    }

    public String getId() {
        return mId;
    }

    public long getMaxSize() {
        return mMaxSize;
    }

    public String getPath() {
        return mPath;
    }

    public String getPolicy() {
        return mPolicy;
    }

    public String getSignature() {
        return mSignature;
    }

    public String getUrl() {
        return mUrl;
    }

}
