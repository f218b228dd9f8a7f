/*
 * Ties the shared base database helper to MediaFileInfo records keyed by String, passing the
 * supplied DAO unchanged to the base class.
 */
package com.welnolor.shark.db.helper.beanhelper;

import com.welnolor.shark.db.bean.MediaFileInfo;
import com.welnolor.shark.db.helper.dependence.BaseDbHelper;

import org.greenrobot.greendao.AbstractDao;

/**
 * (网页容器)多媒体文件下载管理助手
 */
public class MediaFileHelper extends BaseDbHelper<MediaFileInfo, String> {

    public MediaFileHelper(AbstractDao dao) {
        super(dao);
    }
}
