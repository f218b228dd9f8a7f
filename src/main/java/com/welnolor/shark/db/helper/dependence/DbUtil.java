/*
 * Hands out one lazily built helper per record type, each wrapped around a DAO taken from the
 * session that DbCore.getDaoSession returns. A public getter checks its static field, builds the
 * helper on the first call and returns the cached instance on every later call, so all callers
 * share one helper and its DAO. The session is therefore first reached when a getter is first
 * called, not when this class loads.
 */
package com.welnolor.shark.db.helper.dependence;

import com.welnolor.shark.db.greendao.InteractionDownloadInfoDao;
import com.welnolor.shark.db.greendao.MediaFileInfoDao;
import com.welnolor.shark.db.greendao.StudentDao;
import com.welnolor.shark.db.helper.beanhelper.InteractionDownloadHelper;
import com.welnolor.shark.db.helper.beanhelper.MediaFileHelper;
import com.welnolor.shark.db.helper.beanhelper.StudentHelper;

/**
 * you can add all of your DBhelper to
 */

public class DbUtil {
    //<editor-fold desc="内部引用_常量">

    //<editor-fold desc="内部引用_属性">

    /**
     * the studentHelper
     */
    private static StudentHelper studentHelper;

    /**
     * 多媒体文件下载管理助手
     */
    private static MediaFileHelper mediaFileHelper;
    /**
     * (互动模块)下载管理助手
     */
    private static InteractionDownloadHelper interactionDownloadHelper;
    //</editor-fold>

    //<editor-fold desc="内部引用_方法">

    /**
     * @return t{@link StudentDao}
     */
    private static StudentDao getStudentDao() {
        // Asks the session for the DAO on each call, but the getters call this only while building
        // a helper, so the DAO is captured once.
        return DbCore.getDaoSession().getStudentDao();
    }

    /**
     * @return t{@link MediaFileInfoDao}
     */
    private static MediaFileInfoDao getMediaFileInfoDao() {
        return DbCore.getDaoSession().getMediaFileInfoDao();
    }

    /**
     * @return t{@link InteractionDownloadInfoDao}
     */
    private static InteractionDownloadInfoDao getInteractionDownloadInfoDao(){
        return DbCore.getDaoSession().getInteractionDownloadInfoDao();
    }
    //</editor-fold>

    //</editor-fold>

    //<editor-fold desc="对外引用_方法">

    /**
     * @return {@link StudentHelper}
     */
    public static StudentHelper getStudentHelper() {
        // Nothing in this class ever resets the field, so after the first call the same helper is
        // returned for the life of the process.
        if (studentHelper == null) {
            // Building the helper is the only place the DAO lookup runs, which makes this the
            // first point where the session must be available.
            studentHelper = new StudentHelper(getStudentDao());
        }
        return studentHelper;
    }

    /**
     * @return {@link MediaFileHelper}
     */
    public static MediaFileHelper getMediaFileHelper() {
        if (mediaFileHelper == null) {
            mediaFileHelper = new MediaFileHelper(getMediaFileInfoDao());
        }
        return mediaFileHelper;
    }

    /**
     * @return {@link InteractionDownloadHelper}
     */
    public static InteractionDownloadHelper getInteractionDownloadHelper(){
        if (interactionDownloadHelper == null){
            interactionDownloadHelper = new InteractionDownloadHelper(getInteractionDownloadInfoDao());
        }
        return interactionDownloadHelper;
    }
    //</editor-fold>
}
