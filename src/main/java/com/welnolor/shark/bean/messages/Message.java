/*
 * Holds the position, avatar URI and user name shared by every dialogue row, and sets their parcel
 * layout. writeToParcel writes those three strings in a fixed order and the Parcel constructor
 * reads them back in that order. Subclasses extend both by calling super first and then adding
 * their own fields. Each one supplies its own CREATOR, since this class is abstract.
 */
package com.welnolor.shark.bean.messages;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of a dialogue. position is LEFT, RIGHT or CENTER; CENTER rows have no speaker.
 */
public abstract class Message implements Parcelable {

    private String position;
    private String headerImgUri;
    private String userName;

    protected Message(String position, String headerImgUri, String userName) {
        this.position = position;
        this.headerImgUri = headerImgUri;
        this.userName = userName;
    }

    protected Message(Parcel in) {
        position = in.readString();
        headerImgUri = in.readString();
        userName = in.readString();
    }

    public String getPosition() {
        return position;
    }

    public String getHeaderImgUri() {
        return headerImgUri;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(position);
        dest.writeString(headerImgUri);
        dest.writeString(userName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // getSimpleName takes the runtime subclass, so a Text row at LEFT with user name u prints
        // Text{LEFT, u}.
        return getClass().getSimpleName() + "{" + position + ", " + userName + "}";
    }
}
