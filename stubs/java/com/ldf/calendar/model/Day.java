/*
 * Stand-in for the calendar library, which no reachable registry serves: a cell's date and state.
 */
package com.ldf.calendar.model;

import com.ldf.calendar.component.State;

public class Day {

    private final State state;
    private final CalendarDate date;

    public Day(State state, CalendarDate date) {
        this.state = state;
        this.date = date;
    }

    public State getState() {
        return state;
    }

    public CalendarDate getDate() {
        return date;
    }
}
