package com.welnolor.shark.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welnolor.shark.MyApplication;
import com.welnolor.shark.util.Record.MediaRecordFunc;

/**
 * @description: 监听电话关闭语音播放和录音
 */
public class PhoneReceiver extends BroadcastReceiver {
    // 日志标记
    private static final String TAG = "PhoneReceiver";

    /**
     * Every broadcast this receiver gets is handled alike, whatever its action: the player is sent
     * cmd 4, and the record popup is told to stop only while recording.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: action" + intent.getAction());
        Intent intent1 = new Intent("AudioPlayerService.player.action");
        intent1.putExtra("cmd", 4);
        MyApplication.getInstance().sendBroadcast(intent1);
        if (MediaRecordFunc.getInstance().isRecord()) {
            Intent intent2 = new Intent("com.welnolor.shark.view.SoundRecordPopwindow:action_stop_record");
            MyApplication.getInstance().sendBroadcast(intent2);
        }
    }
}
