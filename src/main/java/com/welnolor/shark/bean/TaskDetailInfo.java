/*
 * Holds a task's detail as read-only data: an id, title and author, a ClazzBean that carries only
 * a name, and a list of IntroductionsBean sections, each pairing a type key with its ordered HTML
 * pieces. Every field is private and has only a getter, so nothing in this class fills or changes
 * them, and any of them may be null.
 */
package com.welnolor.shark.bean;

import java.util.List;

public class TaskDetailInfo {

    private String id;
    private String title;
    private String author;
    private ClazzBean clazz;
    private List<IntroductionsBean> introductions;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public ClazzBean getClazz() {
        return clazz;
    }

    public List<IntroductionsBean> getIntroductions() {
        return introductions;
    }

    public static class ClazzBean {
        private String name;

        public String getName() {
            return name;
        }
    }

    public static class IntroductionsBean {
        /**
         * A ClazzTaskIntroductionTypeEnum key.
         */
        private String type;
        /**
         * HTML pieces: text, <img src>, <video src data-video-title>, <audio src data-audio-title>.
         */
        private List<String> content;

        public String getType() {
            return type;
        }

        public List<String> getContent() {
            return content;
        }
    }
}
