/*
 * Tests the task detail screen for its two task types. A class task loads from the backend and is
 * shown as a column of views, including text, an image, an audio player and a video player with
 * its controller; the test also checks how back behaves in fullscreen. A link task only loads its
 * URL into the WebView and hides the column. open passes the type and target as intent extras.
 */
package com.welnolor.shark.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnolor.shark.BackendTestBase;
import com.welnolor.shark.R;
import com.welnolor.shark.view.TaskDetailTitleView;
import com.welnolor.shark.view.ubandaudioview.DefaultAudioView;
import com.welnolor.shark.view.universalvideoview.UniversalMediaController;
import com.welnolor.shark.view.universalvideoview.UniversalVideoView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

public class TaskDetailActivityTest extends BackendTestBase {

    /**
     * Builds the screen for class c1 with the given task type and target, and the task name as
     * extra.
     */
    private TaskDetailActivity open(String type, String target) {
        Intent intent = new Intent(app, TaskDetailActivity.class)
                .putExtra("clazz_id", "c1").putExtra("task_type", type)
                .putExtra("task_target", target).putExtra("task_name", "任务");
        return Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().get();
    }

    @Test
    public void clazzTaskRendersTextImageAudioAndVideoSections() throws Exception {
        signIn(TOKEN);
        TaskDetailActivity activity = open(TaskDetailActivity.TASK_TYPE_CLAZZ_TASK, "t1");
        final ViewGroup content = activity.findViewById(R.id.task_detail_content_ll);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Six children in the content column mean every section has been added.
                return content.getChildCount() == 6;
            }
        });
        assertEquals("Day 10 | 时间管理", ((TextView) activity.findViewById(R.id.task_detail_title_tv)).getText().toString());
        assertEquals("英语晨读30天", ((TextView) activity.findViewById(R.id.title_actionbar)).getText().toString());
        assertTrue(content.getChildAt(0) instanceof TaskDetailTitleView);
        ViewGroup first = (ViewGroup) content.getChildAt(1);
        assertEquals("今天跟读下面的音频，然后录下自己的朗读。", ((TextView) first.getChildAt(0)).getText().toString());
        assertTrue(first.getChildAt(1) instanceof ImageView);
        DefaultAudioView audio = (DefaultAudioView) first.getChildAt(2);
        assertEquals("第十课 跟读", ((TextView) audio.findViewById(R.id.uav_audio_name_tv)).getText().toString());
        // The fourth child is a section whose second child is the frame holding the video view and
        // its controller.
        FrameLayout video = (FrameLayout) ((ViewGroup) content.getChildAt(3)).getChildAt(1);
        assertTrue(video.getChildAt(0) instanceof UniversalVideoView);
        final TextView size = ((UniversalMediaController) video.getChildAt(1)).findViewById(R.id.uvv_size_tv);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The size label is filled in later, so the test waits for the M suffix.
                return size.getText().toString().endsWith("M");
            }
        });
        long bytes = new java.io.File("stubs/server/media/video1.mp4").length();
        // Expected text is bytes / 1048576 formatted with ".0"; for example 2621440 bytes gives
        // 2.5 and the label "2.5M".
        assertEquals(new java.text.DecimalFormat(".0").format(bytes / 1048576f) + "M", size.getText().toString());
        ViewGroup last = (ViewGroup) content.getChildAt(5);
        assertEquals("本周六晚八点有直播答疑。", ((TextView) last.getChildAt(0)).getText().toString());

        // back in fullscreen only leaves it; back again closes the page
        video.getChildAt(1).findViewById(R.id.uvv_scale_tv).performClick();
        pressBack(activity);
        assertFalse(activity.isFinishing());
        assertFalse(((UniversalVideoView) video.getChildAt(0)).isFullscreen());
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    private static void pressBack(TaskDetailActivity activity) {
        // An activity handles the back key on the up event that follows a down, so both events are
        // sent.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void linkTaskLoadsItsUrl() {
        // A link task needs no sign-in; its target is a page the backend serves.
        String url = backend.baseUrl() + "media/grammar.html";
        TaskDetailActivity activity = open(TaskDetailActivity.TASK_TYPE_LINK, url);
        WebView webView = activity.findViewById(R.id.task_detail_wv);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, webView.getVisibility());
        // Only the WebView is shown for a link task, and the content column is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.task_detail_content_ll).getVisibility());
    }
}
