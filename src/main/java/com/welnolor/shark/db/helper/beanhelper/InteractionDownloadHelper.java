/*
 * Ties the shared base database helper to InteractionDownloadInfo records keyed by String, handing
 * the given greenDAO DAO straight to the base class.
 */
package com.welnolor.shark.db.helper.beanhelper;

import com.welnolor.shark.db.bean.InteractionDownloadInfo;
import com.welnolor.shark.db.helper.dependence.BaseDbHelper;

import org.greenrobot.greendao.AbstractDao;

/**
 * (互动模块)下载管理助手
 */
public class InteractionDownloadHelper extends BaseDbHelper<InteractionDownloadInfo, String> {
    public InteractionDownloadHelper(AbstractDao dao) {
        super(dao);
    }
}
