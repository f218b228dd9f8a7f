/*
 * Records microphone audio into AMR-NB files through one lazily created shared instance that holds
 * a single MediaRecorder. startRecordAndFile builds and starts a recorder on a fresh file path and
 * sets isRecord. stopRecordAndFile stops and releases the recorder and clears the flag, so callers
 * alternate the two calls and can check isRecord in between.
 */
package com.welnolor.shark.util.Record;

import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.Log;

/**
 * 录音：用MediaRecorder把麦克风录成AMR文件
 */
public class MediaRecordFunc {
    private static final String TAG = "MediaRecordFunc";

    private static MediaRecordFunc mInstance;
    /**
     * True only between a successful startRecordAndFile and the next stopRecordAndFile; a second
     * start while it is true returns true without opening a new file.
     */
    private boolean isRecord = false;
    private MediaRecorder mMediaRecorder;

    private MediaRecordFunc() {
    }

    public synchronized static MediaRecordFunc getInstance() {
        if (mInstance == null) {
            mInstance = new MediaRecordFunc();
        }
        return mInstance;
    }

    /**
     * 开始录音，每次录到一个新的AMR文件
     *
     * @return 是否开始
     */
    public boolean startRecordAndFile() {
        if (isRecord) {
            return true;
        }
        String path = AudioFileFunc.createAMRFilePath();
        // empty path: no external storage
        if (TextUtils.isEmpty(path)) {
            Log.e(TAG, "startRecordAndFile: no sdcard");
            return false;
        }
        // The setters must run in this order (source, output format, encoder, output file, then
        // prepare and start), or MediaRecorder throws IllegalStateException.
        mMediaRecorder = new MediaRecorder();
        try {
            mMediaRecorder.setAudioSource(AudioFileFunc.AUDIO_INPUT);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.setOutputFile(path);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (Exception e) {
            Log.e(TAG, "startRecordAndFile: " + e);
            // On any failure the half-configured recorder is released and dropped, so isRecord
            // stays false and a later start begins from nothing.
            mMediaRecorder.release();
            mMediaRecorder = null;
            return false;
        }
        Log.d(TAG, "startRecordAndFile: " + path);
        isRecord = true;
        return true;
    }

    public void stopRecordAndFile() {
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                // stop right after start has no data
                Log.e(TAG, "stopRecordAndFile: " + e);
            }
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        Log.d(TAG, "stopRecordAndFile: ");
        // Cleared even when no recorder existed, so calling stop twice does nothing harmful.
        isRecord = false;
    }

    public boolean isRecord() {
        return isRecord;
    }
}
