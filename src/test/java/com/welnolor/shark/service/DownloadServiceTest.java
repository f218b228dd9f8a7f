/*
 * Runs DownloadService in this process under Robolectric against the test backend, with
 * FileDownloader fetching the media files named in MediaFileInfo rows. Each test stores rows
 * through row and starts the service through DownloadService's static intent methods. deliver
 * hands the started intents to the service, and the test then waits on the local broadcasts
 * collected by listen before checking the saved files, the stored rows and the toasts.
 * bindFileDownloader must run before the service or any download starts: deliver calls it on its
 * first use, and stopService destroys the service after each test. The last test checks that URL
 * encoding and decoding round-trip.
 */
package com.welnolor.shark.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.liulishuo.filedownloader.FileDownloadServiceProxy;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.welnolor.shark.BackendTestBase;
import com.welnolor.shark.db.bean.MediaFileInfo;
import com.welnolor.shark.db.helper.dependence.DbUtil;
import com.welnolor.shark.util.DownloadUtil;
import com.welnolor.shark.util.MyURLDecodeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class DownloadServiceTest extends BackendTestBase {

    /**
     * The device's part for FileDownloader: its service is declared in its AAR's manifest, which
     * is not merged here, so the test creates it and answers the bind with its binder. Call before
     * anything starts DownloadService or a download.
     */
    public static void bindFileDownloader(Application app) {
        Class<?> clazz = FileDownloadService.SeparateProcessService.class;
        // FileDownloader's statics outlive a test: forget the last test's connection.
        Object guard = ReflectionHelpers.getField(FileDownloadServiceProxy.getImpl(), "handler");
        ReflectionHelpers.setField(guard, "service", null);
        ((List<?>) ReflectionHelpers.getField(guard, "bindContexts")).clear();
        // FileDownloader checks the free space before it writes.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        // Creates the service through its lifecycle and keeps the binder its onBind returns. The
        // next line makes bindService for that component receive this binder.
        IBinder binder = Robolectric.setupService(FileDownloadService.SeparateProcessService.class).onBind(new Intent(app, clazz));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, clazz), binder);
        // Both ends live in this one process: the service's messages go straight to the app's side.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
    }

    /**
     * Null until deliver first runs; kept so later deliver calls reuse the one service and
     * stopService can destroy it.
     */
    private ServiceController<DownloadService> mController;
    /**
     * Every update and batch-update broadcast received, in arrival order; sent filters this list.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    /** The service's broadcasts are local to the app. */
    @Before
    public void listen() {
        IntentFilter filter = new IntentFilter(DownloadService.ACTION_DOWNLOAD_UPDATE_UI);
        filter.addAction(DownloadService.ACTION_DOWNLOAD_BATCH_UPDATE_UI);
        // Registered with LocalBroadcastManager, so only local broadcasts reach it, not ones sent
        // through the context.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @After
    public void stopService() {
        if (mController != null) {
            mController.destroy();
        }
    }

    /**
     * Hands the intents the app started to DownloadService, as the system would; creates the
     * service (and binds FileDownloader) on the first call.
     */
    public static ServiceController<DownloadService> deliver(Application app, ServiceController<DownloadService> controller) {
        // A null controller marks the first call, which wires FileDownloader before the service is
        // created.
        if (controller == null) {
            bindFileDownloader(app);
            controller = Robolectric.buildService(DownloadService.class).create();
        }
        Intent intent;
        // Drains every service intent started so far. Intents for other services are discarded,
        // and each DownloadService intent reaches onStartCommand in start order, with flags 0 and
        // start id 1.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(DownloadService.class.getName())) {
                controller.get().onStartCommand(intent, 0, 1);
            }
        }
        return controller;
    }

    /**
     * Stores a paused row for task t1 at progress 50. Its uri points at the backend's media path,
     * and its save path is MEDIA_FILE_SAVE_DIR plus the file name cut from that uri. The
     * assertions read the same row back by uri.
     */
    private MediaFileInfo row(String name) {
        MediaFileInfo info = new MediaFileInfo();
        info.setTaskId("t1");
        info.setUri(backend.baseUrl() + "media/" + name);
        info.setFileSavePath(DownloadService.MEDIA_FILE_SAVE_DIR + "/" + DownloadUtil.subFileNameWithURL(info.getUri()));
        info.setFileDownloadStatus(DownloadService.DOWNLOAD_STATUS_PAUSE);
        info.setFileDownloadProgress(50);
        DbUtil.getMediaFileHelper().insertOrUpdate(info);
        return info;
    }

    /**
     * Collects EXTRA_FILE_INFO from each recorded broadcast with this action and status. A
     * broadcast without the status extra counts as status 0.
     */
    private List<MediaFileInfo> sent(String action, int status) {
        List<MediaFileInfo> files = new ArrayList<>();
        for (Intent intent : broadcasts) {
            if (action.equals(intent.getAction()) && intent.getIntExtra(DownloadService.EXTRA_DOWNLOAD_STATUS, 0) == status) {
                files.add((MediaFileInfo) intent.getParcelableExtra(DownloadService.EXTRA_FILE_INFO));
            }
        }
        return files;
    }

    /**
     * Uses at least count, so broadcasts beyond the count do not stall the wait.
     */
    private void waitFor(final String action, final int status, final int count) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sent(action, status).size() >= count;
            }
        });
    }

    @Test
    public void batchDownloadSavesFilesAndMarksRowsDone() throws Exception {
        // One name has a space and non-ASCII letters and the other is plain, so both kinds of URL
        // go through one batch.
        ArrayList<MediaFileInfo> list = new ArrayList<>(Arrays.asList(row("晨读 第一课.wav"), row("lesson1.wav")));
        for (MediaFileInfo info : list) {
            // One batch intent per row, each carrying the whole list.
            DownloadService.intentDownloadBatch(app, info, list, true);
        }
        mController = deliver(app, mController);
        // Two COMPLETED batch broadcasts are expected, one per file.
        waitFor(DownloadService.ACTION_DOWNLOAD_BATCH_UPDATE_UI, DownloadService.DOWNLOAD_COMPLETED, 2);

        for (MediaFileInfo info : list) {
            String name = DownloadUtil.subFileNameWithURL(info.getUri());
            assertTrue(DownloadUtil.isExist(DownloadService.MEDIA_FILE_SAVE_DIR, info.getUri()));
            // The saved file must match the backend's stub file byte for byte.
            assertArrayEquals(Files.readAllBytes(new File("stubs/server/media", name).toPath()),
                    Files.readAllBytes(new File(DownloadService.MEDIA_FILE_SAVE_DIR, name).toPath()));
            MediaFileInfo stored = DbUtil.getMediaFileHelper().query(info.getUri());
            // Completion moves the row from the PAUSE and 50 that row stored to END, 100 and local
            // state 1.
            assertEquals(DownloadService.DOWNLOAD_STATUS_END, stored.getFileDownloadStatus());
            assertEquals(100, stored.getFileDownloadProgress());
            assertEquals(1, stored.getFileLocalState());
        }
        assertTrue(sent(DownloadService.ACTION_DOWNLOAD_UPDATE_UI, DownloadService.DOWNLOAD_PROGRESS).size() >= 2);
    }

    /** Two sections of a task with one audio file: the second, identical task must not stop the first. */
    @Test
    public void batchNamingOneFileTwiceSavesItAndMarksItsRowDone() throws Exception {
        // Both entries name the same uri, so they share one save path and read back through one
        // query.
        ArrayList<MediaFileInfo> list = new ArrayList<>(Arrays.asList(row("voice1.amr"), row("voice1.amr")));
        for (MediaFileInfo info : list) {
            DownloadService.intentDownloadBatch(app, info, list, true);
        }
        mController = deliver(app, mController);
        // Only one completion is awaited, since both entries are the same file.
        waitFor(DownloadService.ACTION_DOWNLOAD_BATCH_UPDATE_UI, DownloadService.DOWNLOAD_COMPLETED, 1);

        assertArrayEquals(Files.readAllBytes(new File("stubs/server/media/voice1.amr").toPath()),
                Files.readAllBytes(new File(DownloadService.MEDIA_FILE_SAVE_DIR, "voice1.amr").toPath()));
        MediaFileInfo stored = DbUtil.getMediaFileHelper().query(list.get(0).getUri());
        assertEquals(DownloadService.DOWNLOAD_STATUS_END, stored.getFileDownloadStatus());
        assertEquals(1, stored.getFileLocalState());
    }

    @Test
    public void missingFileSendsErrorAndResetsRow() throws Exception {
        MediaFileInfo info = row("gone.wav");
        // The service gets the file list first and the single download second; deliver hands both
        // over in that order.
        DownloadService.intentFileList(app, new ArrayList<>(Arrays.asList(info)));
        DownloadService.intentDownload(app, info, false);
        mController = deliver(app, mController);
        // The backend has no gone.wav, so an ERROR broadcast is expected, along with a toast and
        // the row's reset.
        waitFor(DownloadService.ACTION_DOWNLOAD_UPDATE_UI, DownloadService.DOWNLOAD_ERROR, 1);

        MediaFileInfo stored = DbUtil.getMediaFileHelper().query(info.getUri());
        // The row goes from PAUSE and 50 back to READY and 0.
        assertEquals(DownloadService.DOWNLOAD_STATUS_READY, stored.getFileDownloadStatus());
        assertEquals(0, stored.getFileDownloadProgress());
        assertEquals("服务器没找到该文件", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void encodedUrlDecodesToTheOriginal() throws Exception {
        String url = "http://localhost:8080/media/晨读 第一课.wav?t=a+b&n=100%";
        // The expected value shows the rule: non-ASCII letters become UTF-8 percent escapes, the
        // space becomes %20 and the lone % becomes %25, while ':', '/', '?', '=', '&' and '+' are
        // kept.
        String encoded = DownloadService.toURLEncoded(url);
        assertEquals("http://localhost:8080/media/%E6%99%A8%E8%AF%BB%20%E7%AC%AC%E4%B8%80%E8%AF%BE.wav?t=a+b&n=100%25", encoded);
        // The round trip only matches if decode leaves '+' as a plus rather than turning it into a
        // space.
        assertEquals(url, MyURLDecodeUtil.decode(encoded, "UTF-8"));
    }
}
