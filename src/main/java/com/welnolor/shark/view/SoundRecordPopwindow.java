/*
 * A full-width popup card that drives MediaRecordFunc's shared recorder. Showing it registers a
 * stop-broadcast receiver and starts recording. The button calls stopRecord or startRecord
 * depending on the recorder's isRecord flag, and dismiss stops any recording and unregisters the
 * receiver. While recording, timeRunnable reposts itself every second to show the time elapsed
 * since startTime as mm:ss. Any component can end a recording, without holding a reference to the
 * popup, by broadcasting ACTION_STOP_RECORD while the card is shown.
 */
package com.welnolor.shark.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnolor.shark.R;
import com.welnolor.shark.util.Record.MediaRecordFunc;
import com.welnolor.shark.view.ubandaudioview.DefaultAudioView;

/**
 * 录音卡片：显示后开始录音，显示录音时长，可停止和重录
 */
public class SoundRecordPopwindow extends PopupWindow {
    private static final String TAG = "SoundRecordPopwindow";
    public static final String ACTION_STOP_RECORD = "com.welnolor.shark.view.SoundRecordPopwindow:action_stop_record";

    private Activity activity;
    private TextView stateTv, timeTv, recordBtn;
    /**
     * Wall-clock milliseconds when the current recording began; the time label shows now minus
     * this value.
     */
    private long startTime;
    /**
     * Bound to the looper of the thread that constructs the popup, and timeRunnable runs on that
     * thread.
     */
    private Handler handler = new Handler();
    private StopRecordReceiver stopRecordReceiver;

    // 每秒刷新录音时长
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            timeTv.setText(DefaultAudioView.formatTime("mm:ss", System.currentTimeMillis() - startTime));
            // Reschedules itself each second until stopRecord or the next startRecord removes it.
            handler.postDelayed(this, 1000);
        }
    };

    public SoundRecordPopwindow(Activity activity) {
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_sound_record, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Not dismissed by outside touches: the page closes it only when not recording.
        setOutsideTouchable(false);
        setBackgroundDrawable(ContextCompat.getDrawable(activity, R.color.colorBgWhite));
        stateTv = (TextView) view.findViewById(R.id.pop_sound_record_state_tv);
        timeTv = (TextView) view.findViewById(R.id.pop_sound_record_time_tv);
        recordBtn = (TextView) view.findViewById(R.id.pop_sound_record_btn);
        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the recorder singleton instead of keeping a local flag, so the button
                // follows the recorder's real state even after a stop by broadcast.
                if (MediaRecordFunc.getInstance().isRecord()) {
                    stopRecord();
                } else {
                    startRecord();
                }
            }
        });
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Registered on each show and released in dismiss; a non-null stopRecordReceiver marks a
        // live registration.
        stopRecordReceiver = new StopRecordReceiver();
        activity.registerReceiver(stopRecordReceiver, new IntentFilter(ACTION_STOP_RECORD));
        startRecord();
    }

    @Override
    public void dismiss() {
        Log.d(TAG, "dismiss: ");
        // Stops first, so the file is finished before the card goes away.
        if (MediaRecordFunc.getInstance().isRecord()) {
            stopRecord();
        }
        // Guards dismiss without a prior show, or a second dismiss, because unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        if (stopRecordReceiver != null) {
            activity.unregisterReceiver(stopRecordReceiver);
            stopRecordReceiver = null;
        }
        super.dismiss();
    }

    private void startRecord() {
        if (MediaRecordFunc.getInstance().startRecordAndFile()) {
            startTime = System.currentTimeMillis();
            stateTv.setText("正在录音");
            recordBtn.setText("停止");
            // Removing before posting keeps exactly one timer chain running when a recording
            // starts again.
            handler.removeCallbacks(timeRunnable);
            handler.post(timeRunnable);
        } else {
            // On failure the timer is left as it is and the button offers another attempt.
            stateTv.setText("录音失败");
            recordBtn.setText("录音");
        }
    }

    private void stopRecord() {
        MediaRecordFunc.getInstance().stopRecordAndFile();
        handler.removeCallbacks(timeRunnable);
        stateTv.setText("录音已保存");
        recordBtn.setText("录音");
    }

    private class StopRecordReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "StopRecordReceiver: ");
            // Acts only while recording, so a broadcast that arrives when idle does not overwrite
            // the label with the saved state.
            if (MediaRecordFunc.getInstance().isRecord()) {
                stopRecord();
            }
        }
    }
}
