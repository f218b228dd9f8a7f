/*
 * Service that exists to host a PlayerManagerReceiver: onCreate registers it for the ACTION_PLAYER
 * broadcast, and onDestroy unregisters it, then hands it a stop command directly so playback ends
 * with the service. Binding is not supported, since onBind returns null.
 */
package com.welnolor.shark.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import com.welnolor.shark.view.ubandaudioview.PlayerManagerReceiver;

/**
 * 音频播放服务：运行期间注册PlayerManagerReceiver接收播放命令
 */
public class AudioPlayerService extends Service {
    private static final String TAG = "AudioPlayerService";
    public static final String ACTION_PLAYER = "AudioPlayerService.player.action";

    private PlayerManagerReceiver mPlayerManagerReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate: ");
        mPlayerManagerReceiver = new PlayerManagerReceiver(this);
        // The registration lasts until onDestroy; senders broadcast ACTION_PLAYER with a COMMAND
        // extra.
        registerReceiver(mPlayerManagerReceiver, new IntentFilter(ACTION_PLAYER));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        // Unregistering first means no broadcast command can arrive after the stop below.
        unregisterReceiver(mPlayerManagerReceiver);
        // COMMAND_STOP resets the shared status and path and releases the player.
        Intent stopIntent = new Intent(ACTION_PLAYER);
        stopIntent.putExtra(PlayerManagerReceiver.COMMAND, PlayerManagerReceiver.COMMAND_STOP);
        try {
            // The stop goes to onReceive directly, not by broadcast, because the receiver is no
            // longer registered.
            mPlayerManagerReceiver.onReceive(this, stopIntent);
        } catch (IllegalStateException e) {
            // stop() fails on a player that never played; release it anyway
            Log.e(TAG, "onDestroy: " + e);
            MediaPlayer mediaPlayer = mPlayerManagerReceiver.getMediaPlayer();
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        }
    }
}
