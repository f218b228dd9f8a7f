/*
 * Shows a course task: a link task loads its URL in a WebView, while any other task fetches its
 * detail from the server and builds collapsible sections of text, images, audio players and video
 * players in a scrolling layout. onCreate reads the intent extras, then init picks the path; the
 * server result feeds refreshUI, which creates each view, records video and audio entries for the
 * database and the download service, and fills lists that later handlers share. onPause,
 * onScaleChange and setViewVisible use those lists to save playback positions and to hide all
 * other content while one video is fullscreen. An assistant image tells a single tap from a double
 * tap with a timer thread. A single tap toggles a sound-recording card once the audio permission
 * is held, and a double tap opens the punch-in screen.
 */
package com.welnolor.shark.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.welnolor.shark.R;
import com.welnolor.shark.api.Api;
import com.welnolor.shark.api.BaseEntity;
import com.welnolor.shark.api.BaseObserver;
import com.welnolor.shark.api.BaseSchedulers;
import com.welnolor.shark.bean.MediaResourceInfo;
import com.welnolor.shark.bean.TaskDetailInfo;
import com.welnolor.shark.bean.VideoCacheInfo;
import com.welnolor.shark.db.bean.MediaFileInfo;
import com.welnolor.shark.db.helper.dependence.DbUtil;
import com.welnolor.shark.service.AudioPlayerService;
import com.welnolor.shark.service.DownloadService;
import com.welnolor.shark.util.DisplayUtility;
import com.welnolor.shark.util.DownloadUtil;
import com.welnolor.shark.util.Record.MediaRecordFunc;
import com.welnolor.shark.util.SharedPreferencesMgr;
import com.welnolor.shark.util.ToastUtil;
import com.welnolor.shark.view.SoundRecordPopwindow;
import com.welnolor.shark.view.TaskDetailTitleView;
import com.welnolor.shark.view.selectabletextview.SelectableTextHelper;
import com.welnolor.shark.view.ubandaudioview.DefaultAudioView;
import com.welnolor.shark.view.ubandaudioview.PlayerManagerReceiver;
import com.welnolor.shark.view.universalvideoview.UniversalMediaController;
import com.welnolor.shark.view.universalvideoview.UniversalVideoView;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the video callback for every UniversalVideoView it creates, so fullscreen changes of any
 * of them arrive in onScaleChange.
 */
public class TaskDetailActivity extends BaseActivity implements UniversalVideoView.VideoViewCallback {
    private static final String TAG = "TaskDetailActivity";
    public static final String TASK_TYPE_CLAZZ_TASK = "CLAZZ_TASK";
    /**
     * Value of the task_type extra that selects the WebView path; any other non-null value, such
     * as TASK_TYPE_CLAZZ_TASK, takes the server request path.
     */
    public static final String TASK_TYPE_LINK = "LINK";
    /**
     * Request code that onRequestPermissionsResult matches against the audio permission request
     * made in initPermission.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    //标题栏
    private RelativeLayout titleBarRl; //完整的标题栏
    private TextView titleTv;           //标题栏标题
    private ImageView backIv;           //标题栏返回按钮

    private TextView contentTitleTv;
    private TextView contentAuthorTv;
    private ScrollView scrollView;
    private WebView contentWv;
    private LinearLayout contentLl;

    private FloatingActionButton commentFab;//打卡按钮

    private LinearLayout contentHeadLl;//课程标题

    //screen
    private boolean isCurFullscreen = false;
    /**
     * Root layout; its bottom padding is raised while the recording card is shown and set back to
     * zero where the card is dismissed.
     */
    private RelativeLayout parentRl;

