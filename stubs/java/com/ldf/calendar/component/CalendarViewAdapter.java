/*
 * Stand-in for the calendar library, which no reachable registry serves: the MonthPager's adapter.
 * Three Calendar pages (the shown month and one each side) are reused, page position % 3; position
 * MonthPager.CURRENT_DAY_INDEX is today's month. It holds the selected day (today at first).
 */
package com.ldf.calendar.component;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ldf.calendar.Utils;
import com.ldf.calendar.interf.IDayRenderer;
import com.ldf.calendar.interf.OnSelectDateListener;
import com.ldf.calendar.model.CalendarDate;
import com.ldf.calendar.view.Calendar;
import com.ldf.calendar.view.MonthPager;

import java.util.ArrayList;
import java.util.HashMap;

public class CalendarViewAdapter extends PagerAdapter {

    private final ArrayList<Calendar> mPagers = new ArrayList<>();
    private final OnSelectDateListener mOnSelectDateListener;
    private final CalendarDate mTodayMonth;
    private CalendarDate mSelectedDate = new CalendarDate();

    /** The type is taken as given: only the month grid is drawn. */
    public CalendarViewAdapter(Context context, OnSelectDateListener onSelectDateListener,
                               CalendarAttr.CalendayType calendarType, IDayRenderer dayRenderer) {
        mOnSelectDateListener = onSelectDateListener;
        mTodayMonth = new CalendarDate(mSelectedDate.year, mSelectedDate.month, 1);
        for (int i = 0; i < 3; i++) {
            mPagers.add(new Calendar(context, this, dayRenderer));
        }
    }

    public ArrayList<Calendar> getPagers() {
        return mPagers;
    }

    public CalendarDate getSelectedDate() {
        return mSelectedDate;
    }

    public void setMarkData(HashMap<String, String> markData) {
        Utils.setMarkData(markData);
        refreshPagers();
    }

    /** A tap on a day cell; offset is its month's distance from the month shown. */
    public void onDayClick(CalendarDate date, int offset) {
        mSelectedDate = date;
        refreshPagers();
        if (mOnSelectDateListener == null) {
            return;
        }
        if (offset == 0) {
            mOnSelectDateListener.onSelectDate(date);
        } else {
            mOnSelectDateListener.onSelectOtherMonth(offset);
        }
    }

    private void refreshPagers() {
        for (Calendar calendar : mPagers) {
            calendar.refresh();
        }
    }

    private CalendarDate monthAt(int position) {
        return mTodayMonth.plusMonths(position - MonthPager.CURRENT_DAY_INDEX);
    }

    @Override
    public int getCount() {
        return MonthPager.CURRENT_DAY_INDEX * 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Calendar calendar = mPagers.get(position % mPagers.size());
        if (calendar.getParent() != null) {
            ((ViewGroup) calendar.getParent()).removeView(calendar);
        }
        calendar.setSeedDate(monthAt(position));
        container.addView(calendar);
        return calendar;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Calendar calendar = (Calendar) object;
        // The page may already have been taken for another position.
        if (monthAt(position).equals(calendar.getSeedDate())) {
            container.removeView(calendar);
        }
    }
}
