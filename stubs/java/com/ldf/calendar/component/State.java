/*
 * Stand-in for the calendar library, which no reachable registry serves: a day cell's state.
 */
package com.ldf.calendar.component;

public enum State {
    CURRENT_MONTH, PAST_MONTH, NEXT_MONTH, SELECT
}
