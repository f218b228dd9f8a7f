/*
 * Carries a page of check-ins as a list of ValuesBean, each pairing an aheadSeconds string with a
 * UserInfoBean holding a name, head image URL and check-in count. All three types are Parcelable
 * so the page can travel in a Bundle: the list is written with writeTypedList, each entry nests
 * its user with writeParcelable, and every Parcel constructor reads its fields in exactly the
 * order its writeToParcel wrote them.
 */
package com.welnolor.shark.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One page of classmates' check-ins; passed to PunchListFragment in its arguments.
 */
public class TodayPunchInInfo implements Parcelable {

    private List<ValuesBean> values;

    public List<ValuesBean> getValues() {
        return values;
    }

    protected TodayPunchInInfo(Parcel in) {
        // createTypedArrayList needs the element CREATOR and pairs with writeTypedList in
        // writeToParcel; a null list written there is read back as null.
        values = in.createTypedArrayList(ValuesBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(values);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TodayPunchInInfo> CREATOR = new Creator<TodayPunchInInfo>() {
        @Override
        public TodayPunchInInfo createFromParcel(Parcel in) {
            return new TodayPunchInInfo(in);
        }

        @Override
        public TodayPunchInInfo[] newArray(int size) {
            return new TodayPunchInInfo[size];
        }
    };

    public static class ValuesBean implements Parcelable {
        /**
         * Seconds before the deadline, as a number string.
         */
        private String aheadSeconds;
        private UserInfoBean userInfo;

        public String getAheadSeconds() {
            return aheadSeconds;
        }

        public UserInfoBean getUserInfo() {
            return userInfo;
        }

        protected ValuesBean(Parcel in) {
            aheadSeconds = in.readString();
            // Must come after readString to match writeToParcel; the class loader lets the parcel
            // find UserInfoBean, and a user written as null reads back as null.
            userInfo = in.readParcelable(UserInfoBean.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(aheadSeconds);
            // flags pass through unchanged to the nested user; this stays after writeString so the
            // reads in the constructor line up.
            dest.writeParcelable(userInfo, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ValuesBean> CREATOR = new Creator<ValuesBean>() {
            @Override
            public ValuesBean createFromParcel(Parcel in) {
                return new ValuesBean(in);
            }

            @Override
            public ValuesBean[] newArray(int size) {
                return new ValuesBean[size];
            }
        };
    }

    public static class UserInfoBean implements Parcelable {
        private String name;
        private String headImgUrl;
        private String checkinCount;

        public String getName() {
            return name;
        }

        public String getHeadImgUrl() {
            return headImgUrl;
        }

        public String getCheckinCount() {
            return checkinCount;
        }

        /**
         * Reads name, headImgUrl, then checkinCount, the same order writeToParcel uses; a new
         * field has to be added at the same place in both methods.
         */
        protected UserInfoBean(Parcel in) {
            name = in.readString();
            headImgUrl = in.readString();
            checkinCount = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(headImgUrl);
            dest.writeString(checkinCount);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<UserInfoBean> CREATOR = new Creator<UserInfoBean>() {
            @Override
            public UserInfoBean createFromParcel(Parcel in) {
                return new UserInfoBean(in);
            }

            @Override
            public UserInfoBean[] newArray(int size) {
                return new UserInfoBean[size];
            }
        };
    }
}
