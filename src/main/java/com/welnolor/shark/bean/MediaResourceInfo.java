/*
 * Gson model of a media info answer; size stays a string, so callers parse it before doing math.
 */
package com.welnolor.shark.bean;

/**
 * Answer of <media url>?avinfo: {"format":{"size":"<bytes>"}}.
 */
public class MediaResourceInfo {

    private FormatBean format;

    public FormatBean getFormat() {
        return format;
    }

    public static class FormatBean {
        private String size;

        public String getSize() {
            return size;
        }
    }
}
