/*
 * A dialogue row that adds a video title and URI to the speaker fields of Message. In the parcel,
 * the three Message strings come first, then the title, then the URI. The Parcel constructor calls
 * super(in) before its own reads, matching writeToParcel, which calls super before writing its two
 * fields.
 */
package com.welnolor.shark.bean.messages;

import android.os.Parcel;

public class Video extends Message {

    private String videoTitle;
    private String videoUri;

    public Video(String position, String videoTitle, String videoUri, String headerImgUri, String userName) {
        super(position, headerImgUri, userName);
        this.videoTitle = videoTitle;
        this.videoUri = videoUri;
    }

    protected Video(Parcel in) {
        super(in);
        videoTitle = in.readString();
        videoUri = in.readString();
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public String getVideoUri() {
        return videoUri;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(videoTitle);
        dest.writeString(videoUri);
    }

    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
