/*
 * Application object that stores itself for getInstance and, in onCreate, hands itself to the init
 * calls of the toast, preferences, push, database and file-download helpers.
 */
package com.welnolor.shark;

import android.app.Application;

import com.liulishuo.filedownloader.FileDownloader;
import com.welnolor.shark.db.helper.dependence.DbCore;
import com.welnolor.shark.util.JPushUtils;
import com.welnolor.shark.util.SharedPreferencesMgr;
import com.welnolor.shark.util.ToastUtil;

public class MyApplication extends Application {

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the init calls, so code they run can already reach getInstance; it stays null
        // until this point.
        instance = this;
        ToastUtil.init(this);
        SharedPreferencesMgr.initSystemConfig(this);
        JPushUtils.init(this);
        DbCore.init(this);
        FileDownloader.setup(this);
    }
}
