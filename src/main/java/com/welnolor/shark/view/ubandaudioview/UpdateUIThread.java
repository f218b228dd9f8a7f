/*
 * A background thread that broadcasts ACTION_UPDATE_UI every 300 ms while two things hold: its
 * thread number matches the receiver's current one, and the receiver's MediaPlayer is playing.
 * Each broadcast carries the running status, the current position, the duration and the file path.
 * The receiver ends the thread by changing its thread number, by pausing, stopping or releasing
 * the player, or by interrupting it. The thread only reads position and duration from the player.
 */
package com.welnolor.shark.view.ubandaudioview;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * 播放进度更新线程：播放期间定时广播当前进度
 */
public class UpdateUIThread extends Thread {
    private static final String TAG = "UpdateUIThread";
    // 进度广播间隔(ms)
    private static final int UPDATE_INTERVAL = 300;

    private PlayerManagerReceiver receiver;
    private Context context;
    /**
     * A generation tag from the receiver; only the thread whose number equals
     * receiver.getThreadNumber() keeps looping.
     */
    private int threadNumber;
    private String path;

    public UpdateUIThread(PlayerManagerReceiver receiver, Context context, int threadNumber, String path) {
        this.receiver = receiver;
        this.context = context;
        this.threadNumber = threadNumber;
        this.path = path;
    }

    @Override
    public void run() {
        Log.d(TAG, "run: threadNumber = " + threadNumber);
        // A new thread number or a stopped or paused player ends this thread.
        while (receiver.getThreadNumber() == threadNumber) {
            // waits first, so a track switched right after starting gets no stale update
            try {
                sleep(UPDATE_INTERVAL);
            } catch (InterruptedException e) {
                break;
            }
            // Checked again after the sleep, since the receiver may have moved on to a newer
            // thread in the meantime.
            if (receiver.getThreadNumber() != threadNumber) {
                break;
            }
            MediaPlayer mediaPlayer = receiver.getMediaPlayer();
            int current, duration;
            try {
                // A paused or finished player ends the loop, so further updates after resuming
                // need a new thread.
                if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
                    break;
                }
                // Position and duration in milliseconds, as MediaPlayer reports them.
                current = mediaPlayer.getCurrentPosition();
                duration = mediaPlayer.getDuration();
            } catch (IllegalStateException e) {
                // released by the receiver meanwhile
                Log.e(TAG, "run: " + e);
                break;
            }
            Intent intent = new Intent(PlayerManagerReceiver.ACTION_UPDATE_UI);
            intent.putExtra(PlayerManagerReceiver.STATUS, PlayerManagerReceiver.STATUS_RUN);
            intent.putExtra(PlayerManagerReceiver.KEY_CURRENT, current);
            intent.putExtra("durationUs", duration);
            intent.putExtra(PlayerManagerReceiver.KEY_PATH, path);
            context.sendBroadcast(intent);
        }
        Log.d(TAG, "run: end " + threadNumber);
    }
}
