/*
 * Persists one download flag per play ID as a greenDAO entity, with the play ID as its primary
 * key.
 */
package com.welnolor.shark.db.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class InteractionDownloadInfo {

    @Id
    private String playId;

    private boolean isDown;

    public InteractionDownloadInfo(String playId, boolean isDown) {
        this.playId = playId;
        this.isDown = isDown;
    }

    public InteractionDownloadInfo() {
    }

    public String getPlayId() {
        return playId;
    }

    public void setPlayId(String playId) {
        this.playId = playId;
    }

    public boolean isDown() {
        return isDown;
    }

    public void setDown(boolean down) {
        isDown = down;
    }

    /**
     * The generated DAO reads and writes through getIsDown and setIsDown, so this pair must stay
     * alongside isDown and setDown.
     */
    public boolean getIsDown() {
        return this.isDown;
    }

    public void setIsDown(boolean isDown) {
        this.isDown = isDown;
    }
}
