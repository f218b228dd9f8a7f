/*
 * Check-in data of one class as sent in JSON, with counts kept as strings, made Parcelable
 * together with its nested class, account and check-in types so the whole tree fits in a Bundle.
 * Each Parcelable pairs a Parcel constructor with a writeToParcel that must handle the same fields
 * in the same order, and a CREATOR the parent uses to rebuild it: readParcelable for the class,
 * createTypedArrayList for the lists.
 */
package com.welnolor.shark.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Check-in summary of one class; passed to CalendarFragment in its arguments.
 */
public class PunchInfo implements Parcelable {

    private String checkinCount;
    private String openDays;
    private boolean canCheckin;
    private boolean hasCheckin;
    private ClazzBean clazz;
    private List<CheckinsBean> checkins;

    public String getCheckinCount() {
        return checkinCount;
    }

    public String getOpenDays() {
        return openDays;
    }

    public boolean getCanCheckin() {
        return canCheckin;
    }

    public boolean getHasCheckin() {
        return hasCheckin;
    }

    public ClazzBean getClazz() {
        return clazz;
    }

    public List<CheckinsBean> getCheckins() {
        return checkins;
    }

    protected PunchInfo(Parcel in) {
        checkinCount = in.readString();
        openDays = in.readString();
        // Read as a byte because writeToParcel stores each boolean as 1 or 0; any nonzero byte
        // reads as true.
        canCheckin = in.readByte() != 0;
        hasCheckin = in.readByte() != 0;
        // The class loader lets Parcel find ClazzBean's CREATOR; a null clazz written by
        // writeParcelable comes back as null.
        clazz = in.readParcelable(ClazzBean.class.getClassLoader());
        // Returns null when writeTypedList was given null, otherwise a new ArrayList with one
        // element per written entry.
        checkins = in.createTypedArrayList(CheckinsBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(checkinCount);
        dest.writeString(openDays);
        dest.writeByte((byte) (canCheckin ? 1 : 0));
        dest.writeByte((byte) (hasCheckin ? 1 : 0));
        // flags are passed on so the nested object is written with the same flags.
        dest.writeParcelable(clazz, flags);
        // Written last, matching the constructor: two strings, two bytes, the class, then the
        // list.
        dest.writeTypedList(checkins);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls createFromParcel to rebuild a PunchInfo from a Bundle or Intent; newArray
     * serves typed array reads.
     */
    public static final Creator<PunchInfo> CREATOR = new Creator<PunchInfo>() {
        @Override
        public PunchInfo createFromParcel(Parcel in) {
            return new PunchInfo(in);
        }

        @Override
        public PunchInfo[] newArray(int size) {
            return new PunchInfo[size];
        }
    };

    /**
     * Static and Parcelable itself, so PunchInfo can write it with writeParcelable and Gson can
     * create it.
     */
    public static class ClazzBean implements Parcelable {
        private String name;
        /**
         * yyyy-MM-dd
         */
        private String startDate;
        private String endDate;
        /**
         * Counts are strings, so arithmetic needs a parse first, e.g. Integer.parseInt("12").
         */
        private String accountCount;
        private String todayCheckinCount;
        private List<AccountListBean> accountList;

        public String getName() {
            return name;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public String getAccountCount() {
            return accountCount;
        }

        public String getTodayCheckinCount() {
            return todayCheckinCount;
        }

        public List<AccountListBean> getAccountList() {
            return accountList;
        }

        /**
         * Five strings then the account list, in the same order as writeToParcel below.
         */
        protected ClazzBean(Parcel in) {
            name = in.readString();
            startDate = in.readString();
            endDate = in.readString();
            accountCount = in.readString();
            todayCheckinCount = in.readString();
            // Depends on AccountListBean.CREATOR, so AccountListBean must stay Parcelable with a
            // matching constructor.
            accountList = in.createTypedArrayList(AccountListBean.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(startDate);
            dest.writeString(endDate);
            dest.writeString(accountCount);
            dest.writeString(todayCheckinCount);
            dest.writeTypedList(accountList);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ClazzBean> CREATOR = new Creator<ClazzBean>() {
            @Override
            public ClazzBean createFromParcel(Parcel in) {
                return new ClazzBean(in);
            }

            @Override
            public ClazzBean[] newArray(int size) {
                return new ClazzBean[size];
            }
        };
    }

    /**
     * One entry of accountList, holding only a head image url; its parcel form is that single
     * string.
     */
    public static class AccountListBean implements Parcelable {
        private String headImgUrl;

        public String getHeadImgUrl() {
            return headImgUrl;
        }

        protected AccountListBean(Parcel in) {
            headImgUrl = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(headImgUrl);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<AccountListBean> CREATOR = new Creator<AccountListBean>() {
            @Override
            public AccountListBean createFromParcel(Parcel in) {
                return new AccountListBean(in);
            }

            @Override
            public AccountListBean[] newArray(int size) {
                return new AccountListBean[size];
            }
        };
    }

    /**
     * One entry of checkins; its parcel form is the single checkinTime string.
     */
    public static class CheckinsBean implements Parcelable {
        /**
         * yyyy-MM-dd
         */
        private String checkinTime;

        public String getCheckinTime() {
            return checkinTime;
        }

        protected CheckinsBean(Parcel in) {
            checkinTime = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(checkinTime);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * PunchInfo's createTypedArrayList calls createFromParcel once per list element through
         * this CREATOR.
         */
        public static final Creator<CheckinsBean> CREATOR = new Creator<CheckinsBean>() {
            @Override
            public CheckinsBean createFromParcel(Parcel in) {
                return new CheckinsBean(in);
            }

            @Override
            public CheckinsBean[] newArray(int size) {
                return new CheckinsBean[size];
            }
        };
    }
}
