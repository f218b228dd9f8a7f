package com.welnolor.shark.db.helper.dependence;

import android.content.Context;

import com.welnolor.shark.db.greendao.DaoMaster;
import com.welnolor.shark.db.greendao.DaoSession;

/**
 * Holds the one database session of the app; init is called once from MyApplication.
 */
public class DbCore {

    private static final String DB_NAME = "shark.db";

    private static Context mContext;
    private static DaoSession daoSession;

    public static void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Opens the database on the first call; later calls return the same session.
     */
    public static synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(mContext, DB_NAME);
            daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        }
        return daoSession;
    }
}
