/*
 * Gson model of one class entry with read-only getters, plus two string-def annotations that, for
 * lint, list the allowed status query values and join-type labels.
 */
package com.welnolor.shark.bean;

import android.support.annotation.StringDef;

/**
 * One class in the clazzes list.
 */
public class ClazzInfo {

    /**
     * Values of the status query of clazzes.
     */
    @StringDef({"OPEN", "PROCESSING", "CLOSE"})
    public @interface ClassStatus {
    }

    /**
     * Labels shown for clazzJoinType.
     */
    @StringDef({"付费班", "邀请好友", "免费班", "笃金班", "筹金班", "拼团班"})
    public @interface ClassJoinTypeName {
    }

    private String id;
    private String name;
    private String banner;
    private String author;
    private String description;
    /**
     * Kept as a plain string; nothing on this field restricts it to ClassJoinTypeName.
     */
    private String clazzJoinType;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBanner() {
        return banner;
    }

    public String getAuthor() {
        return author;
    }

    public String getDescription() {
        return description;
    }

    public String getClazzJoinType() {
        return clazzJoinType;
    }
}
