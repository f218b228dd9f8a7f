/*
 * Gson model of one interaction: an id, a title and sections of chat-style dialogs. Each dialog
 * has a type, a placement, text content, a file with material type, title and url, and the
 * speaking role with its name and head image url. The types nest InteractionDetail, SectionsBean,
 * DialogsBean, then FileBean and RoleBean, all static so Gson can create them without an outer
 * instance.
 */
package com.welnolor.shark.bean;

import java.util.List;

public class InteractionDetail {

    private String id;
    private String title;
    private List<SectionsBean> sections;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<SectionsBean> getSections() {
        return sections;
    }

    public static class SectionsBean {
        /**
         * A ClazzTaskIntroductionTypeEnum key.
         */
        private String sectionType;
        private List<DialogsBean> dialogs;

        public String getSectionType() {
            return sectionType;
        }

        /**
         * Returns the Gson-built list itself, or null when the section JSON has no dialogs.
         */
        public List<DialogsBean> getDialogs() {
            return dialogs;
        }

        public static class DialogsBean {
            /**
             * TEXT, IMAGE, AUDIO or VIDEO.
             */
            private String dialogType;
            /**
             * LEFT, RIGHT or CENTER.
             */
            private String placement;
            private String content;
            private FileBean file;
            private RoleBean role;

            public String getDialogType() {
                return dialogType;
            }

            public String getPlacement() {
                return placement;
            }

            public String getContent() {
                return content;
            }

            public FileBean getFile() {
                return file;
            }

            public RoleBean getRole() {
                return role;
            }

            public static class FileBean {
                /**
                 * Kept as a raw string; nothing here checks it against an enum.
                 */
                private String materialType;
                private String title;
                private String url;

                public String getMaterialType() {
                    return materialType;
                }

                public String getTitle() {
                    return title;
                }

                public String getUrl() {
                    return url;
                }
            }

            public static class RoleBean {
                private String name;
                /**
                 * A url string; loading the image is left to the code that reads it.
                 */
                private String headImgUrl;

                public String getName() {
                    return name;
                }

                public String getHeadImgUrl() {
                    return headImgUrl;
                }
            }
        }
    }
}
