/*
 * Runs file downloads in a started service on top of FileDownloader and mirrors their state into
 * the media-file database and the UI. Callers start it through the static intent helpers.
 * onStartCommand copies the intent's file, batch flag and list into fields, then downloads, pauses
 * one task, pauses all, or only stores data. Each task's listener finds entries of
 * mediaFileInfoList by URI, writes progress, status and task id to them and to the database, and
 * sends local broadcasts. The list and batch flag are shared by every task, so the latest intent
 * decides what each callback updates and which action it broadcasts.
 */
package com.welnolor.shark.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.welnolor.shark.api.Api;
import com.welnolor.shark.db.bean.MediaFileInfo;
import com.welnolor.shark.db.helper.beanhelper.MediaFileHelper;
import com.welnolor.shark.db.helper.dependence.DbUtil;
import com.welnolor.shark.util.MyURLDecodeUtil;
import com.welnolor.shark.util.MyURLEncodeUtil;
import com.welnolor.shark.util.ToastUtil;
import com.welnolor.shark.view.ubandaudioview.PlayerManagerReceiver;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.util.ArrayList;

/**
 * 文件下载服务
 */

public class DownloadService extends Service {

    private static final String TAG = DownloadService.class.getName();
    /**
     * Built once, when the class loads, from the primary external storage root; download() appends
     * "/" and the last segment of the URL to it.
     */
    public static final String MEDIA_FILE_SAVE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Uband/SharkMediaFile/";//文件下载保存路径

    /**
     * This action and the other ACTION_ values below are read by onStartCommand, except the two
     * UPDATE_UI actions, which this service sends as local broadcasts.
     */
    public static final String ACTION_DOWNLOAD = "com.welnolor.shark.service:action_download";//action 下载
    /**
     * Carries every progress, pause and error event, and carries completion too while the batch
     * flag is off.
     */
    public static final String ACTION_DOWNLOAD_UPDATE_UI = "com.welnolor.shark.service.activity:action_download_broad_cast";//在下载过程中更新UI

    /**
     * Sent only by sendInitBatchDownload when a batch download starts, and on completion while the
     * batch flag is on.
     */
    public static final String ACTION_DOWNLOAD_BATCH_UPDATE_UI = "com.welnolor.shark.service:action_banch_download_broad_cast";//在下载过程中更新UI

    public static final String ACTION_PAUSE = "com.welnolor.shark.service:action_pause";//下载暂停
    public static final String ACTION_PAUSE_ALL = "com.welnolor.shark.service:action_pause_all";//所有下载暂停

    /**
     * getDownloadData stores this intent's list only when the batch flag is already true, because
     * intentOnlyStartService sends no flag; the file field becomes null.
     */
    public static final String ACTION_START_SERVICE = "com.welnolor.shark.service:action_start_service";//只启动服务不进行操作 用于初始化录音文件列表
    /**
     * The only action that replaces mediaFileInfoList whatever the batch flag is.
     */
    public static final String ACTION_INTENT_FILE_LIST = "com.welnolor.shark.service:action_intent_file_list";//intent传值

    public static final String EXTRA_FILE_INFO = "extra_file_info";//文件实体对象
    public static final String EXTRA_FILE_LIST = "extra_file_list";//文件列表
    public static final String EXTRA_DOWNLOAD_STATUS = "extra_download_status";//下载状态
    public static final String EXTRA_IS_BATCH_DOWN = "extra_is_batch_down";//是否批量下载

    /**
     * Per-file states written to MediaFileInfo and the database: READY after an error or warning,
     * RUN from pending through progress, PAUSE when paused, END when completed.
     */
    public static final int DOWNLOAD_STATUS_READY = 1;//准备下载
    public static final int DOWNLOAD_STATUS_RUN = 2;//下载中
    public static final int DOWNLOAD_STATUS_PAUSE = 3;//下载暂停
    public static final int DOWNLOAD_STATUS_END = 4;//下载完成

    /**
     * Event codes sent in EXTRA_DOWNLOAD_STATUS of the UPDATE_UI broadcasts, kept apart from the
     * stored states above.
     */
    public static final int DOWNLOAD_PROGRESS = 11;//刷新进度
    public static final int DOWNLOAD_PAUSE = 12;//下载暂停
    public static final int DOWNLOAD_COMPLETED = 13;//下载成功
    public static final int DOWNLOAD_ERROR = 14;//下载失败

    /**
     * Entries that the listener callbacks search and change in place; while it is null, callbacks
     * write nothing and broadcast nothing.
     */
    public ArrayList<MediaFileInfo> mediaFileInfoList;//录音文件列表

