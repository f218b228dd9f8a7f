/*
 * Robolectric tests of ClazzTaskActivity for class "c1", as served by the backend. They cover the
 * task and interaction lists, the detail and punch screens that rows and the button open, and
 * downloads. open signs in, empties the media save folder, builds the screen and waits until both
 * lists have rows. row forces a layout pass so that rows exist without a real window. deliver
 * forwards the DownloadService intents the screen queued to a service instance it creates on first
 * use, and stopService destroys that instance after each test. waitForDot polls until a row shows
 * its green completion dot.
 */
package com.welnolor.shark.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welnolor.shark.BackendTestBase;
import com.welnolor.shark.R;
import com.welnolor.shark.db.bean.InteractionDownloadInfo;
import com.welnolor.shark.db.helper.dependence.DbUtil;
import com.welnolor.shark.service.AudioPlayerService;
import com.welnolor.shark.service.DownloadService;
import com.welnolor.shark.service.DownloadServiceTest;
import com.welnolor.shark.util.SharedPreferencesMgr;
import com.welnolor.shark.util.ToastUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

public class ClazzTaskActivityTest extends BackendTestBase {

    /**
     * Set by open; every helper reads its views through this field.
     */
    private ClazzTaskActivity activity;
    /**
     * Null until the first deliver, so tests that never download create no service.
     */
    private ServiceController<DownloadService> mService;

    @After
    public void stopService() {
        if (mService != null) {
            mService.destroy();
        }
    }

