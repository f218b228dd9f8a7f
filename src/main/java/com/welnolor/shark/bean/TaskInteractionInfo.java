package com.welnolor.shark.bean;

public class TaskInteractionInfo {

    private String id;
    private String title;
    private String targetDate;
    /**
     * Bytes of the interaction's media, as a number string; "0" when it has none.
     */
    private String fileSize;
    private String updatedAt;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTargetDate() {
        return targetDate;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }
}
