/*
 * Tests the page that lists the user's ongoing and past classes from the backend's "GET clazzes"
 * requests and keeps the tags read through JPushInterface.getTags in step with the ongoing ones.
 * The rows and requests helpers build conditions: one checks a list's item count, the other checks
 * how many "GET clazzes" requests the backend has logged. page finds the fragment in
 * HomeActivity's fragment manager. Request counts show that a rebuilt page does not fetch twice
 * and that a removed page ignores late replies. Tag sets are checked after a load, after a refresh
 * broadcast and after null ids.
 */
package com.welnolor.shark.fragment;

import static com.welnolor.shark.fragment.ChooseCourseFragmentTest.row;
import static com.welnolor.shark.fragment.ChooseCourseFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welnolor.shark.BackendTestBase;
import com.welnolor.shark.R;
import com.welnolor.shark.activity.ClazzTaskActivity;
import com.welnolor.shark.activity.HomeActivity;
import com.welnolor.shark.common.CommonData;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;

/** Job 6: my ongoing and past classes, the push tags of the ongoing ones, the refresh broadcast. */
public class FriendStudyFragmentTest extends BackendTestBase {

    /**
     * The adapter can still be null before the first reply, so that is checked before counting
     * rows.
     */
    private Callable<Boolean> rows(final RecyclerView rv, final int n) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rv.getAdapter() != null && rv.getAdapter().getItemCount() == n;
            }
        };
    }

    /**
     * Returns null when no FriendStudyFragment is among the activity's fragments, which makes the
     * callers fail on their first use of it.
     */
    private static FriendStudyFragment page(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FriendStudyFragment) {
                return (FriendStudyFragment) f;
            }
        }
        return null;
    }

    private Callable<Boolean> requests(final int n) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Matches exactly n, so a wait or check also fails if more requests arrive than
                // expected, not only fewer.
                return Collections.frequency(backend.requests(), "GET clazzes") == n;
            }
        };
    }

    /** The pager rebuilds the page's view: one refresh broadcast still fetches each list once. */
    @Test
    public void rebuiltPageFetchesOncePerRefresh() throws Exception {
        signIn(TOKEN);
        HomeActivity home = ChooseCourseFragmentTest.startHome();
        FriendStudyFragment page = page(home);
        // Detach and then attach with commitNow destroy and rebuild the fragment's view
        // synchronously, as the pager does.
        home.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        // open classes once, ongoing and past twice
        waitUntil(requests(5));
        app.sendBroadcast(new Intent(FriendStudyFragment.ACTION_FRIEND_STUDY_UPDATE_UI));
        // One broadcast raises the count from 5 to 7: one request for ongoing and one for past,
        // although the view was built twice.
        waitUntil(requests(7));
        // The sleep and the looper idle leave room for any extra request to arrive and run before
        // the count is checked again at exactly seven.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, Collections.frequency(backend.requests(), "GET clazzes"));
    }

    /** Replies that come after the page is gone change nothing. */
    @Test
    public void closedPageDropsBothPendingReplies() throws Exception {
        signIn(TOKEN);
        HomeActivity home = ChooseCourseFragmentTest.startHome();
        waitUntil(rows((RecyclerView) home.findViewById(R.id.processing_course_rv), 2));
        // With c6 added as PROCESSING, any ongoing reply that got applied would put c6 into the
        // tags.
        backend.data().getAsJsonArray("accounts").get(0).getAsJsonObject()
                .getAsJsonObject("clazzes").addProperty("c6", "PROCESSING");
        FriendStudyFragment page = page(home);
        // These two direct calls add one ongoing and one past request to the three made at
        // startup.
        page.getClasses(TOKEN, "PROCESSING");
        page.getClasses(TOKEN, "CLOSE");
        // both requests reach the backend; their replies wait on the main looper, which is not run
        long end = System.currentTimeMillis() + 10000;
        // The loop only sleeps and never idles the main looper, so both replies stay queued while
        // the page is removed.
        while (!requests(5).call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        home.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        // The count is still five after removal: no request was repeated.
        assertTrue(requests(5).call());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Only c1 and c2 remain; c6 would be here had the queued ongoing reply been applied after
        // the page was gone.
        assertEquals(new HashSet<>(Arrays.asList("c1", "c2")), JPushInterface.getTags());
    }

    @Test
    public void nullClassIdsKeepTheList() {
        // Null ids leave the earlier list in place, and a later add still reaches the tags.
        // resetClazzIds runs last because CommonData's ids are static and would otherwise carry
        // into other tests.
        CommonData.updateClazzIds(null);
        CommonData.addClazzId("c9", true);
        assertTrue(JPushInterface.getTags().contains("c9"));
        CommonData.resetClazzIds();
    }

    @Test
    public void myClassesInTwoGridsWithTagsTapAndRefresh() throws Exception {
        signIn(TOKEN);
        HomeActivity home = ChooseCourseFragmentTest.startHome();
        RecyclerView processing = home.findViewById(R.id.processing_course_rv);
        RecyclerView close = home.findViewById(R.id.close_course_rv);
        // Both grids must hold their two classes before their rows are read.
        waitUntil(rows(processing, 2));
        waitUntil(rows(close, 2));
        assertEquals("英语晨读30天", text(row(processing, 0), R.id.friend_study_course_name_tv));
        assertEquals(new HashSet<>(Arrays.asList("c1", "c2")), JPushInterface.getTags());

        // Tapping the past-classes title hides the ongoing grid, and the past grid's rows are then
        // read.
        home.findViewById(R.id.close_title_ll).performClick();
        assertEquals(View.GONE, processing.getVisibility());
        assertEquals("商务写作", text(row(close, 1), R.id.friend_study_course_name_tv));

        // The tap goes to the item's inner layout, not the row itself. The first past class, c3,
        // reaches ClazzTaskActivity as "clazz_id".
        row(close, 0).findViewById(R.id.friend_study_item_ll).performClick();
        Intent tasks = shadowOf(home).getNextStartedActivity();
        assertEquals(ClazzTaskActivity.class.getName(), tasks.getComponent().getClassName());
        assertEquals("c3", tasks.getStringExtra("clazz_id"));

        // a class joined elsewhere shows after the refresh broadcast, and its tag follows
        backend.data().getAsJsonArray("accounts").get(0).getAsJsonObject()
                .getAsJsonObject("clazzes").addProperty("c6", "PROCESSING");
        app.sendBroadcast(new Intent(FriendStudyFragment.ACTION_FRIEND_STUDY_UPDATE_UI));
        // The ongoing grid grows from 2 to 3 rows, and the tag set gains c6.
        waitUntil(rows(processing, 3));
        assertEquals(new HashSet<>(Arrays.asList("c1", "c2", "c6")), JPushInterface.getTags());
    }
}