    /** Hands the intents the screen started to DownloadService, as the system would; returns how many. */
    private int deliver() {
        if (mService == null) {
            // FileDownloader must be bound before the service is created.
            DownloadServiceTest.bindFileDownloader(app);
            mService = Robolectric.buildService(DownloadService.class).create();
        }
        int count = 0;
        Intent intent;
        // Drains every service start queued on the application. Intents for other services are
        // dropped without being counted, so the return value counts only DownloadService starts.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(DownloadService.class.getName())) {
                // Calls onStartCommand directly with flags 0 and startId 1, because Robolectric
                // does not route started services to an existing instance.
                mService.get().onStartCommand(intent, 0, 1);
                count++;
            }
        }
        return count;
    }

    private void waitForDot(final int rvId, final int position) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Lays the list out again on each poll, so a dot set by a later callback becomes
                // visible.
                return row(rvId, position).findViewById(R.id.clazz_course_green_dot_iv).getVisibility() == View.VISIBLE;
            }
        });
    }

    private void open(String clazzId) throws Exception {
        signIn(TOKEN);
        Intent intent = new Intent(app, ClazzTaskActivity.class).putExtra(ClazzTaskActivity.EXTRA_CLAZZ_ID, clazzId);
        // the save folder outlives a test (its path is fixed when DownloadService loads)
        File[] saved = new File(DownloadService.MEDIA_FILE_SAVE_DIR).listFiles();
        for (int i = 0; saved != null && i < saved.length; i++) {
            saved[i].delete();
        }
        activity = Robolectric.buildActivity(ClazzTaskActivity.class, intent).setup().get();
        // The screen starts AudioPlayerService first; consuming that intent here leaves only later
        // starts for deliver.
        assertEquals(AudioPlayerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // With no class id, no request is made and no rows will come, so there is nothing to wait
        // for.
        if (clazzId != null) {
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Waits for both lists, because the tasks and the interactions arrive
                    // separately; position 2 is the third task and position 1 is the second
                    // interaction.
                    return row(R.id.clazz_graphic_text_rv, 2) != null && row(R.id.clazz_interaction_rv, 1) != null;
                }
            });
        }
    }

    /** The row at position after a layout pass, or null while the list is shorter. */
    private View row(int rvId, int position) {
        RecyclerView rv = activity.findViewById(rvId);
        // Forces the list visible because the list behind the inactive tab may be hidden. The list
        // is measured at 1080×1920 so that the early rows get view holders.
        rv.setVisibility(View.VISIBLE);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // Null when the position is beyond the adapter or was not laid out.
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTasksAndInteractionsAndOpensTheirScreens() throws Exception {
        open("c1");
        assertEquals("英语晨读30天", ((TextView) activity.findViewById(R.id.clazz_name_tv)).getText().toString());
        assertEquals("Day 10 | 时间管理", text(row(R.id.clazz_graphic_text_rv, 1), R.id.clazz_task_title_tv));
        // The info line ends with the download size in megabytes.
        assertTrue(text(row(R.id.clazz_graphic_text_rv, 1), R.id.clazz_task_info_tv).endsWith(" Mb"));
        assertEquals("语法小课堂", text(row(R.id.clazz_graphic_text_rv, 2), R.id.clazz_task_title_tv));
        // a link task has nothing to download
        assertEquals(View.GONE, row(R.id.clazz_graphic_text_rv, 2).findViewById(R.id.clazz_course_download_iv).getVisibility());
        row(R.id.clazz_graphic_text_rv, 1).performClick();
        // The row click starts the detail screen from the activity itself, so its own queue is
        // read rather than the application's.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("t1", detail.getStringExtra("task_target"));
        assertEquals("CLAZZ_TASK", detail.getStringExtra("task_type"));

        activity.findViewById(R.id.clazz_task_punch_fab).performClick();
        Intent punch = shadowOf(activity).getNextStartedActivity();
        assertEquals(PunchDetailActivity.class.getName(), punch.getComponent().getClassName());
        assertEquals("c1", punch.getStringExtra(ClazzTaskActivity.EXTRA_CLAZZ_ID));

        // p2 has no media: its download marks it complete at once
        activity.findViewById(R.id.clazz_interaction_tab_ll).performClick();
        View p2 = row(R.id.clazz_interaction_rv, 1);
        assertEquals("每日一句", text(p2, R.id.clazz_task_title_tv));
        p2.findViewById(R.id.clazz_course_download_iv).performClick();
        // Checked right after the click without waiting, so marking a media-less interaction
        // complete happens synchronously.
        assertEquals(View.VISIBLE, p2.findViewById(R.id.clazz_course_green_dot_iv).getVisibility());
        assertTrue(DbUtil.getInteractionDownloadHelper().query("p2").isDown());
    }

    @Test
    public void batchDownloadMarksTaskRowComplete() throws Exception {
        open("c1");
        View t1 = row(R.id.clazz_graphic_text_rv, 1);
        assertEquals(View.VISIBLE, t1.findViewById(R.id.clazz_course_download_iv).getVisibility());
        t1.findViewById(R.id.clazz_course_download_iv).performClick();
        // One click on the download icon of t1 queues two DownloadService starts, and both must be
        // delivered before the row can complete.
        assertEquals(2, deliver());
        waitForDot(R.id.clazz_graphic_text_rv, 1);
        // Once complete, the download icon is hidden in place of the dot.
        assertEquals(View.GONE, row(R.id.clazz_graphic_text_rv, 1).findViewById(R.id.clazz_course_download_iv).getVisibility());
    }

    /** Another app's broadcast does not reach the rows, and a reused row drops the last task's state. */
    @Test
    public void rowsShowOnlyTheirOwnDownloadState() throws Exception {
        open("c1");
        // Sent as a global broadcast, not through LocalBroadcastManager. After idling, t1 still
        // shows its download icon.
        app.sendBroadcast(new Intent(DownloadService.ACTION_DOWNLOAD_BATCH_UPDATE_UI));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, row(R.id.clazz_graphic_text_rv, 1).findViewById(R.id.clazz_course_download_iv).getVisibility());

        RecyclerView rv = activity.findViewById(R.id.clazz_graphic_text_rv);
        RecyclerView.Adapter adapter = rv.getAdapter();
        // Binding one holder to position 1 and then to position 2 reproduces a recycled row; the
        // link task at 2 must hide the icon that t1 showed.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(1));
        adapter.bindViewHolder(holder, 1);
        adapter.bindViewHolder(holder, 2);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.clazz_course_download_iv).getVisibility());
    }

    @Test
    public void interactionDownloadsEachFileOnceThenOpensDialogue() throws Exception {
        open("c1");
        activity.findViewById(R.id.clazz_interaction_tab_ll).performClick();
        row(R.id.clazz_interaction_rv, 0).findViewById(R.id.clazz_course_download_iv).performClick();
        // The interaction download queues its service starts asynchronously after the click, so
        // the test waits for the first one before delivering.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(app).peekNextStartedService() != null;
            }
        });
        // p1 uses lesson1.wav in two dialogs, and video1.mp4
        assertEquals(2, deliver());
        waitForDot(R.id.clazz_interaction_rv, 0);
        // queued twice, the shared file's second task drew FileDownloader's warn: toast 下载失败
        assertNull(ShadowToast.getTextOfLatestToast());
        // Once downloaded, a row click opens the dialogue; nextStartedActivity waits for that
        // start on the application queue.
        row(R.id.clazz_interaction_rv, 0).performClick();
        assertEquals("p1", nextStartedActivity().getStringExtra("playId"));
    }

    @Test
    public void noClazzIdToastsAndRequestsNothing() throws Exception {
        open(null);
        // The missing id produces the failure toast, and the backend records no request at all.
        assertEquals(ToastUtil.MSG_GET_FAILURE, ShadowToast.getTextOfLatestToast());
        assertTrue(backend.requests().isEmpty());
    }

    @Test
    public void interactionNotDownloadedAsksForDownloadFirst() throws Exception {
        open("c1");
        View p1 = row(R.id.clazz_interaction_rv, 0);
        assertEquals(View.VISIBLE, p1.findViewById(R.id.clazz_course_download_iv).getVisibility());
        p1.performClick();
        assertEquals(ToastUtil.MSG_FIRST_DOWNLOAD, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void changedInteractionClearsDownloadedFlag() throws Exception {
        // Records an update time and a downloaded flag for p1 before opening. After the list
        // loads, the flag is false and the icon is shown, so the list's update time for p1 must
        // count as a change.
        SharedPreferencesMgr.setDialogueUpdateTime(app, "p1", "2017-07-01 00:00:00");
        DbUtil.getInteractionDownloadHelper().insertOrUpdate(new InteractionDownloadInfo("p1", true));
        open("c1");
        assertFalse(DbUtil.getInteractionDownloadHelper().query("p1").isDown());
        assertEquals(View.VISIBLE, row(R.id.clazz_interaction_rv, 0).findViewById(R.id.clazz_course_download_iv).getVisibility());
    }
}
