/*
 * Read-only description of an available update: version code and name, a text description and a
 * URL, all kept as strings with getters only.
 */
package com.welnolor.shark.bean;

public class VersionUpdateInfo {

    /**
     * A number string, compared with the installed versionCode.
     */
    private String versionCode;
    private String versionName;
    private String description;
    private String url;

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }
}
