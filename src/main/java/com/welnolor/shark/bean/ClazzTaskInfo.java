/*
 * Gson model of a class's task list: the class name and banner, then tasks, each with target,
 * title, date, total attachment size, post type and a list of introduction materials carrying a
 * type, title and url. Only getters exist, so every value comes from JSON.
 */
package com.welnolor.shark.bean;

import java.util.List;

public class ClazzTaskInfo {

    private String name;
    private String banner;
    private List<TasksBean> tasks;

    public String getName() {
        return name;
    }

    public String getBanner() {
        return banner;
    }

    public List<TasksBean> getTasks() {
        return tasks;
    }

    /**
     * Static nested classes let Gson create them without an outer instance, which it cannot do for
     * inner classes.
     */
    public static class TasksBean {
        private String target;
        private String title;
        private String date;
        /**
         * Bytes of all attached files; 0 shows the date alone.
         */
        private int attachTotalSize;
        /**
         * CLAZZ_TASK or LINK.
         */
        private String postType;
        private List<IntroductionMaterialListBean> introductionMaterialList;

        public String getTarget() {
            return target;
        }

        public String getTitle() {
            return title;
        }

        public String getDate() {
            return date;
        }

        /**
         * An int holds at most 2147483647 bytes, about 2 GiB; Gson rejects a larger JSON number
         * here.
         */
        public int getAttachTotalSize() {
            return attachTotalSize;
        }

        public String getPostType() {
            return postType;
        }

        public List<IntroductionMaterialListBean> getIntroductionMaterialList() {
            return introductionMaterialList;
        }

        /**
         * Each material keeps its type as a raw string, as sent.
         */
        public static class IntroductionMaterialListBean {
            /**
             * A MaterialTypeEnum key.
             */
            private String type;
            private String title;
            private String url;

            public String getType() {
                return type;
            }

            public String getTitle() {
                return title;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
