package com.welnolor.shark.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateUtil {

    private static final String TAG = DateUtil.class.getSimpleName();

    /**
     * Server times such as updatedAt, "2017-08-01 10:00:00"; an ISO "T" between date and time is
     * read the same, and text after the seconds is ignored.
     */
    private static final String FORMAT_SERVER = "yyyy-MM-dd HH:mm:ss";

    /**
     * @return true when time1 is later than time2; false when either cannot be read
     */
    public static boolean isDateOneBigger(String time1, String time2) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(FORMAT_SERVER, Locale.CHINA);
            return format.parse(time1.replace('T', ' ')).after(format.parse(time2.replace('T', ' ')));
        } catch (Exception e) {
            Logger.e(TAG, "isDateOneBigger: " + time1 + ", " + time2 + " " + e);
            return false;
        }
    }

    /** e.g. 2017年08月01日 */
    public static String getChineseDateString(Date date) {
        return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(date);
    }

    /**
     * Every day from begin to end, both included, each at begin's time of day.
     */
    public static List<Date> getDatesBetweenTwoDate(Date beginDate, Date endDate) {
        List<Date> dates = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(beginDate);
        while (!calendar.getTime().after(endDate)) {
            dates.add(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return dates;
    }
}
