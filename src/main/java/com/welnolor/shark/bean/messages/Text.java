/*
 * A dialogue row that adds a text body to the speaker fields of Message. The body is written after
 * the three base strings and read after super(in), so the read and write orders stay the same.
 */
package com.welnolor.shark.bean.messages;

import android.os.Parcel;

public class Text extends Message {

    private String content;

    public Text(String position, String content, String headerImgUri, String userName) {
        super(position, headerImgUri, userName);
        this.content = content;
    }

    protected Text(Parcel in) {
        super(in);
        content = in.readString();
    }

    public String getContent() {
        return content;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(content);
    }

    public static final Creator<Text> CREATOR = new Creator<Text>() {
        @Override
        public Text createFromParcel(Parcel in) {
            return new Text(in);
        }

        @Override
        public Text[] newArray(int size) {
            return new Text[size];
        }
    };
}
