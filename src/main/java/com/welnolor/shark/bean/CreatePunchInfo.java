package com.welnolor.shark.bean;

import java.util.List;

public class CreatePunchInfo {

    /**
     * Ids of today's files chosen for the punch.
     */
    private List<String> fileIds;

    public void setFileIds(List<String> fileIds) {
        this.fileIds = fileIds;
    }
}
