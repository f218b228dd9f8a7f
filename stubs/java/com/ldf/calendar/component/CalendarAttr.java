/*
 * Stand-in for the calendar library, which no reachable registry serves: the calendar's layout
 * type; only the month grid is drawn.
 */
package com.ldf.calendar.component;

public class CalendarAttr {

    public enum CalendayType {
        MONTH
    }
}
