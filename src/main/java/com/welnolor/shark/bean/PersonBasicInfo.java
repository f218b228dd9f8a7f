/*
 * The user's basic profile, filled by Gson and Parcelable so LoginActivity can pass it to
 * HomeActivity as the "basic" extra. Only sex has a setter; the other fields come from JSON or a
 * parcel.
 */
package com.welnolor.shark.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.StringDef;

public class PersonBasicInfo implements Parcelable {

    /**
     * sex as sent by PUT account: "0" unknown, "1" male, "2" female.
     */
    @StringDef({"0", "1", "2"})
    public @interface GenderPutKey {
    }

    private String name;
    private String headImgUrl;
    private String studentNumber;
    /**
     * 0 unknown, 1 male, 2 female.
     */
    private int sex;

    public String getName() {
        return name;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public String getStudentNumber() {
        return studentNumber;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * Reads in the order writeToParcel writes: three strings then an int; changing one order
     * without the other mixes up the fields.
     */
    protected PersonBasicInfo(Parcel in) {
        name = in.readString();
        headImgUrl = in.readString();
        studentNumber = in.readString();
        sex = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(headImgUrl);
        dest.writeString(studentNumber);
        dest.writeInt(sex);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    public static final Creator<PersonBasicInfo> CREATOR = new Creator<PersonBasicInfo>() {
        @Override
        public PersonBasicInfo createFromParcel(Parcel in) {
            return new PersonBasicInfo(in);
        }

        @Override
        public PersonBasicInfo[] newArray(int size) {
            return new PersonBasicInfo[size];
        }
    };
}
