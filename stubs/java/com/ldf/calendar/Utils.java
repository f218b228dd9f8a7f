/*
 * Stand-in for the calendar library, which no reachable registry serves: holds the day marks set
 * through CalendarViewAdapter.setMarkData, keyed by CalendarDate.toString().
 */
package com.ldf.calendar;

import java.util.HashMap;

public class Utils {

    private static HashMap<String, String> sMarkData = new HashMap<>();

    public static HashMap<String, String> loadMarkData() {
        return sMarkData;
    }

    public static void setMarkData(HashMap<String, String> markData) {
        sMarkData = markData;
    }
}
