/*
 * Stores two playback values, a fullscreen flag and a seek position, which start at false and zero
 * until their setters run.
 */
package com.welnolor.shark.bean;

public class VideoCacheInfo
{
    private boolean isFullscreen;
    private int seekPosition;

    public boolean isFullscreen() {
        return isFullscreen;
    }

    public void setFullscreen(boolean fullscreen) {
        isFullscreen = fullscreen;
    }

    public int getSeekPosition() {
        return seekPosition;
    }

    public void setSeekPosition(int seekPosition) {
        this.seekPosition = seekPosition;
    }

}
