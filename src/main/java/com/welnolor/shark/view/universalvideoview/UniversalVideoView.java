/*
 * A VideoView that waits until the first start() to pick its source: it plays the local file
 * recorded by setDataPath if that file exists at that moment, and otherwise plays the network URI
 * recorded by setVideoPath. Listeners installed in init tell the media controller to refresh its
 * play state when the video is prepared, completes or fails, and they pass buffering start and end
 * to the callback. start, pause and setFullscreen also notify the controller and the callback.
 * mMediaPlayer is set only in onPrepared, so onStart and onPause calls made before the first
 * preparation pass null.
 */
package com.welnolor.shark.view.universalvideoview;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

import java.io.File;

/**
 * 视频播放view：已下载时播放本地文件，否则播放网络地址
 */
public class UniversalVideoView extends VideoView {
    private static final String TAG = "UniversalVideoView";

    private Uri mUri;                   //网络地址
    private String mDataPath;           //本地保存路径
    /**
     * Set true once start() has handed a source to VideoView; setVideoPath clears it so that the
     * next start() chooses the source again.
     */
    private boolean mOpened;            //是否已设置播放源
    private boolean mFullscreen;
    /**
     * Passed unchanged to onScaleChange; this class never resizes it, so the callback must.
     */
    private View mParentView;           //全屏时调整的父布局
    /**
     * Assigned only in onPrepared and never cleared, so after a source change it still holds the
     * previous player until the new one is prepared.
     */
    private MediaPlayer mMediaPlayer;
    private UniversalMediaController mMediaController;
    private VideoViewCallback mVideoViewCallback;

    public UniversalVideoView(Context context) {
        super(context);
        init();
    }

    /**
     * Called once from the constructor; a caller that later replaces one of these listeners
     * through the VideoView setters also drops the controller refresh that listener does.
     */
    private void init() {
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.d(TAG, "onPrepared: ");
                mMediaPlayer = mp;
                updateController();
            }
        });
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d(TAG, "onCompletion: ");
                updateController();
            }
        });
        // Only buffering start and end reach the callback; other info codes are ignored, and
        // returning false reports the event as not handled.
        setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (mVideoViewCallback != null) {
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        mVideoViewCallback.onBufferingStart(mp);
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        mVideoViewCallback.onBufferingEnd(mp);
                    }
                }
                return false;
            }
        });
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // handled here, so no system error dialog
                Log.e(TAG, "onError: what = " + what + " extra = " + extra);
                // Refreshes the controller so it shows the stopped state after the failure.
                updateController();
                return true;
            }
        });
    }

    public void setMediaController(UniversalMediaController controller) {
        mMediaController = controller;
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        mVideoViewCallback = callback;
    }

    /**
     * Only keeps the url; the source is chosen at the first start.
     */
    @Override
    public void setVideoPath(String path) {
        mUri = Uri.parse(path);
        // Without this reset, a second URL set on an already opened view would never be loaded,
        // because start() only opens a source while mOpened is false.
        mOpened = false;
    }

    /**
     * Read only when start() opens a source, so it must be set before the first start() or before
     * a later setVideoPath.
     */
    public void setDataPath(String path) {
        mDataPath = path;
    }

    public void setParentView(View parentView) {
        mParentView = parentView;
    }

    public Uri getUri() {
        return mUri;
    }

    @Override
    public void start() {
        // If no URI was set, nothing is opened but super.start() still runs. Example: the data
        // path is set but the download has not finished, so the URL plays; finishing the download
        // later does not switch to the file until setVideoPath resets mOpened.
        if (!mOpened && mUri != null) {
            mOpened = true;
            if (mDataPath != null && new File(mDataPath).exists()) {
                Log.d(TAG, "start: local " + mDataPath);
                super.setVideoPath(mDataPath);
            } else {
                Log.d(TAG, "start: url " + mUri);
                super.setVideoURI(mUri);
            }
        }
        // On a source that was just opened, VideoView is not prepared yet, so it records the
        // request and begins playing once preparation ends.
        super.start();
        if (mVideoViewCallback != null) {
            // On the first start this usually receives null, because onPrepared has not run yet.
            mVideoViewCallback.onStart(mMediaPlayer);
        }
        updateController();
    }

    @Override
    public void pause() {
        super.pause();
        if (mVideoViewCallback != null) {
            mVideoViewCallback.onPause(mMediaPlayer);
        }
        updateController();
    }

    public boolean isFullscreen() {
        return mFullscreen;
    }

    /**
     * Hides the status bar and reports the change; the callback resizes the parent view.
     */
    public void setFullscreen(boolean fullscreen) {
        Log.d(TAG, "setFullscreen: " + fullscreen);
        mFullscreen = fullscreen;
        // With a non-Activity context, the window flag is left untouched, but the controller and
        // the callback are still told of the change.
        if (getContext() instanceof Activity) {
            if (fullscreen) {
                ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        if (mMediaController != null) {
            mMediaController.onFullscreenChanged(fullscreen);
        }
        if (mVideoViewCallback != null) {
            mVideoViewCallback.onScaleChange(mUri, fullscreen, this, mParentView);
        }
    }

    /**
     * Null-safe, because the controller is optional and may be set after playback begins.
     */
    private void updateController() {
        if (mMediaController != null) {
            mMediaController.updatePlayState();
        }
    }

    public interface VideoViewCallback {
        void onScaleChange(Uri uri, boolean isFullscreen, UniversalVideoView universalVideoView, View parentView);

        void onPause(MediaPlayer mediaPlayer);

        void onStart(MediaPlayer mediaPlayer);

        void onBufferingStart(MediaPlayer mediaPlayer);

        void onBufferingEnd(MediaPlayer mediaPlayer);
    }
}