    private MediaFileHelper mediaFileHelper;
    /**
     * File from the most recent intent read by getDownloadData; download() clears an old task by
     * its id and sendInitBatchDownload sends it.
     */
    private MediaFileInfo fileInfo;
    private Context context;
    /**
     * One field is shared by every running task. Each download intent overwrites it, so callbacks
     * read whichever value was set last.
     */
    private boolean isBatchDown = false;//是否批量处理服务


    /**
     * Returning null means the service cannot be bound and is driven only through startService
     * intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Binds FileDownloader's own service for the life of this one; onDestroy unbinds it after
     * pausing and clearing tasks.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate: ");
        mediaFileHelper = DbUtil.getMediaFileHelper();
        context = this;
        FileDownloader.getImpl().bindService();
    }

    /**
     * For ACTION_DOWNLOAD and ACTION_PAUSE, getDownloadData has to run first, because download()
     * and pause() read the fileInfo it sets. A null intent, which the system can pass when it
     * restarts a sticky service, is ignored.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand: ");
        if (intent != null) {
            String action = intent.getAction();

            // An action not listed in the cases falls through and changes nothing.
            switch (action) {
                case ACTION_DOWNLOAD://下载
                    getDownloadData(intent);
                    download(fileInfo.getUri());
                    break;
                case ACTION_PAUSE://暂停
                    getDownloadData(intent);
                    pause(fileInfo);
                    break;
                case ACTION_PAUSE_ALL://暂停全部
                    pauseAll();
                    break;
                case ACTION_START_SERVICE://无操作 仅作为临时缓存的服务
                    getDownloadData(intent);
                    break;
                case ACTION_INTENT_FILE_LIST://获取文件列表
                    mediaFileInfoList = intent.getParcelableArrayListExtra(EXTRA_FILE_LIST);
                    break;

            }
        }

        // Returns the start mode that Service supplies by default.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Copies extras into fields; an exception is printed, and any field assigned before it keeps
     * its new value.
     */
    private void getDownloadData(Intent intent) {
        try {
            fileInfo = intent.getParcelableExtra(EXTRA_FILE_INFO);
            // intentPause and intentOnlyStartService set no batch flag, so those intents keep
            // isBatchDown as it was.
            isBatchDown = intent.getBooleanExtra(EXTRA_IS_BATCH_DOWN, isBatchDown);
            if (isBatchDown) {
                // A batch intent without a list sets mediaFileInfoList to null, since a missing
                // extra reads as null, and that turns off the callbacks' updates.
                mediaFileInfoList = intent.getParcelableArrayListExtra(EXTRA_FILE_LIST);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Pauses by the task id carried on the caller's file, an id that pending and progress record
     * once a task is queued; the paused callback then updates the entry.
     */
    private void pause(MediaFileInfo fileInfo) {//暂停
        FileDownloader.getImpl().pause(fileInfo.getFileDownloadTaskId());


    }

    /**
     * Pauses every FileDownloader task in the process, whether or not it was started from a batch.
     */
    private void pauseAll() {//暂停
        FileDownloader.getImpl().pauseAll();
    }

    /**
     * Downloads url into MEDIA_FILE_SAVE_DIR, naming the file after the URL's last path segment
     * and requesting the encoded form of the URL. Without a network, only a toast is shown; no
     * task is created and nothing is broadcast.
     */
    private void download(String url) {//下载
        Log.i(TAG, "download: url = " + url);
        if (Api.checkNetworkState(context)) {
            final String filePath = MEDIA_FILE_SAVE_DIR + "/" + subFileNameWithURL(url);
            String encodedUrl = toURLEncoded(url);
            Log.e(TAG, "download: filePath = " + filePath);

            // 已有任务状态时先清除旧任务
            if (FileDownloader.getImpl().getStatus(encodedUrl, filePath) != FileDownloadStatus.INVALID_STATUS) {
                Log.e(TAG, "download: download status = " + FileDownloader.getImpl().getStatus(encodedUrl, filePath));
                FileDownloader.getImpl().clear(fileInfo.getFileDownloadTaskId(), filePath);
            }

            // Batch listeners hear of the file before the task is created, so this comes before
            // any callback for it.
            if (isBatchDown) {
                sendInitBatchDownload();
            }

            // Each task gets its own listener, yet every callback reads the shared list and batch
            // flag as they stand when it fires, not as they stood at creation.
            FileDownloader.getImpl().create(encodedUrl)
                    .setPath(filePath)
                    .setListener(new FileDownloadListener() {


                        // started, connected and retry only log and defer to the base class;
                        // entries are first written in pending.
                        @Override
                        protected void started(BaseDownloadTask task) {//开始
                            Log.d(TAG, "started: ");
                            super.started(task);
                        }

                        @Override
                        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                            Log.d(TAG, "connected: ");
                            super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                        }

                        @Override
                        protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
                            Log.d(TAG, "retry: ");
                            super.retry(task, ex, retryingTimes, soFarBytes);
                        }

                        // Records the task id and RUN state as soon as the task is queued, so a
                        // pause can find the id before progress arrives; no broadcast is sent
                        // here.
                        @Override
                        protected void pending(final BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {
                            Log.d(TAG, "pending: ");
                            try {
                                if (mediaFileInfoList != null) {
                                    for (MediaFileInfo file : mediaFileInfoList) {
                                        // Entries are matched by decoding the task URL with
                                        // MyURLDecodeUtil and comparing it to the stored URI;
                                        // every matching entry is updated, not just the first.
                                        if (MyURLDecodeUtil.decode(baseDownloadTask.getUrl(), "UTF-8").equals(file.getUri())) {
                                            file.setFileDownloadTaskId(baseDownloadTask.getId());
                                            file.setFileDownloadStatus(DOWNLOAD_STATUS_RUN);
                                            mediaFileHelper.update(file);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Uses the same matching as pending, then stores the percentage, task id
                        // and RUN state and broadcasts DOWNLOAD_PROGRESS for each match.
                        @Override
                        protected void progress(final BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {
                            // For example, 1500 of 6000 bytes gives 25. An unknown total (0 or -1)
                            // gives 0.
                            final int progress = totalBytes > 0 ? (int) ((double) soFarBytes / (double) totalBytes * 100) : 0;
                            Log.d(TAG, "progress: progress=" + progress);
                            try {
                                if (mediaFileInfoList != null) {
                                    for (MediaFileInfo file : mediaFileInfoList) {
                                        if (MyURLDecodeUtil.decode(baseDownloadTask.getUrl(), "UTF-8").equals(file.getUri())) {
                                            file.setFileDownloadTaskId(baseDownloadTask.getId());
                                            file.setFileDownloadProgress(progress);
                                            file.setFileDownloadStatus(DOWNLOAD_STATUS_RUN);
                                            mediaFileHelper.update(file);

                                            sendBroadCastUpdateUi(file, DOWNLOAD_PROGRESS);//刷新进度
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        // Only the status changes to PAUSE; the stored progress and task id are
                        // kept.
                        @Override
                        protected void paused(BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {
                            Log.d(TAG, "  paused");
                            try {
                                if (mediaFileInfoList != null) {
                                    for (MediaFileInfo info : mediaFileInfoList) {
                                        if (MyURLDecodeUtil.decode(baseDownloadTask.getUrl(), "UTF-8").equals(info.getUri())) {
                                            Log.d(TAG, "paused: equals");
                                            info.setFileDownloadStatus(DOWNLOAD_STATUS_PAUSE);
                                            mediaFileHelper.update(info);
                                            sendBroadCastUpdateUi(info, DOWNLOAD_PAUSE);
                                        }
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Sends two broadcasts per match: DOWNLOAD_PROGRESS at 100 with RUN, then
                        // DOWNLOAD_COMPLETED once status END and local state 1 are set. The
                        // database is written once, with the final state.
                        @Override
                        protected void completed(final BaseDownloadTask baseDownloadTask) {//完成
                            Log.d(TAG, "completed: ");
                            try {
                                if (mediaFileInfoList != null) {
                                    for (MediaFileInfo file : mediaFileInfoList) {
                                        if (MyURLDecodeUtil.decode(baseDownloadTask.getUrl(), "UTF-8").equals(file.getUri())) {
                                            file.setFileDownloadProgress(100);
                                            file.setFileDownloadStatus(DOWNLOAD_STATUS_RUN);
                                            sendBroadCastUpdateUi(file, DOWNLOAD_PROGRESS);//刷新进度
                                            file.setFileDownloadStatus(DOWNLOAD_STATUS_END);
                                            file.setFileLocalState(1);
                                            mediaFileHelper.update(file);
                                            sendBroadCastUpdateUi(file, DOWNLOAD_COMPLETED);//下载成功
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // The toast is chosen in order: no network first, then a throwable whose
                        // text contains "404", then a generic server message. So a 404 with the
                        // network down still shows the network message.
                        @Override
                        protected void error(BaseDownloadTask baseDownloadTask, Throwable throwable) {//错误
                            Log.e(TAG, "error: throwable = " + throwable);
                            try {
                                if (mediaFileInfoList != null) {
                                    for (MediaFileInfo file : mediaFileInfoList) {
                                        if (MyURLDecodeUtil.decode(baseDownloadTask.getUrl(), "UTF-8").equals(file.getUri())) {
                                            if (!Api.checkNetworkState(DownloadService.this)) {
                                                ToastUtil.showShort("网络连接不可用，请稍后重试");
                                            } else if (throwable.toString().contains("404")) {
                                                ToastUtil.showShort("服务器没找到该文件");
                                            } else {
                                                ToastUtil.showShort("服务器异常");
                                            }
                                            // The entry goes back to READY with progress 0 and
                                            // task id 0, and its stored task is cleared by the
                                            // failed task's id and the entry's save path.
                                            file.setFileDownloadProgress(0);
                                            file.setFileDownloadTaskId(0);
                                            file.setFileDownloadStatus(DOWNLOAD_STATUS_READY);
                                            mediaFileHelper.update(file);
                                            FileDownloader.getImpl().clear(baseDownloadTask.getId(), file.getFileSavePath());
                                            sendBroadCastUpdateUi(file, DOWNLOAD_ERROR);//下载失败
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        protected void warn(BaseDownloadTask baseDownloadTask) {//警告
                            Log.e(TAG, "warn: ");
                            try {
                                if (mediaFileInfoList != null) {
                                    for (MediaFileInfo file : mediaFileInfoList) {
                                        if (MyURLDecodeUtil.decode(baseDownloadTask.getUrl(), "UTF-8").equals(file.getUri())) {
                                            // Handled like error() apart from the message, which
                                            // depends only on network state, and the task: an
                                            // identical one (same id) is running, so it is not
                                            // cleared.
                                            if (!Api.checkNetworkState(DownloadService.this)) {
                                                ToastUtil.showShort("网络连接不可用，请稍后重试");
                                            } else {
                                                ToastUtil.showShort("下载失败，请稍后重试");
                                            }
                                            file.setFileDownloadProgress(0);
                                            file.setFileDownloadTaskId(0);
                                            file.setFileDownloadStatus(DOWNLOAD_STATUS_READY);
                                            mediaFileHelper.update(file);
                                            sendBroadCastUpdateUi(file, DOWNLOAD_ERROR);//下载失败
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                    }).start();
        } else {
            ToastUtil.showShort("网络连接不可用，请稍后重试");
        }

    }

    private String subFileNameWithURL(String url) {//截取url中的文件名
        String[] strs = url.split("/");
        return strs[(strs.length - 1)];
    }


    /**
     * Undoes onCreate: every task is paused and all task data cleared before FileDownloader's
     * service is unbound.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy: ");
        FileDownloader.getImpl().pauseAll();
        FileDownloader.getImpl().clearAllTaskData();
        FileDownloader.getImpl().unBindService();
    }


    /**
     * Only a completion in batch mode goes to the batch action; progress, pause and error events
     * use the single action even in batch mode. LocalBroadcastManager delivers both only to
     * receivers in this app's process.
     */
    private void sendBroadCastUpdateUi(MediaFileInfo file, int downloadStatus) {//下载过程中
        Log.i(TAG, "sendBroadCastUpdateUi: status = " + downloadStatus);
        if (isBatchDown && downloadStatus == DOWNLOAD_COMPLETED) {
            Intent intentBatch = new Intent();
            intentBatch.setAction(ACTION_DOWNLOAD_BATCH_UPDATE_UI);
            intentBatch.putExtra(EXTRA_FILE_INFO, file);
            intentBatch.putExtra(EXTRA_DOWNLOAD_STATUS, downloadStatus);
            intentBatch.putExtra(EXTRA_IS_BATCH_DOWN, isBatchDown);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intentBatch);
        } else {
            Intent intentSingle = new Intent();
            intentSingle.setAction(ACTION_DOWNLOAD_UPDATE_UI);
            intentSingle.putExtra(EXTRA_FILE_INFO, file);
            intentSingle.putExtra(EXTRA_DOWNLOAD_STATUS, downloadStatus);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intentSingle);
        }
    }

    /**
     * The status extra holds the value read from PlayerManagerReceiver.status, not one of this
     * class's event codes.
     */
    private void sendInitBatchDownload() {//批量下载开始时通知
        Intent intentBatch = new Intent();
        intentBatch.setAction(ACTION_DOWNLOAD_BATCH_UPDATE_UI);
        intentBatch.putExtra(EXTRA_FILE_INFO, fileInfo);
        intentBatch.putExtra(EXTRA_DOWNLOAD_STATUS, PlayerManagerReceiver.status);
        intentBatch.putExtra(EXTRA_IS_BATCH_DOWN, isBatchDown);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentBatch);
    }


    /**
     * Sends a list but no file or batch flag, so fileInfo becomes null and the list is kept only
     * if the batch flag is already true.
     */
    public static void intentOnlyStartService(Context context, ArrayList<MediaFileInfo> list) {
        Intent startServiceIntent = new Intent(context, DownloadService.class);
        startServiceIntent.setAction(DownloadService.ACTION_START_SERVICE);
        startServiceIntent.putParcelableArrayListExtra(DownloadService.EXTRA_FILE_LIST, list);
        context.startService(startServiceIntent);
    }

    /**
     * Stopping the service runs onDestroy, which pauses all downloads and clears their task data.
     */
    public static void intentOnlyStopService(Context context) {
        Intent stopServiceIntent = new Intent(context, DownloadService.class);
        context.stopService(stopServiceIntent);
    }

    /**
     * Sends file, flag and list together; with isBatchDown true, the list replaces
     * mediaFileInfoList before download() starts.
     */
    public static void intentDownloadBatch(Context context, MediaFileInfo mediaFileInfo, ArrayList<MediaFileInfo> list, boolean isBatchDown) {
        Intent intentDown = new Intent(context, DownloadService.class);
        intentDown.setAction(ACTION_DOWNLOAD);
        intentDown.putExtra(DownloadService.EXTRA_FILE_INFO, mediaFileInfo);
        intentDown.putExtra(EXTRA_IS_BATCH_DOWN, isBatchDown);
        intentDown.putParcelableArrayListExtra(DownloadService.EXTRA_FILE_LIST, list);
        context.startService(intentDown);
    }

    /**
     * Sends no list, so callbacks update a list set by an earlier intent. With isBatchDown true,
     * though, getDownloadData sets mediaFileInfoList to null.
     */
    public static void intentDownload(Context context, MediaFileInfo mediaFileInfo, boolean isBatchDown) {
        Intent intentDown = new Intent(context, DownloadService.class);
        intentDown.setAction(ACTION_DOWNLOAD);
        intentDown.putExtra(DownloadService.EXTRA_FILE_INFO, mediaFileInfo);
        intentDown.putExtra(EXTRA_IS_BATCH_DOWN, isBatchDown);
        context.startService(intentDown);
    }

    /**
     * intentDownload carries no list, so single-download callbacks can only update entries set
     * here or by an earlier intent.
     */
    public static void intentFileList(Context context, ArrayList<MediaFileInfo> list) {
        Intent intentFileList = new Intent(context, DownloadService.class);
        intentFileList.setAction(DownloadService.ACTION_INTENT_FILE_LIST);
        intentFileList.putParcelableArrayListExtra(DownloadService.EXTRA_FILE_LIST, list);
        context.startService(intentFileList);
    }

    /**
     * This intent carries no batch flag, so its list is kept only if an earlier intent left the
     * flag true.
     */
    public static void intentPause(Context context, MediaFileInfo mediaFileInfo, ArrayList<MediaFileInfo> list) {
        Intent intentPause = new Intent(context, DownloadService.class);
        intentPause.setAction(ACTION_PAUSE);
        intentPause.putExtra(DownloadService.EXTRA_FILE_INFO, mediaFileInfo);
        intentPause.putParcelableArrayListExtra(DownloadService.EXTRA_FILE_LIST, list);
        context.startService(intentPause);
    }

    /**
     * Carries no extras; onStartCommand pauses everything without changing any field.
     */
    public static void intentPauseAll(Context context) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(ACTION_PAUSE_ALL);
        context.startService(intent);
    }

    /**
     * 转换成 URL 编码的字符串。
     *
     * @param url 编码前的字符串
     * @return 编码后的字符串，为空或出错时返回空串
     */
    public static String toURLEncoded(String url) {
        // The new String step decodes the platform-charset bytes of url as UTF-8, which gives back
        // the same text where the default charset is UTF-8, as on Android. download() uses the
        // result for the task URL and the status lookup, and callbacks decode it back to match
        // entries.
        String encodedUrl;
        if (url == null || TextUtils.isEmpty(url)) {
            Log.e(TAG, "toURLEncoded: error " + url);
            return "";
        }

        try {
            encodedUrl = MyURLEncodeUtil.encode(new String(url.getBytes(), "UTF-8"), "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "toURLEncoded: " + url + e);
            return "";
        }
        return encodedUrl;
    }
}