    /**
     * Every video view created by getVideoView, walked in onPause to pause playback and save
     * positions.
     */
    private List<UniversalVideoView> videoViewList = new ArrayList<>();
    private List<TaskDetailTitleView> titleViewList = new ArrayList<>();
    /**
     * Per-video state keyed by the video's src URL; onPause and onScaleChange look entries up by
     * the view's uri string, so the key must equal the path passed to setVideoPath.
     */
    private HashMap<String, VideoCacheInfo> videoMap = new LinkedHashMap<>();   //记录视频的状态
    /**
     * Maps each section title view to its body layout, so leaving fullscreen can hide the bodies
     * of collapsed sections again.
     */
    private HashMap<View, View> contentMap = new LinkedHashMap<>();             //记录点击后列表
    /**
     * All generated views, section titles and bodies included, that setViewVisible hides while a
     * video is fullscreen and shows again afterwards.
     */
    private List<View> allViewList = new ArrayList<>();                         //隐藏内容使用
    private String clazzId;//课程id,打卡用
    private String taskType;//课程类型:网页任务或者内容详情
    private String taskTarget;//内容id
    private String taskTitle;
    /**
     * Audio and video records built by updateDb; refreshUI writes them to the database and hands
     * them to the download service.
     */
    private ArrayList<MediaFileInfo> mediaFilelist = new ArrayList<>();//记录需要下载视频音频的列表
    /**
     * One helper per text view from getTextView, so hideSelectTextWindow can close every open
     * selection.
     */
    private List<SelectableTextHelper> selectableTextList = new ArrayList<>();//可选择复制的textview列表
    /**
     * Set in onSubscribe of the detail request; onDestroy disposes it, which stops delivery of a
     * response that has not yet arrived.
     */
    private Disposable mDisposable;         //线程disposable，用于请求队列的取消
    private TaskDetailInfo taskDetailInfo;
    private SoundRecordPopwindow soundRecordPopwindow;
    //小U浮框介绍
    private View introductionView;
    private ImageView assistantIv;
    private TextView introductionTv;
    /**
     * Index of the next introduction message; starts at 0 and advances each time a message is
     * shown.
     */
    private int clickTimes;
    /**
     * Messages shown one per tap on the introduction bubble, indexed by clickTimes.
     */
    private String[] introductionStr = {"Hello!我叫小U，是你的打卡小助手。", "单击我可以录制音频～", "双击我直接去打卡哦～"};
    /**
     * Window in milliseconds within which a second tap on the assistant counts as a double tap.
     */
    private static final int DOUBLE_CLICK_TIME = 500;


