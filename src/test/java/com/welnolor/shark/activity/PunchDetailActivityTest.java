/*
 * Tests the punch detail screen of class c1: the counts and title, the calendar marks, the paged
 * punch list, and going to the punch screen. open waits for the count text, and scrollForMore lays
 * out the list and scrolls it so the next page loads. The reload test returns RESULT_OK from the
 * punch screen, waits for a new adapter, and then counts the trend requests the backend saw.
 * tabsWorkBeforeAnyData switches tabs on a screen built with no intent and no sign-in.
 */
package com.welnolor.shark.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ldf.calendar.Utils;
import com.welnolor.shark.BackendTestBase;
import com.welnolor.shark.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Callable;

public class PunchDetailActivityTest extends BackendTestBase {

    /**
     * Waits until the punch count text begins with 已完成, the sign that the detail data has been
     * bound.
     */
    private PunchDetailActivity open() throws Exception {
        signIn(TOKEN);
        final PunchDetailActivity a = Robolectric.buildActivity(PunchDetailActivity.class,
                new Intent(app, PunchDetailActivity.class).putExtra("clazz_id", "c1")).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(a, R.id.punch_detail_punch_in_count_tv).startsWith("已完成");
            }
        });
        return a;
    }

    /** Scrolls the list to its end and waits for the next page's rows. */
    private void scrollForMore(final RecyclerView rv) throws Exception {
        // Without measure and layout the list has no children and scrollBy cannot reach the end;
        // 10000 pixels scrolls well past the first page of 10 rows.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        rv.scrollBy(0, 10000);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // More than 10 rows means the second page has been appended.
                return rv.getAdapter().getItemCount() > 10;
            }
        });
    }

    @Test
    public void showsCountsCalendarMarksAndLoadsSecondPageOnScroll() throws Exception {
        final PunchDetailActivity a = open();
        assertEquals("已完成 3 次打卡", text(a, R.id.punch_detail_punch_in_count_tv));
        assertEquals("英语晨读30天", text(a, R.id.punch_detail_title_tv));
        assertEquals("14班友", text(a, R.id.punch_detail_classmate_tv));
        assertEquals("12 人打卡", text(a, R.id.punch_detail_classmate_punched_tv));
        assertEquals("3", text(a, R.id.calendar_punch_in_days_tv));
        // class days are marked "0", punched days "1"
        assertEquals("0", Utils.loadMarkData().get(day(-10)));
        // Keys come from day(), so they depend on today's date; day -1 is a punched day and days
        // -10 and 0 are class days.
        assertEquals("1", Utils.loadMarkData().get(day(-1)));
        assertEquals("0", Utils.loadMarkData().get(day(0)));

        a.findViewById(R.id.punch_list_ll).performClick();
        final RecyclerView rv = a.findViewById(R.id.punch_list_rv);
        assertEquals(10, rv.getAdapter().getItemCount());
        scrollForMore(rv);
        // The second page brings the list from 10 rows to 12.
        assertEquals(12, rv.getAdapter().getItemCount());

        a.findViewById(R.id.punch_detail_go_punch_btn).performClick();
        Intent punch = shadowOf(a).getNextStartedActivity();
        assertEquals(PunchCenterActivity.class.getName(), punch.getComponent().getClassName());
        assertEquals("c1", punch.getStringExtra("clazz_id"));
    }

    @Test
    public void reloadAfterPunchAsksEachMorePageOnce() throws Exception {
        PunchDetailActivity a = open();
        final RecyclerView rv = a.findViewById(R.id.punch_list_rv);
        final RecyclerView.Adapter loaded = rv.getAdapter();
        a.findViewById(R.id.punch_detail_go_punch_btn).performClick();
        Intent punch = shadowOf(a).getNextStartedActivityForResult().intent;
        // Returning RESULT_OK from the punch screen makes the detail screen reload and bind a new
        // adapter, which the wait below detects.
        shadowOf(a).receiveResult(punch, Activity.RESULT_OK, null);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rv.getAdapter() != loaded;
            }
        });
        a.findViewById(R.id.punch_list_ll).performClick();
        scrollForMore(rv);
        // The sleep and idle give any duplicate page request time to arrive and its callback time
        // to run before the counts are checked.
        Thread.sleep(300);
        shadowOf(a.getMainLooper()).idle();
        assertEquals(12, rv.getAdapter().getItemCount());
        // Across the first load, the reload and one scroll, the trend path must be requested
        // exactly three times; a second fetch of the same page would raise the count.
        assertEquals(3, Collections.frequency(backend.requests(), "GET clazz/c1/checkins/trend"));
    }

    @Test
    public void tabsWorkBeforeAnyData() {
        // Built without clazz_id and without sign-in, so the tab clicks run with no data loaded.
        PunchDetailActivity a = Robolectric.buildActivity(PunchDetailActivity.class).setup().get();
        a.findViewById(R.id.punch_list_ll).performClick();
        a.findViewById(R.id.calendar_ll).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.calendar_dot_iv).getVisibility());
    }

    private static String text(PunchDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        // Calendar.MONTH is zero-based, hence the +1; month and day are not zero-padded, and the
        // mark data keys are looked up in that form.
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }
}
