package com.welnolor.shark.bean;

public class VideoCacheInfo
{
    private boolean isFullscreen;
    /**
     * Starts at 0 until set; the setter takes any int without a range check.
     */
    private int seekPostion;

    public boolean isFullscreen() {
        return isFullscreen;
    }

    public void setFullscreen(boolean fullscreen) {
        isFullscreen = fullscreen;
    }

    public int getSeekPostion() {
        return seekPostion;
    }

    public void setSeekPostion(int seekPostion) {
        this.seekPostion = seekPostion;
    }

}
