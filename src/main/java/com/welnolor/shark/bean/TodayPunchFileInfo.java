/*
 * Describes today's punch state for the user: canCheckin and hasCheckin say whether a check-in is
 * allowed and whether one is already done, and userFiles lists the uploaded files to pick from.
 * Each file has a read-only id, name, type and upload time.
 */
package com.welnolor.shark.bean;

import java.util.List;

public class TodayPunchFileInfo {

    private boolean canCheckin;
    private boolean hasCheckin;
    private List<UserFilesBean> userFiles;

    public boolean isCanCheckin() {
        return canCheckin;
    }

    public boolean isHasCheckin() {
        return hasCheckin;
    }

    public List<UserFilesBean> getUserFiles() {
        return userFiles;
    }

    public static class UserFilesBean {
        private String id;
        private String fileName;
        /**
         * "image" or "voice".
         */
        private String fileType;
        private String upTime;
        /**
         * Chosen on this screen for the punch.
         */
        private boolean check;

        public String getId() {
            return id;
        }

        public String getFileName() {
            return fileName;
        }

        public String getFileType() {
            return fileType;
        }

        public String getUpTime() {
            return upTime;
        }

        public boolean isCheck() {
            return check;
        }

        /**
         * This is the only setter in the file, so check is the one value code can change here; the
         * other fields stay as they were received.
         */
        public void setCheck(boolean check) {
            this.check = check;
        }
    }
}
