/*
 * Drives the choose-course page inside HomeActivity through Robolectric against the test backend.
 * The free list has its ten rows as soon as the activity is set up, while the paid list gets an
 * adapter only after the open classes arrive, so the test polls for it. The static helpers, which
 * FriendStudyFragmentTest imports too, start HomeActivity, force a RecyclerView layout so a row is
 * bound, and read a TextView's text.
 */
package com.welnolor.shark.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welnolor.shark.BackendTestBase;
import com.welnolor.shark.R;
import com.welnolor.shark.activity.HomeActivity;
import com.welnolor.shark.activity.course.EnrollDetailActivity;
import com.welnolor.shark.bean.PersonBasicInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** Job 3: the choose-course page of home lists the placeholder free courses and the open classes. */
public class ChooseCourseFragmentTest extends BackendTestBase {

    /**
     * A PersonBasicInfo parsed from one-field JSON goes in as the "basic" extra. setup() takes the
     * activity through to resume, so its fragments and views exist when this returns.
     */
    static HomeActivity startHome() {
        Intent intent = new Intent().putExtra("basic", new Gson().fromJson("{\"name\":\"鲨鲨同学\"}", PersonBasicInfo.class));
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    /** Lays the list out so its rows are bound, then returns the row's view. */
    static View row(RecyclerView rv, int position) {
        // A fixed 1080 by 10000 pixel layout is tall enough for the rows asked for to get view
        // holders. For a row that was not laid out, findViewHolderForAdapterPosition returns null
        // and the itemView access throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 10000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void freeAndOpenClassesListedAndTapOpensDetail() throws Exception {
        signIn(TOKEN);
        HomeActivity home = startHome();
        RecyclerView free = home.findViewById(R.id.choose_course_free_rv);
        final RecyclerView pay = home.findViewById(R.id.choose_course_pay_rv);
        // The free list is already filled here, before any wait.
        assertEquals(10, free.getAdapter().getItemCount());
        assertEquals("课程0", text(row(free, 0), R.id.free_course_title_tv));

        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pay.getAdapter() != null;
            }
        });
        // header row first, then c1, c5, c6, c7 (the classes taking enrolments)
        assertEquals(5, pay.getAdapter().getItemCount());
        // Row 0 is the header, which has no name view, so findViewById returns null.
        assertNull(row(pay, 0).findViewById(R.id.pay_course_name_tv));
        assertEquals("英语晨读30天 | 付费班", text(row(pay, 1), R.id.pay_course_name_tv));
        // Only the part after the " | " separator is compared.
        assertEquals("免费班", text(row(pay, 3), R.id.pay_course_name_tv).split(" \\| ")[1]);

        // Adapter position 2 is the second class after the header, c5, and tapping it starts
        // EnrollDetailActivity with that id as "clazzId".
        row(pay, 2).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(EnrollDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("c5", detail.getStringExtra("clazzId"));
    }
}
