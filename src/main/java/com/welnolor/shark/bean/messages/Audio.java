/*
 * A dialogue row that adds an audio title and URI to the speaker fields of Message. In the parcel,
 * the three Message strings come first, then the title, then the URI. The Parcel constructor calls
 * super(in) before its own reads, matching writeToParcel, which calls super before writing its two
 * fields.
 */
package com.welnolor.shark.bean.messages;

import android.os.Parcel;

public class Audio extends Message {

    private String audioTitle;
    private String audioUri;

    public Audio(String position, String audioTitle, String audioUri, String headerImgUri, String userName) {
        super(position, headerImgUri, userName);
        this.audioTitle = audioTitle;
        this.audioUri = audioUri;
    }

    protected Audio(Parcel in) {
        super(in);
        audioTitle = in.readString();
        audioUri = in.readString();
    }

    public String getAudioTitle() {
        return audioTitle;
    }

    public String getAudioUri() {
        return audioUri;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(audioTitle);
        dest.writeString(audioUri);
    }

    public static final Creator<Audio> CREATOR = new Creator<Audio>() {
        @Override
        public Audio createFromParcel(Parcel in) {
            return new Audio(in);
        }

        @Override
        public Audio[] newArray(int size) {
            return new Audio[size];
        }
    };
}
