/*
 * Robolectric tests of HomeActivity, reached by building LoginActivity with a stored token and
 * then launching the activity that it starts. The first test checks the three-page pager and its
 * tabs, the user name, the update dialog and where its button leads, and the two-press back to the
 * launcher. The second makes the version check return the installed code and expects no dialog. It
 * swaps RxJava's io scheduler for one that runs at once, and resetRx restores it after each test.
 */
package com.welnolor.shark.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.welnolor.shark.BackendTestBase;
import com.welnolor.shark.R;
import com.welnolor.shark.view.MyViewPager;
import com.yinglan.alphatabs.AlphaTabsIndicator;

import io.reactivex.Scheduler;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class HomeActivityTest extends BackendTestBase {

    @After
    public void resetRx() {
        // Undoes any scheduler handler, so a later test gets real io threads again.
        RxJavaPlugins.reset();
    }

    /** Logs in with the stored token and opens the home screen the login starts. */
    private HomeActivity home() throws Exception {
        signIn(TOKEN);
        // With a token stored, the login screen starts the home screen without any click;
        // nextStartedActivity waits for that start.
        Robolectric.buildActivity(LoginActivity.class).setup();
        return Robolectric.buildActivity(HomeActivity.class, nextStartedActivity()).setup().get();
    }

    /**
     * Returns the first AlertDialog among the shown dialogs, or null when none has been shown.
     */
    private static AlertDialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    @Test
    public void homeShowsThreePagesUpdateDialogAndGoesHomeOnDoubleBack() throws Exception {
        final HomeActivity home = home();
        MyViewPager pager = (MyViewPager) home.findViewById(R.id.view_pager);
        AlphaTabsIndicator bar = (AlphaTabsIndicator) home.findViewById(R.id.bottomBar);
        assertEquals(3, pager.getAdapter().getCount());
        // The pager opens on the middle page, index 1 of 3, and the tab at index 1 is selected to
        // match.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(bar.getChildAt(1).isSelected());
        bar.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("鲨鲨同学", ((TextView) home.findViewById(R.id.user_name_tv)).getText().toString());

        // server versionCode 2 > installed 1
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return updateDialog() != null;
            }
        });
        AlertDialog dialog = updateDialog();
        assertEquals("1. 打卡日历更清楚\n2. 修复已知问题", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button opens the update page as an ACTION_VIEW on the backend's base URL
        // plus "media/update.html".
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(backend.baseUrl() + "media/update.html", view.getDataString());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed: it shows a toast and starts nothing. The second press,
        // made while the toast's window is still open, starts the home-category intent.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次返回到桌面", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void versionNotHigherShowsNoDialog() throws Exception {
        // requests run at once, so the answer is in when the main looper idles
        RxJavaPlugins.setIoSchedulerHandler(new Function<Scheduler, Scheduler>() {
            @Override
            public Scheduler apply(Scheduler scheduler) {
                return Schedulers.trampoline();
            }
        });
        // Lowers the served versionCode to "1", equal to the installed one, before home() requests
        // it.
        backend.data().getAsJsonObject("version").addProperty("versionCode", "1");
        home();
        shadowOf(Looper.getMainLooper()).idle();
        // The check was made, so the absent dialog comes from the version comparison and not from
        // a missing request.
        assertTrue(backend.requests().contains("GET version"));
        assertNull(updateDialog());
    }
}
