/*
 * Chat-screen audio player row for one track, with a play/pause button, a seek bar and current and
 * total time labels. Taps and seek releases become broadcasts with action
 * AudioPlayerService.ACTION_PLAYER. Each carries a command and either the local save path, when
 * the file already exists in DownloadService.MEDIA_FILE_SAVE_DIR, or the network URI. While the
 * view is attached to a window, a PlayReceiver listens for PlayerManagerReceiver.ACTION_UPDATE_UI
 * and updates the button and seek bar for broadcasts about this track only; the bar's change
 * listener then refreshes the time labels. setAudioPath must be called before taps do anything,
 * since both send paths are skipped while mUri is null.
 */
package com.welnolor.shark.view.ubandaudioview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welnolor.shark.R;
import com.welnolor.shark.db.bean.MediaFileInfo;
import com.welnolor.shark.service.AudioPlayerService;
import com.welnolor.shark.service.DownloadService;
import com.welnolor.shark.util.DownloadUtil;

import java.util.Locale;

/**
 * 聊天界面音频播放view
 */

public class ChatAudioView extends LinearLayout {
    private final static String TAG = "ChatAudioView";
    /**
     * Supplies the local save path read by play, the seek listener and PlayReceiver; only the
     * (Context, MediaFileInfo) constructor assigns it.
     */
    private MediaFileInfo mediaFileInfo;
    private Context mContext;
    //音频网络地址
    private String mUri;
    //音频进度条
    private SeekBar mSeekBar;
    //播放控制按钮
    private ImageView playIv;
    //当前时间、总时间
    private TextView curTimeTv,totalTimeTv;

    /**
     * current and duration come from PlayReceiver broadcasts, and the seek bar also overwrites
     * current; mProgress holds the last bar position, sent as the seek target when a drag ends.
     * duration stays 0 until the first broadcast arrives.
     */
    private int current, duration, mProgress;

    /**
     * Created anew on each attach and unregistered on detach; null until the first attach.
     */
    private PlayReceiver playReceiver;

    /**
     * Assigns mediaFileInfo, which play, the seek listener and PlayReceiver dereference to get the
     * save path.
     */
    public ChatAudioView(Context context, MediaFileInfo info) {
        super(context);
        this.mediaFileInfo = info;
        init(context);
    }

