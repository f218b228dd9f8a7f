/*
 * Stand-in for the calendar library, which no reachable registry serves: one month drawn as a
 * grid of 7 columns (Sunday first) and 6 rows of day cells, each a copy of the given renderer.
 */
package com.ldf.calendar.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ldf.calendar.component.CalendarViewAdapter;
import com.ldf.calendar.component.State;
import com.ldf.calendar.interf.IDayRenderer;
import com.ldf.calendar.model.CalendarDate;
import com.ldf.calendar.model.Day;

/**
 * Draws one month as a 42-cell grid; nothing shows until setSeedDate stores the month and calls
 * refresh. refresh starts the grid at the seed date plus (1 - getDayOfWeek()) days and fills the
 * cells on consecutive days. It marks each cell by its month offset, which is months from the
 * seed's month, or as selected when the date equals the adapter's selected date. A click passes
 * the cell's date and offset to the adapter. Cells come out square unless the parent gives an
 * exact height.
 */
public class Calendar extends ViewGroup {

    private static final int COLUMNS = 7;
    private static final int ROWS = 6;

    private final CalendarViewAdapter mAdapter;
    private final IDayRenderer[] mCells = new IDayRenderer[COLUMNS * ROWS];
    private final CalendarDate[] mDates = new CalendarDate[COLUMNS * ROWS];
    private CalendarDate mSeedDate;

    public Calendar(Context context, CalendarViewAdapter adapter, IDayRenderer dayRenderer) {
        super(context);
        mAdapter = adapter;
        for (int i = 0; i < mCells.length; i++) {
            final int index = i;
            mCells[i] = dayRenderer.copy();
            View cell = (View) mCells[i];
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAdapter.onDayClick(mDates[index], monthOffset(mDates[index]));
                }
            });
            addView(cell);
        }
    }

    /** The first day of the month shown. */
    public CalendarDate getSeedDate() {
        return mSeedDate;
    }

    public void setSeedDate(CalendarDate seedDate) {
        mSeedDate = seedDate;
        refresh();
    }

    public void refresh() {
        if (mSeedDate == null) {
            return;
        }
        CalendarDate start = mSeedDate.plusDays(1 - mSeedDate.getDayOfWeek());
        for (int i = 0; i < mCells.length; i++) {
            mDates[i] = start.plusDays(i);
            int offset = monthOffset(mDates[i]);
            State state = offset < 0 ? State.PAST_MONTH : offset > 0 ? State.NEXT_MONTH
                    : mDates[i].equals(mAdapter.getSelectedDate()) ? State.SELECT : State.CURRENT_MONTH;
            mCells[i].setDay(new Day(state, mDates[i]));
            mCells[i].refreshContent();
        }
    }

    private int monthOffset(CalendarDate date) {
        return (date.year - mSeedDate.year) * 12 + date.month - mSeedDate.month;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cellWidth = width / COLUMNS;
        int cellHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) / ROWS : cellWidth;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, cellHeight * ROWS);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View cell = getChildAt(i);
            int left = (i % COLUMNS) * cell.getMeasuredWidth();
            int top = (i / COLUMNS) * cell.getMeasuredHeight();
            cell.layout(left, top, left + cell.getMeasuredWidth(), top + cell.getMeasuredHeight());
        }
    }
}
