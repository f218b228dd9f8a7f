/*
 * Stand-in for the calendar library, which no reachable registry serves: renders one day cell;
 * each cell of a month grid is its own copy.
 */
package com.ldf.calendar.interf;

import com.ldf.calendar.model.Day;

public interface IDayRenderer {

    void setDay(Day day);

    void refreshContent();

    IDayRenderer copy();
}
