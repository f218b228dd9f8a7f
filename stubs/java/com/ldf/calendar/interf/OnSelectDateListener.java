/*
 * Stand-in for the calendar library, which no reachable registry serves: told of a tapped day of
 * the shown month, or of a tap on a day of the month before (-1) or after (1).
 */
package com.ldf.calendar.interf;

import com.ldf.calendar.model.CalendarDate;

public interface OnSelectDateListener {

    void onSelectDate(CalendarDate date);

    void onSelectOtherMonth(int offset);
}
