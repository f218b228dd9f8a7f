/*
 * Holds four string fields of a message's extra data, each read and written only through its own
 * getter and setter, with no parsing or checks and null as the starting value.
 */
package com.welnolor.shark.bean;

//透传消息实体类
public class JPushMessageExtra {

    /**
     * Every value stays a raw string, so callers must convert or compare it themselves.
     */
    private String type;
    private String clazzId;
    private String postType;
    private String postTarget;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getClazzId() {
        return clazzId;
    }

    public void setClazzId(String clazzId) {
        this.clazzId = clazzId;
    }

    public String getPostType() {
        return postType;
    }

    public void setPostType(String postType) {
        this.postType = postType;
    }

    public String getPostTarget() {
        return postTarget;
    }

    public void setPostTarget(String postTarget) {
        this.postTarget = postTarget;
    }
}
