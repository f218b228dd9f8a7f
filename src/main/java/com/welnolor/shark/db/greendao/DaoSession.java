/*
 * Builds one DAO for each of three entity classes over a shared database and registers each with
 * the greenDAO base session under its entity class. Each DaoConfig is cloned from the given map
 * before its identity scope is set up, so this session's entity cache stays apart from other
 * sessions built from the same map. clear empties those caches only and deletes no rows.
 */
package com.welnolor.shark.db.greendao;

import com.welnolor.shark.db.bean.InteractionDownloadInfo;
import com.welnolor.shark.db.bean.MediaFileInfo;
import com.welnolor.shark.db.bean.Student;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig interactionDownloadInfoDaoConfig;
    private final DaoConfig mediaFileInfoDaoConfig;
    private final DaoConfig studentDaoConfig;

    private final InteractionDownloadInfoDao interactionDownloadInfoDao;
    private final MediaFileInfoDao mediaFileInfoDao;
    private final StudentDao studentDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope leaves the shared map's configs unchanged. If the map
        // lacks an entry, get returns null and clone throws a NullPointerException.
        interactionDownloadInfoDaoConfig = daoConfigMap.get(InteractionDownloadInfoDao.class).clone();
        interactionDownloadInfoDaoConfig.initIdentityScope(type);

        mediaFileInfoDaoConfig = daoConfigMap.get(MediaFileInfoDao.class).clone();
        mediaFileInfoDaoConfig.initIdentityScope(type);

        studentDaoConfig = daoConfigMap.get(StudentDao.class).clone();
        studentDaoConfig.initIdentityScope(type);

        interactionDownloadInfoDao = new InteractionDownloadInfoDao(interactionDownloadInfoDaoConfig, this);
        mediaFileInfoDao = new MediaFileInfoDao(mediaFileInfoDaoConfig, this);
        studentDao = new StudentDao(studentDaoConfig, this);

        // Registering each DAO by entity class lets generic session calls given an entity find the
        // matching DAO.
        registerDao(InteractionDownloadInfo.class, interactionDownloadInfoDao);
        registerDao(MediaFileInfo.class, mediaFileInfoDao);
        registerDao(Student.class, studentDao);
    }
    
    public void clear() {
        interactionDownloadInfoDaoConfig.clearIdentityScope();
        mediaFileInfoDaoConfig.clearIdentityScope();
        studentDaoConfig.clearIdentityScope();
    }

    public InteractionDownloadInfoDao getInteractionDownloadInfoDao() {
        return interactionDownloadInfoDao;
    }

    public MediaFileInfoDao getMediaFileInfoDao() {
        return mediaFileInfoDao;
    }

    public StudentDao getStudentDao() {
        return studentDao;
    }

}
