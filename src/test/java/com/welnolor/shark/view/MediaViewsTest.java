/*
 * Exercises the audio views, the record popup and the video view inside a bare Robolectric
 * activity, with decoding info and failures registered on Robolectric's media shadows. Audio views
 * drive AudioPlayerService, whose PlayerManagerReceiver holds the MediaPlayer and keeps the
 * playback status and current path in static fields. setUp resets those statics and
 * MediaRecordFunc's static instance, marks external storage mounted, then creates the service, and
 * tearDown destroys it unless a test already did. Tests click a control, idle the main looper so
 * broadcasts and callbacks run, and then check the player's shadow state, the control's selected
 * state and the receiver's statics.
 */
package com.welnolor.shark.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welnolor.shark.R;
import com.welnolor.shark.db.bean.MediaFileInfo;
import com.welnolor.shark.service.AudioPlayerService;
import com.welnolor.shark.service.DownloadService;
import com.welnolor.shark.util.Record.MediaRecordFunc;
import com.welnolor.shark.view.ubandaudioview.ChatAudioView;
import com.welnolor.shark.view.ubandaudioview.DefaultAudioView;
import com.welnolor.shark.view.ubandaudioview.PlayerManagerReceiver;
import com.welnolor.shark.view.universalvideoview.UniversalMediaController;
import com.welnolor.shark.view.universalvideoview.UniversalVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

/** Jobs 9-11: audio views through AudioPlayerService, the video view, the record popup. */
@RunWith(RobolectricTestRunner.class)
public class MediaViewsTest {
    /**
     * These URLs are never fetched; media registers them only as data sources the shadow player
     * knows.
     */
    private static final String URL_A = "http://localhost/media/a.mp3";
    private static final String URL_B = "http://localhost/media/b.mp3";

    private Activity activity;
    private LinearLayout content;
    /**
     * Set to null when a test destroys the service itself, so tearDown does not destroy it twice.
     */
    private ServiceController<AudioPlayerService> service;

    @Before
    public void setUp() {
        // statics a new process starts without
        PlayerManagerReceiver.status = PlayerManagerReceiver.STATUS_STOP;
        PlayerManagerReceiver.curPath = null;
        ReflectionHelpers.setStaticField(MediaRecordFunc.class, "mInstance", null);
        // The record test expects its output under the external storage directory, which needs
        // this state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(content);
        // ClazzTaskActivity starts it
        service = Robolectric.buildService(AudioPlayerService.class).create();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    /**
     * The same duration is registered for the URL and for the save path, because the player opens
     * the local copy when one exists and the URL otherwise. The save path is MEDIA_FILE_SAVE_DIR
     * followed directly by the URL's last segment, for example a.mp3.
     */
    private MediaFileInfo media(String url, int duration) {
        MediaFileInfo info = new MediaFileInfo();
        info.setUri(url);
        info.setTitle("t");
        info.setFileSavePath(DownloadService.MEDIA_FILE_SAVE_DIR + new File(url).getName());
        // the device's part: decoding info for what the player opens
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(duration, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(info.getFileSavePath()), new ShadowMediaPlayer.MediaInfo(duration, 0));
        return info;
    }

    private DefaultAudioView audioView(String url) {
        // 180000 ms is three minutes, shown as 03:00 and used as the seek bar's max.
        DefaultAudioView view = new DefaultAudioView(activity, media(url, 180000));
        view.setAudioPath(url);
        content.addView(view);
        return view;
    }

    /**
     * Read from the service's private field on each call, since the player is replaced or dropped
     * between plays.
     */
    private MediaPlayer player() {
        PlayerManagerReceiver receiver = ReflectionHelpers.getField(service.get(), "mPlayerManagerReceiver");
        return receiver.getMediaPlayer();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        idle();
    }

    /**
     * Tries up to 100 times, 20 ms apart, about two seconds in all, idling after each sleep so the
     * posted update can set the text. The final assert reports the last text seen.
     */
    private static void waitForText(TextView tv, String text) throws InterruptedException {
        // UpdateUIThread broadcasts from its own thread
        for (int i = 0; i < 100 && !text.equals(tv.getText().toString()); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(text, tv.getText().toString());
    }

    @Test
    public void audioViewPlaysShowsProgressPausesSeeksAndStopsWithTheService() throws Exception {
        DefaultAudioView view = audioView(URL_A);
        View playIv = view.findViewById(R.id.uav_paly_control_iv);
        // The first click starts playback of the view's URL and selects the control.
        click(view, R.id.uav_paly_control_iv);
        MediaPlayer player = player();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(DataSource.toDataSource(URL_A), shadowOf(player).getDataSource());
        assertTrue(playIv.isSelected());

        // Advancing the main looper by five seconds moves the shadow player's position to 5000 ms,
        // which the view shows as 00:05.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitForText((TextView) view.findViewById(R.id.uav_current_time_tv), "00:05");
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.uav_seekbar);
        assertEquals(180000, seekBar.getMax());
        assertEquals("03:00", ((TextView) view.findViewById(R.id.uav_total_time_tv)).getText().toString());

        click(view, R.id.uav_paly_control_iv);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        assertFalse(playIv.isSelected());

        // Setting the progress alone does not seek. The seek happens in onStopTrackingTouch,
        // called here as a drag would, and it applies while paused.
        seekBar.setProgress(60000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle();
        assertEquals(60000, player.getCurrentPosition());

        // The third click resumes from the paused state.
        click(view, R.id.uav_paly_control_iv);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertTrue(playIv.isSelected());

        // leaving the class screen stops the service
        service.destroy();
        service = null;
        idle();
        // Destroying the service ends the player and returns the static status to STOP.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(PlayerManagerReceiver.STATUS_STOP, PlayerManagerReceiver.status);
    }

    @Test
    public void playingASecondTrackPausesTheFirst() throws Exception {
        DefaultAudioView first = audioView(URL_A);
        // the second one is downloaded: its local copy plays
        MediaFileInfo info = media(URL_B, 60000);
        // An empty file at the save path is enough for the view to play it instead of the URL.
        File local = new File(info.getFileSavePath());
        local.getParentFile().mkdirs();
        local.createNewFile();
        ChatAudioView second = new ChatAudioView(activity, info);
        second.setAudioPath(URL_B);
        content.addView(second);

        click(first, R.id.uav_paly_control_iv);
        MediaPlayer firstPlayer = player();
        // Starting the second track ends the first player rather than pausing it, and the first
        // control is deselected. The new player takes the local path, which curPath records.
        click(second, R.id.uav_chat_paly_control_iv);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(firstPlayer).getState());
        assertFalse(first.findViewById(R.id.uav_paly_control_iv).isSelected());
        assertTrue(second.findViewById(R.id.uav_chat_paly_control_iv).isSelected());
        assertEquals(local.getPath(), PlayerManagerReceiver.curPath);
        assertEquals(DataSource.toDataSource(local.getPath()), shadowOf(player()).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player()).getState());
        // Removes the file so later tests do not find a local copy.
        local.delete();
    }

