package com.welnolor.shark.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welnolor.shark.MyApplication;
import com.welnolor.shark.service.AudioPlayerService;
import com.welnolor.shark.util.Record.MediaRecordFunc;
import com.welnolor.shark.view.SoundRecordPopwindow;
import com.welnolor.shark.view.ubandaudioview.PlayerManagerReceiver;

/**
 * @description: 监听电话关闭语音播放和录音
 */
public class PhoneReceiver extends BroadcastReceiver {
    // 日志标记
    private static final String TAG = "PhoneReceiver";

    /**
     * Every broadcast this receiver gets is handled alike, whatever its action: the player is sent
     * COMMAND_STOP, and the record popup is told to stop only while recording.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: action" + intent.getAction());
        Intent stopPlayerIntent = new Intent(AudioPlayerService.ACTION_PLAYER);
        stopPlayerIntent.putExtra(PlayerManagerReceiver.COMMAND, PlayerManagerReceiver.COMMAND_STOP);
        MyApplication.getInstance().sendBroadcast(stopPlayerIntent);
        if (MediaRecordFunc.getInstance().isRecord()) {
            Intent stopRecordIntent = new Intent(SoundRecordPopwindow.ACTION_STOP_RECORD);
            MyApplication.getInstance().sendBroadcast(stopRecordIntent);
        }
    }
}