    public ChatAudioView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChatAudioView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Inflating with this view as root attaches the layout's children directly to this
        // LinearLayout, so initView can look them up.
        View viewRoot = LayoutInflater.from(mContext).inflate(R.layout.chat_audio_view, this);
        initView(viewRoot);
    }

    private void initView(View v) {
        playIv = (ImageView) v.findViewById(R.id.uav_chat_paly_control_iv);
        curTimeTv = (TextView) v.findViewById(R.id.uav_chat_current_time_tv);
        totalTimeTv = (TextView) v.findViewById(R.id.uav_chat_total_time_tv);
        mSeekBar = (SeekBar) v.findViewById(R.id.uav_chat_seekbar);
        playIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Kept so onStopTrackingTouch can send the position where the finger was lifted.
                mProgress = progress;
                // The time label follows the bar, dragged or played.
                current = progress;
                initTime();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.d(TAG, "onStartTrackingTouch: ");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d(TAG, "onStopTrackingTouch: ");
                //发送广播
                if (mUri != null) {
                    Intent intent = new Intent(AudioPlayerService.ACTION_PLAYER);
                    intent.putExtra(PlayerManagerReceiver.COMMAND, PlayerManagerReceiver.COMMAND_PROGRESS);
                    intent.putExtra(PlayerManagerReceiver.KEY_CURRENT, mProgress);
                    // Prefers the downloaded copy: if a file for mUri exists in
                    // MEDIA_FILE_SAVE_DIR, the player is given mediaFileInfo's save path;
                    // otherwise it gets mUri itself.
                    if (DownloadUtil.isExist(DownloadService.MEDIA_FILE_SAVE_DIR, mUri)) {
                        intent.putExtra(PlayerManagerReceiver.KEY_PATH, mediaFileInfo.getFileSavePath());
                    } else {
                        intent.putExtra(PlayerManagerReceiver.KEY_PATH, mUri);
                    }
                    mContext.sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * Picks the command from the player's shared state. Paused on this track resumes with
     * COMMAND_PLAY and first=false. Playing this track sends COMMAND_PAUSE. Any other track or
     * state starts over with COMMAND_PLAY and first=true.
     */
    private void play() {
        if (mUri != null) {
            Intent intent = new Intent(AudioPlayerService.ACTION_PLAYER);
            if (PlayerManagerReceiver.status == PlayerManagerReceiver.STATUS_PAUSE) {
                // The player's curPath may hold either this view's URI or its save path, so both
                // are compared.
                if (mUri.equals(PlayerManagerReceiver.curPath) || mediaFileInfo.getFileSavePath().equals(PlayerManagerReceiver.curPath)) {
                    intent.putExtra(PlayerManagerReceiver.COMMAND, PlayerManagerReceiver.COMMAND_PLAY);
                    intent.putExtra(PlayerManagerReceiver.KEY_FIRST, false);
                } else {
                    intent.putExtra(PlayerManagerReceiver.COMMAND, PlayerManagerReceiver.COMMAND_PLAY);
                    intent.putExtra(PlayerManagerReceiver.KEY_FIRST, true);
                }
            } else if (PlayerManagerReceiver.status == PlayerManagerReceiver.STATUS_PLAY) {
                if (mUri.equals(PlayerManagerReceiver.curPath) || mediaFileInfo.getFileSavePath().equals(PlayerManagerReceiver.curPath)) {
                    intent.putExtra(PlayerManagerReceiver.COMMAND, PlayerManagerReceiver.COMMAND_PAUSE);
                } else {
                    intent.putExtra(PlayerManagerReceiver.COMMAND, PlayerManagerReceiver.COMMAND_PLAY);
                    intent.putExtra(PlayerManagerReceiver.KEY_FIRST, true);
                }
            } else {
                intent.putExtra(PlayerManagerReceiver.COMMAND, PlayerManagerReceiver.COMMAND_PLAY);
                intent.putExtra(PlayerManagerReceiver.KEY_FIRST, true);
            }
            // Uses the same choice of local save path over network URI as the seek release.
            if (DownloadUtil.isExist(DownloadService.MEDIA_FILE_SAVE_DIR, mUri)) {
                intent.putExtra(PlayerManagerReceiver.KEY_PATH, mediaFileInfo.getFileSavePath());
            } else {
                intent.putExtra(PlayerManagerReceiver.KEY_PATH, mUri);
            }
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Must be set before play or a seek sends anything; it is also one of the two paths
     * PlayReceiver accepts.
     */
    public void setAudioPath(String path) {
        mUri = path;
    }


    private void initTime() {
        curTimeTv.setText(formatTime(current));
        totalTimeTv.setText(formatTime(duration));
    }

    private String formatTime(long time) {
        return formatTime("mm:ss", time);
    }

    /**
     * Splits milliseconds into whole minutes and seconds, pads each to two digits, then
     * substitutes them for mm and ss in pattern. Example: 125000 gives m = 2 and s = 5, so mm:ss
     * becomes 02:05; minutes are not wrapped at an hour, so 3725000 gives 62:05.
     */
    public static String formatTime(String pattern, long milli) {
        int m = (int) (milli / (60 * 1000));
        int s = (int) ((milli / 1000) % 60);

        String mm = String.format(Locale.getDefault(), "%02d", m);
        String ss = String.format(Locale.getDefault(), "%02d", s);

        return pattern.replace("mm", mm).replace("ss", ss);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, "onAttachedToWindow: registerPlayReceiver");
        // Tying registration to the window lifecycle means each attached instance receives player
        // updates and a detached one holds no registered receiver.
        registerPlayReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(TAG, "onDetachedFromWindow: unRegister");
        unRegisterPlayReceiver();
    }

    private void registerPlayReceiver() {
        playReceiver = new PlayReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PlayerManagerReceiver.ACTION_UPDATE_UI);
        mContext.registerReceiver(playReceiver, intentFilter);
    }

    private void unRegisterPlayReceiver() {
        // The null check covers a detach with no prior attach, when no receiver was ever created.
        if (playReceiver != null) mContext.unregisterReceiver(playReceiver);
    }

    /**
     * Each attached player view receives every ACTION_UPDATE_UI broadcast, and the path filter
     * below lets only the view showing the reported track change.
     */
    class PlayReceiver extends BroadcastReceiver {

        private int status;
        private String path;

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "PlayReceiver: ");
            // Missing extras fall back to STATUS_STOP, position 0 and a duration of 100.
            status = intent.getIntExtra(PlayerManagerReceiver.STATUS, PlayerManagerReceiver.STATUS_STOP);
            current = intent.getIntExtra(PlayerManagerReceiver.KEY_CURRENT, 0);
            duration = intent.getIntExtra("durationUs", 100);
            path = intent.getStringExtra(PlayerManagerReceiver.KEY_PATH);
            Log.d(TAG, "onReceive: status = " + status);
            Log.d(TAG, "onReceive: path = " + path);
            Log.d(TAG, "onReceive: mUri = " + mUri);
            // Accepts the update if it names this track in either form, the local save path or the
            // network URI.
            if (path != null && (path.equals(mediaFileInfo.getFileSavePath()) || path.equals(mUri))) {
                switch (status) {
                    case PlayerManagerReceiver.STATUS_STOP: //end
                        // The button's selected state mirrors playback: true for PLAY and RUN,
                        // false for STOP and PAUSE.
                        playIv.setSelected(false);
                        break;
                    case PlayerManagerReceiver.STATUS_PLAY: //playing
                        playIv.setSelected(true);
                        break;
                    case PlayerManagerReceiver.STATUS_PAUSE: //pause
                        playIv.setSelected(false);
                        break;
                    case PlayerManagerReceiver.STATUS_RUN: //更新进度
                        playIv.setSelected(true);
                        // The max is set again on every tick before the progress, so the bar's
                        // scale follows the reported duration; setProgress fires
                        // onProgressChanged, which refreshes both time labels.
                        mSeekBar.setMax(duration);
                        mSeekBar.setProgress(current);
                        Log.d(TAG, "onReceive: duration = " + duration);
                        Log.d(TAG, "onReceive: current = " + current);
                        // Within the last second, the bar snaps to its end and the button is
                        // deselected. Example: duration 60000 and current 59400 give 600 < 1000,
                        // so progress becomes 60000.
                        if ((duration - current) < 1000) {
                            Log.d(TAG, "onReceive: duration == current)");
                            mSeekBar.setProgress(duration);
                            playIv.setSelected(false);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