    /**
     * The extras must be read before init, which decides the page content from taskType and uses
     * taskTarget either as the URL or as the content id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);
        //接收传递数据
        clazzId = getIntent().getStringExtra("clazz_id");
        taskType = getIntent().getStringExtra("task_type");
        taskTarget = getIntent().getStringExtra("task_target");
        taskTitle = getIntent().getStringExtra("task_name");
        //设置窗口像素格式为透明
        getWindow().setFormat(PixelFormat.TRANSPARENT);

        init();

    }

    /**
     * Binds the views, then branches on taskType: a link task shows only the WebView and returns
     * early, so no server request is made and the assistant is never set up; a null or other type
     * falls through to getTaskDetail and initAssistant.
     */
    private void init() {
        parentRl = findViewById(R.id.acticity_task_detail_rl);
        //标题栏初始化
        titleBarRl = findViewById(R.id.task_detail_title_bar);
        titleTv = findViewById(R.id.title_actionbar);
        backIv = findViewById(R.id.back_actionbar);

        //内容初始化,scrollView防止页面过大滑动
        scrollView = findViewById(R.id.task_detail_sv);
        contentWv = findViewById(R.id.task_detail_wv);
        contentLl = findViewById(R.id.task_detail_content_ll);

        commentFab = findViewById(R.id.task_detail_comment_fab);
        //页面内容头部标题初始化
        contentHeadLl = findViewById(R.id.task_detail_head_ll);
        contentTitleTv = findViewById(R.id.task_detail_title_tv);
        contentAuthorTv = findViewById(R.id.task_detail_author_tv);
        //小U浮框
        introductionView = findViewById(R.id.punch_introduction_bg);
        assistantIv = findViewById(R.id.punch_assistant_iv);
        introductionTv = findViewById(R.id.punch_assistant_introduce_tv);
        //数据初始化
        //点击标题栏返回按钮后结束，1秒内防重复点击
        titleTv.setText(taskTitle);
        RxView.clicks(backIv).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                TaskDetailActivity.this.finish();
            }
        });

        // Tapping the content area closes any open text selection; getTextView gives each text
        // view the same behaviour.
        contentLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSelectTextWindow();
            }
        });

        //判断任务类型是网页还是课程内容，网页则在WebView中加载，课程内容则向服务器请求数据
        //渲染数据
        if (taskType != null) {
            if (taskType.equals(TASK_TYPE_LINK)) {
                contentWv.setVisibility(View.VISIBLE);
                // Returning true after loading the URL in the same view keeps link navigation
                // inside this WebView, which builds the back history that onKeyDown walks.
                contentWv.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String uri) {
                        view.loadUrl(uri);
                        return true;
                    }
                });
                contentWv.getSettings().setJavaScriptEnabled(true);
                contentWv.loadUrl(taskTarget);
                contentLl.setVisibility(View.GONE);
                contentHeadLl.setVisibility(View.GONE);
                return;
            } else {
                contentWv.setVisibility(View.GONE);
            }
        } else {
            // A missing type is only logged; execution continues to the server request below.
            Log.e(TAG, "onCreate: taskType == null");
        }

        getTaskDetail();
        //初始化机器人
        initAssistant();

    }

    /**
     * Shows the introduction bubble only on the first visit and steps through introductionStr on
     * each tap; the assistant's tap listener is set in both cases.
     */
    private void initAssistant() {
        if (SharedPreferencesMgr.getFirstIntoTask(TaskDetailActivity.this)) {
            introductionView.setVisibility(View.VISIBLE);
            introductionTv.setVisibility(View.VISIBLE);
            // Example: clickTimes 0 shows the first message and becomes 1; taps then show indices
            // 1 and 2, and the third tap finds clickTimes equal to 3, the array length, and hides
            // the bubble.
            introductionTv.setText(introductionStr[clickTimes++]);
            introductionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickTimes >= introductionStr.length) {
                        introductionTv.setVisibility(View.GONE);
                        introductionView.setVisibility(View.GONE);
                        // Persisting false keeps the bubble hidden on later visits.
                        SharedPreferencesMgr.setFirstIntoTask(TaskDetailActivity.this, false);
                    } else {
                        introductionTv.setText(introductionStr[clickTimes++]);
                    }
                }
            });

        } else {
            introductionTv.setVisibility(View.GONE);
        }
        //设置双击事件
        assistantIv.setOnClickListener(listener);
    }

    /**
     * True when no first tap is pending; a tap that finds it false completes a double tap.
     */
    private volatile boolean waitDouble = true;
    /**
     * The timer of the pending first click; an older timer finds another here and does nothing.
     */
    private volatile Thread clickTimer;
    /**
     * The first tap starts a timer thread; a second tap within DOUBLE_CLICK_TIME runs doubleClick
     * and sets the flag back to true, so the waking timer finds waitDouble true and skips
     * singleClick.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (waitDouble) {
                waitDouble = false;
                clickTimer = new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(DOUBLE_CLICK_TIME);
                            // Both checks are needed: waitDouble true means a double tap already
                            // happened, and a different clickTimer means a newer first tap has
                            // taken over, so this timer must not fire singleClick.
                            if (waitDouble == false && clickTimer == this) {
                                waitDouble = true;
                                // The timer runs off the main thread, so the single-tap action,
                                // which touches views and windows, is posted to the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //单击事件
                                        singleClick();
                                    }
                                });
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                };
                clickTimer.start();

            } else {
                waitDouble = true;
                //双击事件
                doubleClick();
            }
        }
    };

    //单击事件
    private void singleClick() {
        // A single tap may need the audio permission first; initPermission opens or closes the
        // recording card once the permission is held.
        initPermission();
    }

    //双击事件
    private void doubleClick() {
        // While the recording card is shown and recording is in progress, a double tap only shows
        // a message, so a running recording is not left behind.
        if (soundRecordPopwindow != null && soundRecordPopwindow.isShowing() && MediaRecordFunc.getInstance().isRecord()) {
            ToastUtil.showShort(getResources().getString(R.string.error_state_record));
        } else {
            // Passes the task title and class id, which the punch-in screen receives as
            // course_name and clazz_id.
            Intent intent = new Intent(TaskDetailActivity.this, PunchCenterActivity.class);
            intent.putExtra("course_name", taskTitle);
            intent.putExtra("clazz_id", clazzId);
            startActivity(intent);
        }

    }

    /**
     * Requests the task detail with the stored token; when either id is missing, nothing is
     * requested and no dialog is shown.
     */
    private void getTaskDetail() {
        if (taskTarget != null && clazzId != null) {
            LoadingDialog.make(TaskDetailActivity.this).setMessage("正在获取数据，稍候片刻").show();

            Observable<BaseEntity<TaskDetailInfo>> observable =
                    Api.INSTANCE.getApiService().getTaskDetail(SharedPreferencesMgr.getToken(TaskDetailActivity.this), clazzId, taskTarget);
            observable.compose(BaseSchedulers.<BaseEntity<TaskDetailInfo>>compose())
                    .subscribe(new BaseObserver<BaseEntity<TaskDetailInfo>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            super.onSubscribe(d);
                            // Kept so onDestroy can dispose the request.
                            mDisposable = d;
                        }

                        @Override
                        public void onNext(BaseEntity<TaskDetailInfo> taskDetailInfoBaseEntity) {
                            super.onNext(taskDetailInfoBaseEntity);
                            LoadingDialog.make(TaskDetailActivity.this).cancelDialog();
                            // Code 200 carries the detail and triggers refreshUI; code 555 sends
                            // the user to the WeChat login; every other code is only logged.
                            if (taskDetailInfoBaseEntity.getCode() == 200) {
                                taskDetailInfo = taskDetailInfoBaseEntity.getData();
                                refreshUI();
                            } else if (taskDetailInfoBaseEntity.getCode() == 555) {
                                LoginActivity.weChatLogin(TaskDetailActivity.this);
                                Log.e(TAG, "onNext: " + taskDetailInfoBaseEntity.toString());

                            } else {
                                Log.e(TAG, "onNext: " + taskDetailInfoBaseEntity.toString());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // The error path closes the loading dialog too, then shows a retry
                            // message.
                            LoadingDialog.make(TaskDetailActivity.this).cancelDialog();
                            ToastUtil.showShort("获取失败，请稍候片刻重试");
                            Log.e(TAG, "onError: " + e);
                        }

                        @Override
                        public void onComplete() {
                            super.onComplete();
                        }
                    });
        }
    }

    /**
     * Asks the media host for file info by appending ?avinfo to the media URL, then shows the size
     * in megabytes on the given controller; a failed or unsuccessful response is only logged and
     * leaves the size unset.
     */
    private void getMediaFileInfo(String src, final UniversalMediaController mediaController) {
        String url = src + "?avinfo";
        Call<MediaResourceInfo> call = Api.INSTANCE.getApiService().getMediaSourceInfo(url);
        call.enqueue(new Callback<MediaResourceInfo>() {
            @Override
            public void onResponse(Call<MediaResourceInfo> call, Response<MediaResourceInfo> response) {
                Log.d(TAG, "onResponse: " + response.toString());
                if (!response.isSuccessful()) {
                    try {
                        Log.e(TAG, "Retrofit Response: " + response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                // The size arrives as a byte string; dividing by 1024*1024 gives megabytes, e.g.
                // 1572864 bytes becomes 1.5.
                float size = 1.0f * Integer.valueOf(response.body().getFormat().getSize()) / (1024 * 1024);
                DecimalFormat decimalFormat = new DecimalFormat(".0");//构造方法的字符格式这里如果小数不足1位,会以0补足.
                String sizeStr = decimalFormat.format(size);
                // With the pattern .0, 1.5 gives 1.5M, while 0.5 gives .5M because the pattern
                // requires no integer digits.
                mediaController.setFileSize(sizeStr + "M");
            }

            @Override
            public void onFailure(Call<MediaResourceInfo> call, Throwable t) {
                Log.d(TAG, "onFailure: " + t.toString());
            }
        });
    }

    /**
     * Builds the page from taskDetailInfo. For each introduction section it creates a vertical
     * body layout and fills it with one view per content string. It stores the media records, then
     * adds a title view and the body to contentLl. It must run on the UI thread after
     * taskDetailInfo is set.
     */
    private void refreshUI() {
        contentTitleTv.setText(taskDetailInfo.getTitle());
        contentAuthorTv.setText("作者： " + taskDetailInfo.getAuthor());
        titleTv.setText(taskDetailInfo.getClazz().getName());
        //筛选section信息
        int i;
        for (TaskDetailInfo.IntroductionsBean introduction : taskDetailInfo.getIntroductions()) {
            //父布局
            final LinearLayout linearLayout = new LinearLayout(TaskDetailActivity.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // i is reset for each section; the text branch compares it with the last index to
            // choose the bottom margin.
            for (i = 0; i < introduction.getContent().size(); i++) {
                //获取content标签数据
                String content = introduction.getContent().get(i);
                String regex = "src=\"(.*?)\"";
                // The first src attribute value is taken before the type is known; for content
                // without one it is the empty string, and the text branch ignores it.
                String src = getRegexValue(regex, content);
                // Order of checks matters: a string containing <img is treated as an image even if
                // it also contains a video or audio tag.
                if (content.contains("<img")) {
                    ImageView iv = getImageView(src);
                    linearLayout.addView(iv);
                    allViewList.add(iv);
                } else if (content.contains("<video")) {
                    regex = "data-video-title=\"(.*?)\"";
                    String title = getRegexValue(regex, content);
                    //记录媒体文件信息
                    MediaFileInfo mediaFileInfo = updateDb(src, title);
                    // getVideoView registers the video frame and its children in allViewList
                    // itself, so they are not added here.
                    FrameLayout videoViewFl = getVideoView(mediaFileInfo);
                    linearLayout.addView(videoViewFl);
                    // Child index 1 is the media controller, since getVideoView adds the video
                    // view first and the controller second.
                    getMediaFileInfo(src, (UniversalMediaController) videoViewFl.getChildAt(1));
                    //初始化视频状态类
                    videoMap.put(src, new VideoCacheInfo());
                } else if (content.contains("<audio")) {
                    regex = "data-audio-title=\"(.*?)\"";
                    String title = getRegexValue(regex, content);
                    //记录媒体文件信息
                    MediaFileInfo mediaFileInfo = updateDb(src, title);
                    //更新audioview
                    DefaultAudioView audioView = getAudioView(mediaFileInfo, taskDetailInfo.getAuthor());
                    linearLayout.addView(audioView);
                    allViewList.add(audioView);
                } else {
                    //判断是不是当前section的最后一个content，设置间距
                    TextView tv;
                    // The last content of a section gets a 10dp bottom margin as well as the top
                    // one, separating it from the next title.
                    if (i == introduction.getContent().size() - 1) {
                        tv = getTextView(content, DisplayUtility.dip2px(this, 10), DisplayUtility.dip2px(this, 10));
                    } else {
                        tv = getTextView(content, DisplayUtility.dip2px(this, 10), 0);
                    }
                    linearLayout.addView(tv);
                    allViewList.add(tv);
                }
            }

            //更新数据库
            for (MediaFileInfo mediaFileInfo : mediaFilelist) {

                // A file already present in the save directory is marked with local state 1 before
                // the record is written.
                if (DownloadUtil.isExist(DownloadService.MEDIA_FILE_SAVE_DIR, mediaFileInfo.getUri())) {
                    mediaFileInfo.setFileLocalState(1);
                }
                DbUtil.getMediaFileHelper().insertOrUpdate(mediaFileInfo);

            }

            //开启服务下载视频
            DownloadService.intentFileList(TaskDetailActivity.this, mediaFilelist);

            //设置section的标题view
            final TaskDetailTitleView titleView = getTitleView(getTypeName(introduction.getType()));
            // Kept in page order so refreshTitleView can look at each title's predecessor.
            titleViewList.add(titleView);
            //设置title点击事件
            titleView.setOnTitleClickListener(new TaskDetailTitleView.OnTitleClickListener() {
                @Override
                public void onViewShow() {
                    // Expanding or collapsing a section changes which dividers show, so every
                    // title is refreshed.
                    linearLayout.setVisibility(View.VISIBLE);
                    refreshTitleView();
                }

                @Override
                public void onViewHide() {
                    linearLayout.setVisibility(View.GONE);
                    refreshTitleView();
                }
            });
            // Title and body go into allViewList for fullscreen hiding, and into contentMap so
            // collapsed bodies can be hidden again after fullscreen.
            allViewList.add(titleView);
            allViewList.add(linearLayout);
            contentLl.addView(titleView);
            contentLl.addView(linearLayout);
            contentMap.put(titleView, linearLayout);
        }

        // Sets the initial dividers once all titles exist.
        refreshTitleView();
        //滑动解决，URL加载用时，确保页面初始在top
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    /**
     * Returns group 1 of the first match, or the empty string when nothing matches; the lazy .*?
     * stops at the first closing quote, so src="a.mp4" title="x" yields a.mp4.
     */
    private String getRegexValue(String regex, String content) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(content);
        String value = "";
        if (matcher.find()) {
            value = matcher.group(1);
        }
        return value;
    }

    /**
     * A title shows its divider only when the title above it is expanded; e.g. expand states true,
     * false, true give dividers off, on, off. The first title never shows one.
     */
    private void refreshTitleView() {
        for (int i = 0; i < titleViewList.size(); i++) {
            titleViewList.get(i).setDividerVisible(false);
            //非首个title且上一个title展开时，显示分割线
            if (i > 0) {
                if (titleViewList.get(i - 1).isExpand()) {
                    titleViewList.get(i).setDividerVisible(true);
                }
            }
        }
    }

    /**
     * Builds a record for a video or audio URL, with a save path of MEDIA_FILE_SAVE_DIR plus the
     * file name DownloadUtil takes from the URL, and appends it to mediaFilelist; the database
     * write happens later in refreshUI. taskDetailInfo must be set, because the record takes its
     * task id.
     */
    private MediaFileInfo updateDb(String src, String title) {
        //构建媒体文件信息并加入待下载列表
        MediaFileInfo mediaFileInfo = new MediaFileInfo();
        mediaFileInfo.setTitle(title);
        mediaFileInfo.setClazzId(clazzId);
        mediaFileInfo.setTaskId(taskDetailInfo.getId());
        mediaFileInfo.setUri(src);
        String filePath = DownloadService.MEDIA_FILE_SAVE_DIR + "/" + DownloadUtil.subFileNameWithURL(src);
        mediaFileInfo.setFileSavePath(filePath);
        mediaFilelist.add(mediaFileInfo);
        return mediaFileInfo;
    }

    /**
     * Maps a section type to its display label; OTHER and any unknown type share one label. type
     * must not be null, since a switch on a null String throws NullPointerException.
     */
    private String getTypeName(String type) {
        String typeName;
        switch (type) {
            case "TASK_DESCRIPTION":
                typeName = "任务描述";
                break;
            case "SPECIAL_NOTIFICATION":
                typeName = "特别通知";
                break;
            case "TEACHER_QA":
                typeName = "笃师问答";
                break;
            case "TEACHER_NAG":
                typeName = "笃师碎碎念";
                break;
            case "OTHER":
                typeName = "其他";
                break;
            default:
                typeName = "其他";
                break;
        }
        return typeName;
    }

    /**
     * Only videos that are playing have their position saved and are paused; a video that is
     * already paused keeps any position saved earlier.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
        //在页面pause的时候暂停正在播放的视频并记录播放位置
        for (UniversalVideoView video : videoViewList) {
            String key = video.getUri().toString();
            if (video.isPlaying()) {
                // The view's uri string matches the src key that refreshUI put into videoMap.
                videoMap.get(key).setSeekPosition(video.getCurrentPosition());
                video.pause();
            }
        }
    }

    /**
     * Stops shared audio through a broadcast to the player service, cancels a pending detail
     * request, closes the recording card and restores the padding, and clears text selections.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //如果播放音频，界面finish后，进行播放停止，释放服务
        Intent intent = new Intent(AudioPlayerService.ACTION_PLAYER);
        intent.putExtra(PlayerManagerReceiver.COMMAND, PlayerManagerReceiver.COMMAND_STOP);
        sendBroadcast(intent);
        //线程管理，如果没返回结果，取消
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        if (soundRecordPopwindow != null && soundRecordPopwindow.isShowing()) {
            soundRecordPopwindow.dismiss();
            parentRl.setPadding(0, 0, 0, 0);
        }
        hideSelectTextWindow();
    }

    /**
     * Called by a video view when it enters or leaves fullscreen. Stores the state and the view
     * for onBackPressed and updates the video's cache entry. It resizes the video's frame: margins
     * are removed in fullscreen and set back to the 16dp and 30dp that getVideoView uses when
     * fullscreen ends.
     */
    @Override
    public void onScaleChange(Uri uri, boolean isFullscreen, UniversalVideoView universalVideoView, View parentView) {
        //记录当前全屏状态并调整视频布局
        Log.d(TAG, "onScaleChange: isFullscreen = " + isFullscreen);
        isCurFullscreen = isFullscreen;
        // Remembered so the back key can take this video out of fullscreen.
        myVideoView = universalVideoView;
        videoMap.get(uri.toString()).setFullscreen(isFullscreen);
        if (isFullscreen) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) parentView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.CENTER;
            params.setMargins(0, 0, 0, 0);
            parentView.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) parentView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.CENTER;
            params.setMargins(DisplayUtility.dip2px(TaskDetailActivity.this, 16), DisplayUtility.dip2px(TaskDetailActivity.this, 30), DisplayUtility.dip2px(TaskDetailActivity.this, 16), DisplayUtility.dip2px(TaskDetailActivity.this, 30));
            parentView.setLayoutParams(params);
        }
        setViewVisible(isFullscreen, parentView);
    }

    private UniversalVideoView myVideoView;

    /**
     * In fullscreen the back key asks the current video to leave fullscreen instead of closing the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (isCurFullscreen && myVideoView != null) {
            myVideoView.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Hides or shows every registered view except the given video frame and its direct children.
     * Entering fullscreen also hides the title bar and content header and re-shows the frame's
     * section body, which the loop hid with the rest. Leaving fullscreen shows everything, then
     * hides the bodies of collapsed sections again.
     */
    private void setViewVisible(boolean isFullscreen, View videoLayout) {
        for (View view : allViewList) {
            // The video view and its controller have the frame as parent, so skipping them keeps
            // the fullscreen video and its controls visible.
            if (view == videoLayout || view.getParent() == videoLayout) {
                continue;
            }
            if (isFullscreen) {
                Log.d(TAG, "setViewVisible: GONE");
                view.setVisibility(View.GONE);
            } else {
                Log.d(TAG, "setViewVisible: VISIBLE");
                view.setVisibility(View.VISIBLE);
            }
        }
        if (isFullscreen) {
            titleBarRl.setVisibility(View.GONE);
            contentHeadLl.setVisibility(View.GONE);
            ((LinearLayout) videoLayout.getParent()).setVisibility(View.VISIBLE);
        } else {
            titleBarRl.setVisibility(View.VISIBLE);
            contentHeadLl.setVisibility(View.VISIBLE);
            // The bodies of collapsed sections stay hidden.
            for (View title : contentMap.keySet()) {
                if (!((TaskDetailTitleView) title).isExpand()) {
                    contentMap.get(title).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * These MediaPlayer callbacks belong to the VideoViewCallback interface; this screen takes no
     * action on them.
     */
    @Override
    public void onPause(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onStart(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) {

    }

    private TaskDetailTitleView getTitleView(String text) {
        TaskDetailTitleView tv = new TaskDetailTitleView(TaskDetailActivity.this);
        tv.setTitle(text);
        return tv;
    }

    /**
     * Creates a content text view with 16dp side margins and the given top and bottom margins in
     * pixels. It attaches a SelectableTextHelper and keeps it in selectableTextList, so later taps
     * can close its selection.
     */
    private TextView getTextView(String text, int marginTop, int marginBottom) {
        TextView textView = new TextView(TaskDetailActivity.this);
        textView.setText(text);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(DisplayUtility.dip2px(TaskDetailActivity.this, 16), marginTop, DisplayUtility.dip2px(TaskDetailActivity.this, 16), marginBottom);
        textView.setTextColor(ContextCompat.getColor(TaskDetailActivity.this, R.color.colorTextBlack));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(14f);
        textView.setLineSpacing(0, 1.5f);
        textView.setLayoutParams(params);
        SelectableTextHelper selectableTextHelper = new SelectableTextHelper.Builder(textView)
                .setSelectedColor(ContextCompat.getColor(TaskDetailActivity.this, R.color.colorTextSelectBlue))
                .setCursorHandleSizeInDp(20)
                .setCursorHandleColor(ContextCompat.getColor(TaskDetailActivity.this, R.color.colorUbandBlue))
                .build();
        selectableTextList.add(selectableTextHelper);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSelectTextWindow();
            }
        });
        return textView;
    }

    /**
     * Glide loads the image asynchronously into the view, which is returned at once with 16dp side
     * margins and 30dp vertical margins.
     */
    private ImageView getImageView(String uriStr) {
        ImageView iv = new ImageView(TaskDetailActivity.this);
        Glide.with(TaskDetailActivity.this)
                .load(uriStr)
                .into(iv);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(DisplayUtility.dip2px(TaskDetailActivity.this, 16), DisplayUtility.dip2px(TaskDetailActivity.this, 30), DisplayUtility.dip2px(TaskDetailActivity.this, 16), DisplayUtility.dip2px(TaskDetailActivity.this, 30));
        iv.setLayoutParams(params);
        return iv;
    }

    /**
     * Builds an audio player for the record with its URL, title and the task author, with 30dp
     * margins above and below.
     */
    private DefaultAudioView getAudioView(MediaFileInfo mediaFileInfo, String author) {
        DefaultAudioView audioView = new DefaultAudioView(TaskDetailActivity.this, mediaFileInfo);
        audioView.setAudioPath(mediaFileInfo.getUri());
        audioView.setAudioName(mediaFileInfo.getTitle());
        audioView.setAudioAuthor(author);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, DisplayUtility.dip2px(TaskDetailActivity.this, 30), 0, DisplayUtility.dip2px(TaskDetailActivity.this, 30));
        audioView.setLayoutParams(params);
        return audioView;
    }

    /**
     * Wraps a video view and its media controller in a FrameLayout with the same 16dp and 30dp
     * margins that onScaleChange restores, and registers this activity as the callback so
     * fullscreen changes reach onScaleChange.
     */
    private FrameLayout getVideoView(MediaFileInfo mediaFileInfo) {
        FrameLayout layout = new FrameLayout(TaskDetailActivity.this);
        LinearLayout.LayoutParams fp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fp.gravity = Gravity.CENTER;
        fp.setMargins(DisplayUtility.dip2px(TaskDetailActivity.this, 16), DisplayUtility.dip2px(TaskDetailActivity.this, 30), DisplayUtility.dip2px(TaskDetailActivity.this, 16), DisplayUtility.dip2px(TaskDetailActivity.this, 30));
        layout.setLayoutParams(fp);
        UniversalVideoView vv = new UniversalVideoView(TaskDetailActivity.this);
        UniversalMediaController mediaController = new UniversalMediaController(this, mediaFileInfo, vv, true);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        vv.setLayoutParams(layoutParams);
        mediaController.setLayoutParams(layoutParams);

        mediaController.setTitle(mediaFileInfo.getTitle());
        vv.setMediaController(mediaController);
        vv.setVideoViewCallback(TaskDetailActivity.this);
        // Child order is relied on elsewhere: index 0 is the video view and index 1 the controller
        // that refreshUI passes to getMediaFileInfo.
        layout.addView(vv);
        layout.addView(mediaController);
        // The remote URL becomes the view's uri, which is also the videoMap key; setDataPath
        // passes the local save path.
        vv.setVideoPath(mediaFileInfo.getUri());
        vv.setDataPath(mediaFileInfo.getFileSavePath());
        vv.setParentView(layout);
        // The video goes to videoViewList for pausing; the video, controller and frame go to
        // allViewList, and setViewVisible skips them by identity when this video is fullscreen.
        videoViewList.add(vv);
        allViewList.add(vv);
        allViewList.add(mediaController);
        allViewList.add(layout);
        return layout;
    }


    /**
     * For a link task with WebView history, back returns to the previous page and the event is
     * consumed by returning true.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK && contentWv.canGoBack() && TASK_TYPE_LINK.equals(taskType)) {
            //当前WebView页面可以返回上一页面且为网页任务类型时，返回上一页面
            contentWv.goBack();
            //必须做
            result = true;
        } else {
            // Back outside fullscreen closes the activity before the default handling runs; in
            // fullscreen the default handling reaches onBackPressed, which only leaves fullscreen.
            if (keyCode == KeyEvent.KEYCODE_BACK && !isCurFullscreen) {
                finish();
            }
            //如果不是网页任务或者不能返回，执行原有按钮操作
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 录音机card
     */
    private void showOrHideWindow() {
        // Toggles the recording card: a shown card is closed unless recording is in progress, in
        // which case only a message appears; a hidden card is shown, and the root gets 100dp of
        // bottom padding.
        if ((soundRecordPopwindow != null && soundRecordPopwindow.isShowing())) {
            //如果正在录制
            if (MediaRecordFunc.getInstance().isRecord()) {
                ToastUtil.showShort(getResources().getString(R.string.error_state_record));
            } else {
                soundRecordPopwindow.dismiss();
                parentRl.setPadding(0, 0, 0, 0);
            }

        } else {

            showPopWindow();

            // The padding keeps the end of the page reachable above the card.
            parentRl.setPadding(0, 0, 0, DisplayUtility.dip2px(TaskDetailActivity.this, 100));
        }
    }

    /**
     * Creates a new card on each call and shows it at the bottom centre of the root layout,
     * replacing the previous card object.
     */
    public void showPopWindow() {
        soundRecordPopwindow = new SoundRecordPopwindow(this);

        soundRecordPopwindow.showAtLocation((View) this.findViewById(R.id.acticity_task_detail_rl),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        WindowManager.LayoutParams lp = getWindow().getAttributes();

        getWindow().setAttributes(lp);

        soundRecordPopwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                getWindow().setAttributes(lp);
            }

        });

    }


    /**
     * Below API 23 the permission is granted at install, so the card toggles at once; otherwise a
     * missing RECORD_AUDIO permission is requested, and the answer arrives in
     * onRequestPermissionsResult.
     */
    private void initPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { //API level 小于 23(Android 6.0) 时无需动态申请权限
            showOrHideWindow();
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(TaskDetailActivity.this,
                    new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST_CODE);
        } else {
            showOrHideWindow();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty result array, as when the request is interrupted, counts as a denial; a
                // grant goes on to toggle the card.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    //用户不同意，向用户展示该权限作用
                    Toast.makeText(TaskDetailActivity.this, "必须同意录音权限才能录音打卡哦", Toast.LENGTH_SHORT).show();
                } else {
                    showOrHideWindow();
                }
                break;
        }
    }

    /**
     * Closes the selection handles and menu of every selectable text view on the page.
     */
    private void hideSelectTextWindow() {
        for (SelectableTextHelper selectableTextHelper : selectableTextList) {
            selectableTextHelper.hideSelectView();
        }
    }
}
