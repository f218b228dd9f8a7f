/*
 * Request body naming a file's type and name; it has setters but no getters.
 */
package com.welnolor.shark.bean;

public class UploadAuthoriseInfo {

    private String fileType;
    private String fileName;

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