    @Test
    public void finishedTrackPlaysAgainAndUnplayableTrackShowsStopped() throws Exception {
        DefaultAudioView view = audioView(URL_A);
        click(view, R.id.uav_paly_control_iv);
        // After completion the receiver holds no player, so player() returns null until the next
        // play.
        shadowOf(player()).invokeCompletionListener();
        assertNull(player());
        // A PLAY command with KEY_FIRST false and the same path starts a new player for the
        // finished track.
        activity.sendBroadcast(new Intent(AudioPlayerService.ACTION_PLAYER).putExtra(PlayerManagerReceiver.COMMAND, PlayerManagerReceiver.COMMAND_PLAY)
                .putExtra(PlayerManagerReceiver.KEY_FIRST, false).putExtra(PlayerManagerReceiver.KEY_PATH, URL_A));
        idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player()).getState());

        // the device's part: this one cannot be opened
        DefaultAudioView broken = audioView(URL_B);
        // Registered before the click, so setting URL_B as the data source throws IOException. The
        // status then stays STOP and the control is not selected.
        ShadowMediaPlayer.addException(DataSource.toDataSource(URL_B), new IOException("unreadable"));
        click(broken, R.id.uav_paly_control_iv);
        assertEquals(PlayerManagerReceiver.STATUS_STOP, PlayerManagerReceiver.status);
        assertFalse(broken.findViewById(R.id.uav_paly_control_iv).isSelected());
    }

    /**
     * Showing the popup starts recording; the tests read the recorder right after this with no
     * other step.
     */
    private SoundRecordPopwindow showRecorder() {
        SoundRecordPopwindow popwindow = new SoundRecordPopwindow(activity);
        popwindow.showAtLocation(content, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        return popwindow;
    }

    @Test
    public void recordPopupRecordsAmrUntilTheStopBroadcast() throws Exception {
        SoundRecordPopwindow popwindow = showRecorder();
        View root = popwindow.getContentView();
        // The recorder is read from MediaRecordFunc's private field so its shadow state can be
        // checked.
        MediaRecorder recorder = ReflectionHelpers.getField(MediaRecordFunc.getInstance(), "mMediaRecorder");
        ShadowMediaRecorder shadow = Shadow.extract(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.AMR_NB, shadow.getOutputFormat());
        // The output path lies under a fixed folder on external storage and ends in .amr, matching
        // the AMR_NB format.
        assertTrue(shadow.getOutputPath().startsWith(Environment.getExternalStorageDirectory() + "/Uband/UbandRecord/"));
        assertTrue(shadow.getOutputPath().endsWith(".amr"));
        assertEquals("正在录音", ((TextView) root.findViewById(R.id.pop_sound_record_state_tv)).getText().toString());
        // the popup times with the wall clock, which Robolectric leaves running
        Thread.sleep(1100);
        // Over a second of wall time plus one second of looper time lets the popup's timer post
        // its tick, so the time reads 00:01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:01", ((TextView) root.findViewById(R.id.pop_sound_record_time_tv)).getText().toString());

        // The stop broadcast stops and releases the recorder and changes the state text.
        activity.sendBroadcast(new Intent(SoundRecordPopwindow.ACTION_STOP_RECORD));
        idle();
        assertFalse(MediaRecordFunc.getInstance().isRecord());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
        assertEquals("录音已保存", ((TextView) root.findViewById(R.id.pop_sound_record_state_tv)).getText().toString());
        popwindow.dismiss();
    }

    @Test
    public void phoneCallStopsPlaybackAndRecording() {
        DefaultAudioView view = audioView(URL_A);
        click(view, R.id.uav_paly_control_iv);
        MediaPlayer player = player();
        SoundRecordPopwindow popwindow = showRecorder();
        assertTrue(MediaRecordFunc.getInstance().isRecord());

        // A phone-state broadcast with no extras is enough to stop both: the player ends and is
        // dropped, the statics reset, the control deselects and recording stops.
        activity.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNull(player());
        assertEquals(PlayerManagerReceiver.STATUS_STOP, PlayerManagerReceiver.status);
        assertNull(PlayerManagerReceiver.curPath);
        assertFalse(view.findViewById(R.id.uav_paly_control_iv).isSelected());
        assertFalse(MediaRecordFunc.getInstance().isRecord());
        popwindow.dismiss();
    }

    @Test
    public void videoPlaysLocalCopyElseUrlPausesAndGoesFullscreen() throws Exception {
        // Callbacks append to this in call order, and the last assert compares the whole sequence.
        final StringBuilder calls = new StringBuilder();
        UniversalVideoView.VideoViewCallback callback = new UniversalVideoView.VideoViewCallback() {
            @Override
            public void onScaleChange(Uri uri, boolean isFullscreen, UniversalVideoView universalVideoView, View parentView) {
                // Logs the uri, the fullscreen flag and whether parentView is the video view's
                // current parent.
                calls.append("scale ").append(uri).append(' ').append(isFullscreen).append(' ')
                        .append(parentView == universalVideoView.getParent()).append(';');
            }

            @Override
            public void onPause(MediaPlayer mediaPlayer) {
                calls.append("pause;");
            }

            @Override
            public void onStart(MediaPlayer mediaPlayer) {
                calls.append("start;");
            }

            @Override
            public void onBufferingStart(MediaPlayer mediaPlayer) {
            }

            @Override
            public void onBufferingEnd(MediaPlayer mediaPlayer) {
            }
        };
        // The first frame's save path has a file, so it plays locally; the second frame's path has
        // none, so it plays its URL.
        File local = new File(activity.getFilesDir(), "v.mp4");
        local.createNewFile();
        FrameLayout downloaded = videoFrame("http://localhost/media/v.mp4", local.getPath(), callback);
        FrameLayout online = videoFrame("http://localhost/media/w.mp4", activity.getFilesDir() + "/w.mp4", callback);

        click(downloaded, R.id.uvv_play_iv);
        ShadowVideoView shadow = Shadow.extract(downloaded.getChildAt(0));
        assertEquals(local.getPath(), shadow.getVideoPath());
        click(online, R.id.uvv_play_iv);
        UniversalVideoView vv = (UniversalVideoView) online.getChildAt(0);
        assertEquals("http://localhost/media/w.mp4", ((ShadowVideoView) Shadow.extract(vv)).getVideoURIString());
        assertTrue(vv.isPlaying());

        // A second click on the playing view pauses it.
        click(online, R.id.uvv_play_iv);
        assertFalse(vv.isPlaying());
        // Scaling to fullscreen sets FLAG_FULLSCREEN on the activity's window.
        click(online, R.id.uvv_scale_tv);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Two starts, one per frame, then the online frame's pause, then one scale call to
        // fullscreen carrying its URL, with the frame still the video view's parent.
        assertEquals("start;start;pause;scale http://localhost/media/w.mp4 true true;", calls.toString());
    }

    /** As the task screen builds it: the video view, then its controller, in a frame. */
    private FrameLayout videoFrame(String url, String savePath, UniversalVideoView.VideoViewCallback callback) {
        // The controller gets the info, the video view and true. The video view gets the URL as
        // its path, the save path as its data path and the frame as its parent view, which the
        // scale callback later compares against.
        MediaFileInfo info = new MediaFileInfo();
        info.setUri(url);
        info.setTitle("v");
        FrameLayout layout = new FrameLayout(activity);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        UniversalVideoView vv = new UniversalVideoView(activity);
        UniversalMediaController controller = new UniversalMediaController(activity, info, vv, true);
        vv.setMediaController(controller);
        vv.setVideoViewCallback(callback);
        layout.addView(vv);
        layout.addView(controller);
        vv.setVideoPath(url);
        vv.setDataPath(savePath);
        vv.setParentView(layout);
        content.addView(layout);
        return layout;
    }
}
