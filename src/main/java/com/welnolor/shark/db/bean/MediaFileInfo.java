/*
 * Describes one media file's download record, which greenDAO stores keyed on its uri and Android
 * passes between components as a Parcelable. Every other field can change while the record stays
 * the same one, because identity rests only on the uri. Writing to a Parcel and reading back must
 * list the eleven fields in the same order, because a Parcel stores no field names.
 */
package com.welnolor.shark.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class MediaFileInfo implements Parcelable {

    /**
     * The key is the caller's uri string, not a generated number, and the table declares it NOT
     * NULL, so a record needs a uri before it can be stored.
     */
    @Id(autoincrement = false)
    private String uri;
    private String title;
    private String taskId;
    private String playId;
    private String clazzId;
    private int type;
    private int fileLocalState;
    private String fileSavePath;
    //开始的默认都为0
    private int fileDownloadStatus;
    private int fileDownloadProgress;
    private int fileDownloadTaskId;


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getClazzId() {
        return clazzId;
    }

    public void setClazzId(String clazzId) {
        this.clazzId = clazzId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFileLocalState() {
        return fileLocalState;
    }

    public void setFileLocalState(int fileLocalState) {
        this.fileLocalState = fileLocalState;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public int getFileDownloadStatus() {
        return fileDownloadStatus;
    }

    public void setFileDownloadStatus(int fileDownloadStatus) {
        this.fileDownloadStatus = fileDownloadStatus;
    }

    public int getFileDownloadProgress() {
        return fileDownloadProgress;
    }

    public void setFileDownloadProgress(int fileDownloadProgress) {
        this.fileDownloadProgress = fileDownloadProgress;
    }

    public int getFileDownloadTaskId() {
        return fileDownloadTaskId;
    }

    public void setFileDownloadTaskId(int fileDownloadTaskId) {
        this.fileDownloadTaskId = fileDownloadTaskId;
    }

    public String getPlayId() {
        return playId;
    }

    public void setPlayId(String playId) {
        this.playId = playId;
    }

    /**
     * Leaves every int at zero and every string null until setters or readEntity fill them.
     */
    public MediaFileInfo() {
    }

    /**
     * Arguments follow column ordinals 0 through 10, because MediaFileInfoDao.readEntity passes
     * cursor values into this constructor by position.
     */
    public MediaFileInfo(String uri, String title, String taskId, String playId, String clazzId, int type, int fileLocalState, String fileSavePath, int fileDownloadStatus, int fileDownloadProgress, int fileDownloadTaskId) {
        this.uri = uri;
        this.title = title;
        this.taskId = taskId;
        this.playId = playId;
        this.clazzId = clazzId;
        this.type = type;
        this.fileLocalState = fileLocalState;
        this.fileSavePath = fileSavePath;
        this.fileDownloadStatus = fileDownloadStatus;
        this.fileDownloadProgress = fileDownloadProgress;
        this.fileDownloadTaskId = fileDownloadTaskId;
    }

    @Override
    public String toString() {
        // Leaves out playId, so logged output does not show that field.
        return "MediaFileInfo{" +
                "uri='" + uri + '\'' +
                ", title='" + title + '\'' +
                ", taskId='" + taskId + '\'' +
                ", clazzId='" + clazzId + '\'' +
                ", type=" + type +
                ", fileLocalState=" + fileLocalState +
                ", fileSavePath='" + fileSavePath + '\'' +
                ", fileDownloadStatus=" + fileDownloadStatus +
                ", fileDownloadProgress=" + fileDownloadProgress +
                ", fileDownloadTaskId=" + fileDownloadTaskId +
                '}';
    }

    /** Equal by uri, the key, so ClazzTaskActivity.removeDuplicate queues a shared file once. */
    @Override
    public boolean equals(Object o) {
        // Two records that both have a null uri are equal, while a null or non-MediaFileInfo
        // argument fails instanceof and gives false. Example: uris "a" and "a" with different
        // titles compare equal.
        return o instanceof MediaFileInfo && (uri == null ? ((MediaFileInfo) o).uri == null : uri.equals(((MediaFileInfo) o).uri));
    }

    @Override
    public int hashCode() {
        // Agrees with equals: a null uri hashes to 0 and any other uri to its String hash, so
        // equal records fall into the same hash bucket.
        return uri == null ? 0 : uri.hashCode();
    }

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly: five strings, two ints, one
        // string, then three ints.
        dest.writeString(this.uri);
        dest.writeString(this.title);
        dest.writeString(this.taskId);
        dest.writeString(this.playId);
        dest.writeString(this.clazzId);
        dest.writeInt(this.type);
        dest.writeInt(this.fileLocalState);
        dest.writeString(this.fileSavePath);
        dest.writeInt(this.fileDownloadStatus);
        dest.writeInt(this.fileDownloadProgress);
        dest.writeInt(this.fileDownloadTaskId);
    }

    /**
     * Reads the fields back in write order. Reordering either side shifts values into the wrong
     * fields, such as reading an int from a string slot.
     */
    protected MediaFileInfo(Parcel in) {
        this.uri = in.readString();
        this.title = in.readString();
        this.taskId = in.readString();
        this.playId = in.readString();
        this.clazzId = in.readString();
        this.type = in.readInt();
        this.fileLocalState = in.readInt();
        this.fileSavePath = in.readString();
        this.fileDownloadStatus = in.readInt();
        this.fileDownloadProgress = in.readInt();
        this.fileDownloadTaskId = in.readInt();
    }

    /**
     * Android finds this static field by the name CREATOR when it rebuilds objects from a Parcel,
     * and newArray supplies typed arrays of this class.
     */
    public static final Parcelable.Creator<MediaFileInfo> CREATOR = new Parcelable.Creator<MediaFileInfo>() {
        @Override
        public MediaFileInfo createFromParcel(Parcel source) {
            return new MediaFileInfo(source);
        }

        @Override
        public MediaFileInfo[] newArray(int size) {
            return new MediaFileInfo[size];
        }
    };
}
