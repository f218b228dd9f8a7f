/*
 * Stand-in for the calendar library, which no reachable registry serves: pages month by month;
 * CURRENT_DAY_INDEX is today's month.
 */
package com.ldf.calendar.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class MonthPager extends ViewPager {

    public static final int CURRENT_DAY_INDEX = 1000;

    public MonthPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Turns to the month offset (-1 before, 1 after) from the shown one. */
    public void selectOtherMonth(int offset) {
        setCurrentItem(getCurrentItem() + offset);
    }
}
