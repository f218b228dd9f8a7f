package com.welnolor.shark;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.welnolor.shark.activity.LoginActivity;
import com.welnolor.shark.db.helper.dependence.DbCore;
import com.welnolor.shark.db.helper.dependence.DbUtil;
import com.welnolor.shark.util.SharedPreferencesMgr;
import com.welnolor.shark.util.ToastUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.backend.Backend;

/**
 * Starts the backend stand-in for each test, points the app's settings at it, and clears the
 * statics that a new process would start without (the host's part, not the app's).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {

    public static final String TOKEN = "token-shark";

    protected Backend backend;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = Backend.start();
        app.getSharedPreferences("system.config", Context.MODE_PRIVATE).edit()
                .putString("base_url", backend.baseUrl())
                .putString("upload_host", backend.uploadUrl())
                .commit();
        ReflectionHelpers.setStaticField(DbCore.class, "daoSession", null);
        ReflectionHelpers.setStaticField(DbUtil.class, "mediaFileHelper", null);
        ReflectionHelpers.setStaticField(DbUtil.class, "interactionDownloadHelper", null);
        ReflectionHelpers.setStaticField(DbUtil.class, "studentHelper", null);
        ReflectionHelpers.setStaticField(ToastUtil.class, "mToast", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        LoginActivity.mWXApi = null;
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected void signIn(String token) {
        SharedPreferencesMgr.setToken(app, token);
    }

    /**
     * Runs the main looper, its clock too, until the condition holds: requests answer on RxJava's
     * io threads and FileDownloader posts its callbacks a little late.
     */
    protected void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Waits for the next activity the app starts, from any screen or the application. */
    protected Intent nextStartedActivity() throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(app).getNextStartedActivity();
    }
}
