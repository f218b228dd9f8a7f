/*
 * An overlay for UniversalVideoView with a top and a bottom bar (title, size, current and total
 * time, seek bar, fullscreen toggle) and a play/pause button. The video view calls updatePlayState
 * on state changes; it refreshes the icon, restarts the progress loop and shows the bars, which
 * then hide themselves 3 s later if the video is playing. mProgressRunnable reposts every 500 ms
 * only while playing. mDragging holds off its writes while the user drags the seek bar, and
 * releasing the bar seeks the video. Both runnables are posted on this view and removed when it is
 * detached.
 */
package com.welnolor.shark.view.universalvideoview;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welnolor.shark.R;
import com.welnolor.shark.db.bean.MediaFileInfo;
import com.welnolor.shark.view.ubandaudioview.DefaultAudioView;

/**
 * 视频控制栏：标题、大小、播放暂停、进度、全屏
 */
public class UniversalMediaController extends FrameLayout {
    private static final String TAG = "UniversalMediaControl";
    private static final int HIDE_DELAY = 3000;     //控制栏自动隐藏(ms)
    private static final int UPDATE_DELAY = 500;    //进度刷新(ms)
    private static final int NORMAL_HEIGHT_DP = 200;

    private UniversalVideoView mVideoView;
    private View mTopLl, mBottomLl;
    private ImageView mPlayIv;
    private TextView mTitleTv, mSizeTv, mCurTimeTv, mTotalTimeTv, mScaleTv;
    private SeekBar mSeekBar;
    /**
     * True while the user holds the seek bar thumb; updateProgress then returns early so the thumb
     * is not pulled back to the playback position.
     */
    private boolean mDragging;

    private Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (mVideoView != null && mVideoView.isPlaying()) {
                // Stops rescheduling once playback is paused or finished; updatePlayState starts
                // it again.
                postDelayed(this, UPDATE_DELAY);
            }
        }
    };

    private Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            // The bars auto-hide only during playback; while paused they stay visible.
            if (mVideoView != null && mVideoView.isPlaying()) {
                setBarsVisible(false);
            }
        }
    };

    /**
     * @param canFullscreen shows the fullscreen toggle
     */
    public UniversalMediaController(Context context, MediaFileInfo mediaFileInfo, UniversalVideoView videoView, boolean canFullscreen) {
        super(context);
        mVideoView = videoView;
        LayoutInflater.from(context).inflate(R.layout.uvv_media_controller, this);
        mTopLl = findViewById(R.id.uvv_top_ll);
        mBottomLl = findViewById(R.id.uvv_bottom_ll);
        mPlayIv = (ImageView) findViewById(R.id.uvv_play_iv);
        mTitleTv = (TextView) findViewById(R.id.uvv_title_tv);
        mSizeTv = (TextView) findViewById(R.id.uvv_size_tv);
        mCurTimeTv = (TextView) findViewById(R.id.uvv_current_time_tv);
        mTotalTimeTv = (TextView) findViewById(R.id.uvv_total_time_tv);
        mScaleTv = (TextView) findViewById(R.id.uvv_scale_tv);
        mSeekBar = (SeekBar) findViewById(R.id.uvv_seekbar);
        mTitleTv.setText(mediaFileInfo.getTitle());
        // GONE rather than INVISIBLE, so a hidden toggle takes no space in the bar.
        mScaleTv.setVisibility(canFullscreen ? VISIBLE : GONE);
        // Keeps the normal controller at least 200dp tall, e.g. 600px at density 3.0.
        setMinimumHeight(dp2px(NORMAL_HEIGHT_DP));

        mPlayIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                } else {
                    mVideoView.start();
                }
            }
        });
        mScaleTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mVideoView.setFullscreen(!mVideoView.isFullscreen());
            }
        });
        // 点击视频区域显示或隐藏控制栏
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles based on the bottom bar, which setBarsVisible always changes together
                // with the top bar and the play button.
                setBarsVisible(mBottomLl.getVisibility() != VISIBLE);
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only user drags update the label here; for programmatic progress,
                    // updateProgress writes the label itself.
                    mCurTimeTv.setText(DefaultAudioView.formatTime("mm:ss", progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mDragging = true;
                // Cancels auto-hide so the bars stay up during the drag; updatePlayState after the
                // seek schedules it again.
                removeCallbacks(mHideRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d(TAG, "onStopTrackingTouch: " + seekBar.getProgress());
                mDragging = false;
                // The seek bar's max is the duration in milliseconds, so its progress is a
                // position in milliseconds that can go straight to seekTo.
                mVideoView.seekTo(seekBar.getProgress());
                updatePlayState();
            }
        });
    }

    public void setTitle(String title) {
        mTitleTv.setText(title);
    }

    public void setFileSize(String size) {
        mSizeTv.setText(size);
    }

    /**
     * Called by the video view when it starts, pauses, prepares, completes or fails.
     */
    void updatePlayState() {
        boolean playing = mVideoView.isPlaying();
        mPlayIv.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        // Removing before posting keeps a single progress loop and gives one immediate refresh
        // even when paused.
        removeCallbacks(mProgressRunnable);
        post(mProgressRunnable);
        setBarsVisible(true);
    }

    void onFullscreenChanged(boolean fullscreen) {
        mScaleTv.setText(fullscreen ? "退出全屏" : "全屏");
        // In fullscreen the minimum height is the full screen height; leaving fullscreen restores
        // the 200dp floor.
        setMinimumHeight(fullscreen ? getResources().getDisplayMetrics().heightPixels : dp2px(NORMAL_HEIGHT_DP));
    }

    private void updateProgress() {
        if (mDragging) {
            return;
        }
        int duration = mVideoView.getDuration();
        int current = mVideoView.getCurrentPosition();
        // Before the video is prepared the duration is 0 or negative, so the max and the total
        // label are left unchanged and only the current time is shown.
        if (duration > 0) {
            mSeekBar.setMax(duration);
            mSeekBar.setProgress(current);
            mTotalTimeTv.setText(DefaultAudioView.formatTime("mm:ss", duration));
        }
        mCurTimeTv.setText(DefaultAudioView.formatTime("mm:ss", current));
    }

    private void setBarsVisible(boolean visible) {
        int visibility = visible ? VISIBLE : GONE;
        mTopLl.setVisibility(visibility);
        mBottomLl.setVisibility(visibility);
        mPlayIv.setVisibility(visibility);
        // Every call restarts the 3-second countdown, and hiding cancels it.
        removeCallbacks(mHideRunnable);
        if (visible) {
            postDelayed(mHideRunnable, HIDE_DELAY);
        }
    }

    private int dp2px(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops pending runnables so none of them runs on this view after it leaves the window.
        removeCallbacks(mProgressRunnable);
        removeCallbacks(mHideRunnable);
    }
}
