/*
 * A dialogue row that adds one image URI to the speaker fields of Message. writeToParcel writes
 * the base strings through super and then the URI, and the Parcel constructor reads them back in
 * the same order, so the base fields must always come first.
 */
package com.welnolor.shark.bean.messages;

import android.os.Parcel;

public class Image extends Message {

    private String imageUri;

    public Image(String position, String imageUri, String headerImgUri, String userName) {
        super(position, headerImgUri, userName);
        this.imageUri = imageUri;
    }

    protected Image(Parcel in) {
        super(in);
        imageUri = in.readString();
    }

    public String getImageUri() {
        return imageUri;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(imageUri);
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
