package com.velrevio.voicemessage;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * A recorded voice message handed to the upload screen. Its id is the name of its file, which is
 * also the name the file is uploaded and later downloaded under, so the voice cache finds it by id.
 */
public class VoiceMessage implements Parcelable {

    private String id;
    private String filePath;
    private int duration;
    private int[] amplitudes;

    public VoiceMessage(String filePath) {
        this.filePath = filePath;
        this.id = new File(filePath).getName();
    }

    protected VoiceMessage(Parcel in) {
        id = in.readString();
        filePath = in.readString();
        duration = in.readInt();
        amplitudes = in.createIntArray();
    }

    public String getId() {
        return id;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * In milliseconds.
     */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setAmplitudes(int[] amplitudes) {
        this.amplitudes = amplitudes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(filePath);
        dest.writeInt(duration);
        dest.writeIntArray(amplitudes);
    }

    public static final Creator<VoiceMessage> CREATOR = new Creator<VoiceMessage>() {
        @Override
        public VoiceMessage createFromParcel(Parcel in) {
            return new VoiceMessage(in);
        }

        @Override
        public VoiceMessage[] newArray(int size) {
            return new VoiceMessage[size];
        }
    };
}
