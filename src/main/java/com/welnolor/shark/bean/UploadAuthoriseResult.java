/*
 * Read-only reply holding a key and an upload token, with getters only.
 */
package com.welnolor.shark.bean;

public class UploadAuthoriseResult {

    private String key;
    private String upToken;

    public String getKey() {
        return key;
    }

    public String getUpToken() {
        return upToken;
    }
}
