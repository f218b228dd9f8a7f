/*
 * Drives a single MediaPlayer from broadcast intents and reports each state change back as an
 * ACTION_UPDATE_UI broadcast. Senders put a COMMAND code and a KEY_PATH, and for some commands
 * KEY_FIRST or KEY_CURRENT. onReceive picks the branch, playMusic rebuilds the player for a path,
 * and updateUI sends the current status with a path. The static status and curPath are shared by
 * every instance, and the branches read them to tell whether the requested path is the one already
 * loaded. threadNumber is redrawn when playback changes and is handed to each UpdateUIThread
 * started alongside a track.
 */
package com.welnolor.shark.view.ubandaudioview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

/**
 *功能描述：播放管理BroadcastReceiver
 *
 */

public class PlayerManagerReceiver  extends BroadcastReceiver {

    private static final String TAG = PlayerManagerReceiver.class.getName();

    public static final String COMMAND = "cmd";
    public static final int COMMAND_INIT = 0x01;
    public static final int COMMAND_PLAY = 0x02;
    public static final int COMMAND_PAUSE = 0x03;
    public static final int COMMAND_STOP = 0x04;
    public static final int COMMAND_PROGRESS = 0x05;
    public static final String KEY_PATH = "path";
    public static final String KEY_CURRENT = "current";
    public static final String KEY_FIRST = "first";
    public static final String ACTION_UPDATE_UI = "com.welnolor.shark.view.ubandaudioview.PlayerManagerReceiver:action_update_ui";
    public static final String STATUS = "status";
    public static final int STATUS_PLAY = 0x01;
    public static final int STATUS_PAUSE = 0x02;
    public static final int STATUS_RUN = 0x03;
    public static final int STATUS_STOP = 0x00;
    /**
     * Static and overwritten by playMusic, the completion listener and the command branches;
     * updateUI sends whatever value it holds at that moment.
     */
    public static int status = STATUS_STOP;
    /**
     * 上下文
     */
    private Context context;
    /**
     * 控制音频的播放
     */
    private MediaPlayer mediaPlayer;
    /**
     * Path of the last track that started successfully; null until then and after COMMAND_STOP.
     * The completion listener leaves it set.
     */
    public static String curPath;
    private int threadNumber;

    public PlayerManagerReceiver(Context context) {
        Log.d(TAG, "PlayerManagerReceiver: ");
        this.context = context;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        NumberRandom();
    }

    //获得广播数据
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing COMMAND extra is read as COMMAND_INIT, which only redraws threadNumber.
        int cmd = intent.getIntExtra(COMMAND, COMMAND_INIT);
        Log.d(TAG, "cmd = "+cmd);
        String path = intent.getStringExtra(KEY_PATH);
        switch (cmd) {
            case COMMAND_PLAY:
                status = STATUS_PLAY;
                if (path != null) {
                    // KEY_FIRST defaults to true, so a PLAY without it rebuilds the player even
                    // for the path already loaded.
                    boolean first = intent.getBooleanExtra(KEY_FIRST, true);
                    if (first){//首次进入播放
                        // Example: curPath is a.mp3 and b.mp3 arrives. a.mp3 is broadcast as
                        // paused, b.mp3 is played, and b.mp3 is then broadcast with the status
                        // playMusic left.
                        if (curPath != null){
                            if (!path.equals(curPath)){
                                status = STATUS_PAUSE;
                                updateUI(curPath);
                            }
                        }
                        playMusic(path);
                    }else if (mediaPlayer == null) {// 播放完或停止后播放器已释放，重新播放
                        playMusic(path);
                    }else {//如果不是首次进入就判断path是否改变
                        if (!path.equals(curPath)) {//如果path改变了就把原来的path设置成暂停
                            if (mediaPlayer != null) {
                                NumberRandom();
                                status = STATUS_PAUSE;
                                updateUI(curPath);
                                playMusic(path);
                                // playMusic sets curPath only when the track started.
                                if (path.equals(curPath)) status = STATUS_PLAY;
                                updateUI(path);
                            }
                        }else {//否则就直接播放
                            if (mediaPlayer != null) {
                                // Same path and a live player: playback resumes from the paused
                                // position without preparing again.
                                mediaPlayer.start();
                                new UpdateUIThread(this, context, threadNumber, path).start();
                            }
                        }
                    }
                    // After a failed playMusic the status is STATUS_STOP, so the path is announced
                    // as stopped.
                    updateUI(path);
                }
                break;
            case COMMAND_PAUSE:
                // Status becomes paused even when no player exists, for instance after a track
                // completed.
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
                status = STATUS_PAUSE;
                if (path != null){
                    updateUI(path);
                }
                break;
            case COMMAND_STOP:
                NumberRandom();
                status = STATUS_STOP;
                // Cleared first; the stop broadcast still names the path that was playing.
                String stoppedPath = curPath;
                curPath = null;
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                updateUI(stoppedPath);
                break;
            case COMMAND_PROGRESS:
                int cur = intent.getIntExtra(KEY_CURRENT, 0);
                // TextUtils.equals treats two nulls as equal. A different path switches tracks and
                // then seeks the new player. With no player, as after a stop or a completed track,
                // nothing happens.
                if (!TextUtils.equals(path, curPath)) {
                    if (mediaPlayer != null) {
                        NumberRandom();
                        status = STATUS_PAUSE;
                        updateUI(curPath);
                        playMusic(path);
                        mediaPlayer.seekTo(cur);
                        if (TextUtils.equals(path, curPath)) status = STATUS_PLAY;
                        updateUI(path);
                    }
                }else {
                    if (mediaPlayer != null) {
                        mediaPlayer.seekTo(cur);
                    }
                }
                break;
            case COMMAND_INIT:
                // Falls through to default; the only effect is a fresh threadNumber.
                NumberRandom();
            default:
                break;
        }
    }

    /**
     * 播放音频
     */
    private void playMusic(String path) {
        Log.d(TAG, "playMusic: ");
        NumberRandom();
        // The previous player is released every time, so switching tracks discards its position.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        File file = new File(path);
        if(!file.exists()) {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        // At the natural end the player is stopped, released and nulled, and status becomes
        // STATUS_STOP. No broadcast is sent and curPath is kept.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            Log.d(TAG, "playMusic onCompletion: ");
            NumberRandom();
            status = STATUS_STOP;
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }});
        try {
            // prepare() is synchronous, so this blocks until the source is ready; an exception
            // here leaves curPath untouched.
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
            status = STATUS_PLAY;
            new UpdateUIThread(this, context, threadNumber, path).start();
            curPath = path;
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing plays: callers broadcast the stop, not a play.
            status = STATUS_STOP;
        }
    }

    /**
     * Truncates Math.random()*100 to an int in 0..99 and redraws while it equals the current
     * value. For example, with threadNumber 42 a draw of 42 is rejected and 17 is accepted.
     */
    private void NumberRandom(){
        Log.d(TAG, "NumberRandom: ");
        int j;
        do {
            j = (int) (Math.random() * 100);
        } while (j == threadNumber);
        threadNumber = j;
    }

    private void updateUI(String path){
        Log.d(TAG, "updateUI: ");
        Intent intent = new Intent(ACTION_UPDATE_UI);
        intent.putExtra(STATUS, status);
        intent.putExtra(KEY_PATH, path);
        context.sendBroadcast(intent);
    }

    /**
     * Null after COMMAND_STOP or a completed track, until the next playMusic.
     */
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public int getThreadNumber() {
        return threadNumber;
    }
}
