/*
 * Shows one class's tasks in two switchable tab lists: graphic tasks and interactive dialogues.
 * Both lists are fetched from the API when the screen opens. Each response is stored in an
 * activity field, the matching RecyclerView is given a fresh ClazzAdapter, and the AUDIO and VIDEO
 * files it names are written as MediaFileInfo rows in the local database. Download taps pass files
 * to DownloadService. Its local batch-update broadcasts set curDowning and curDownFile and rebuild
 * both lists, so each row rereads its database rows to draw a download button, a progress ring or
 * a done dot. AudioPlayerService is started in onCreate and stopped in onDestroy.
 */
package com.welnolor.shark.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.welnolor.shark.R;
import com.welnolor.shark.activity.task.DialogueDetailActivity;
import com.welnolor.shark.api.Api;
import com.welnolor.shark.api.BaseEntity;
import com.welnolor.shark.api.BaseObserver;
import com.welnolor.shark.api.BaseSchedulers;
import com.welnolor.shark.bean.ClazzTaskInfo;
import com.welnolor.shark.bean.InteractionDetail;
import com.welnolor.shark.bean.TaskInteractionInfo;
import com.welnolor.shark.bean.messages.Message;
import com.welnolor.shark.db.bean.InteractionDownloadInfo;
import com.welnolor.shark.db.bean.MediaFileInfo;
import com.welnolor.shark.db.greendao.MediaFileInfoDao;
import com.welnolor.shark.db.helper.beanhelper.InteractionDownloadHelper;
import com.welnolor.shark.db.helper.beanhelper.MediaFileHelper;
import com.welnolor.shark.db.helper.dependence.DbUtil;
import com.welnolor.shark.service.AudioPlayerService;
import com.welnolor.shark.service.DownloadService;
import com.welnolor.shark.util.DateUtil;
import com.welnolor.shark.util.DialogueUtil;
import com.welnolor.shark.util.DownloadUtil;
import com.welnolor.shark.util.SharedPreferencesMgr;
import com.welnolor.shark.util.ToastUtil;
import com.welnolor.shark.view.RoundProgressBarWidthNumber;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.greendao.query.Query;

/**
 * Keeps all list data, download state and database helpers as fields, because the inner adapter
 * and the broadcast receiver both read and write them.
 */
public class ClazzTaskActivity extends BaseActivity {
    private static final String TAG = "ClazzTaskActivity";
    /**
     * Adapter mode values. onBindViewHolder and getItemCount treat any value other than
     * TYPE_GRAPHIC as the interaction mode.
     */
    private final int TYPE_GRAPHIC = 11;
    private final int TYPE_INTERACTION = 12;


    private ImageView backIv;
    private ImageView classBannerIv;
    private TextView clazzNameTv;
    private RecyclerView graphicTabRv, interactionRv;
    private LinearLayout graphicTabLl, interactionTabLl;
    private ImageView graphicTabIv, interactionTabIv;
    private TextView graphicTabTv, interactionTabTv;
    private FloatingActionButton punchBtn;

    /**
     * Both adapters are replaced with new instances on every refresh, not notified of changes, so
     * each refresh rebinds every visible row.
     */
    private ClazzAdapter graphicAdapter, interactionAdapter;

    /**
     * Both stay null until their request returns code 200. ClazzAdapter.getItemCount reports zero
     * rows while they are null.
     */
    private ClazzTaskInfo clazzTaskInfo;
    private List<TaskInteractionInfo> taskInteractionList;

    /**
     * Intent key read in onCreate. The same key is forwarded to PunchDetailActivity, and its
     * literal value is used again for TaskDetailActivity.
     */
    public static final String EXTRA_CLAZZ_ID = "clazz_id";
    private String clazzId;
    private String token;
    /**
     * Each network subscription adds its Disposable here in onSubscribe, and onDestroy disposes
     * them all. The list grows by one for every detail request made while the screen is open.
     */
    private List<Disposable> disposableList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clazz_task);
        // May be null or empty if the extra is missing. Every request method checks this and shows
        // a toast instead of calling the API.
        clazzId = getIntent().getStringExtra(EXTRA_CLAZZ_ID);
        // Sent with every API call made from this screen.
        token = SharedPreferencesMgr.getToken(this);
        // The service is started and the receiver registered before initView starts the requests.
        // This means any download started from a row already has a listener for its progress
        // broadcasts.
        startAudioService();
        register();
        initView();
    }


    /**
     * On a fresh create, both data fields are still null when refreshTaskList runs, so no adapter
     * is built here. The adapters are built when the two requests started at the end of this
     * method succeed.
     */
    private void initView() {
        backIv = findViewById(R.id.clazz_back_iv);
        classBannerIv = findViewById(R.id.clazz_head_iv);
        clazzNameTv = findViewById(R.id.clazz_name_tv);
        punchBtn = findViewById(R.id.clazz_task_punch_fab);
        graphicTabRv = findViewById(R.id.clazz_graphic_text_rv);
        interactionRv = findViewById(R.id.clazz_interaction_rv);

        graphicTabLl = findViewById(R.id.clazz_graphic_text_tab_ll);
        interactionTabLl = findViewById(R.id.clazz_interaction_tab_ll);

        graphicTabIv = findViewById(R.id.clazz_graphic_text_dot_iv);
        interactionTabIv = findViewById(R.id.clazz_interaction_dot_iv);
        graphicTabTv = findViewById(R.id.clazz_graphic_text_tv);
        interactionTabTv = findViewById(R.id.clazz_interaction_tv);


        // The toolbar becomes the action bar with its up arrow and title hidden; the layout's own
        // back image and class name text fill those roles.
        Toolbar toolbar =findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar =getSupportActionBar();
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
        }


        refreshTaskList();


        initBindView();
        getClazzTaskCommon();
        getClazzTaskInteraction();
    }

    private void initBindView() {

        // throttleFirst lets only the first click in each one-second window through, so a quick
        // double tap opens PunchDetailActivity once.
        RxView.clicks(punchBtn).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                Intent intent = new Intent(ClazzTaskActivity.this,PunchDetailActivity.class);
                intent.putExtra(EXTRA_CLAZZ_ID,clazzId);
                startActivity(intent);
            }
        });

        RxView.clicks(backIv).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                finish();
            }
        });


        // The graphic tab is selected before the tab listeners are attached, so the screen opens
        // on that list.
        checkGraphicView();

        graphicTabLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkGraphicView();
            }
        });

        interactionTabLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInteractionView();
            }
        });

    }

    /**
     * Paired with stopAudioService in onDestroy, so the player service's running life follows this
     * screen.
     */
    private void startAudioService() {
        Log.d(TAG, "startAudioService: ");
        Intent startIntent = new Intent(this, AudioPlayerService.class);
        startService(startIntent);
    }

    private void stopAudioService(){
        Log.d(TAG, "stopAudioService: ");
        Intent stopIntent = new Intent(this, AudioPlayerService.class);
        stopService( stopIntent );
    }

    /**
     * Mirror of checkInteractionView. The other list is set to GONE so it takes no space, while
     * the other tab's dot becomes INVISIBLE so the tab layout keeps its size.
     */
    private void checkGraphicView(){
        graphicTabRv.setVisibility(View.VISIBLE);
        graphicTabIv.setVisibility(View.VISIBLE);
        graphicTabTv.setTextColor(ContextCompat.getColor(this,R.color.colorUbandRed));
        interactionTabTv.setTextColor(ContextCompat.getColor(this,R.color.colorTextBlack));
        interactionRv.setVisibility(View.GONE);
        interactionTabIv.setVisibility(View.INVISIBLE);
    }

    private void checkInteractionView(){
        interactionRv.setVisibility(View.VISIBLE);
        interactionTabIv.setVisibility(View.VISIBLE);
        interactionTabTv.setTextColor(ContextCompat.getColor(this,R.color.colorUbandRed));
        graphicTabTv.setTextColor(ContextCompat.getColor(this,R.color.colorTextBlack));
        graphicTabRv.setVisibility(View.GONE);
        graphicTabIv.setVisibility(View.INVISIBLE);
    }

    /**
     * Class info request. Code 200 stores the data, builds the graphic list and records its media
     * files. Code 555 sends the user to LoginActivity. Any other code is only logged, and a failed
     * request shows a toast.
     */
    private void getClazzTaskCommon(){
        if (TextUtils.isEmpty(clazzId)){
            ToastUtil.showShort("获取失败，请稍候片刻重试");
        }else {
            LoadingDialog.make(this).setMessage("正在获取数据，稍候片刻").show();
            final Observable<BaseEntity<ClazzTaskInfo>> observable = Api.INSTANCE.getApiService().getClazzTask(token,clazzId);
            observable.compose(BaseSchedulers.<BaseEntity<ClazzTaskInfo>>compose()).subscribe(new BaseObserver<BaseEntity<ClazzTaskInfo>>() {

                @Override
                public void onSubscribe(@NonNull Disposable d) {
                    super.onSubscribe(d);
                    // Kept so onDestroy can cancel a request still running when the screen closes.
                    disposableList.add(d);
                }

                @Override
                public void onNext(BaseEntity<ClazzTaskInfo> value) {
                    super.onNext(value);
                    // Closed first so the dialog goes away whatever code the server returns.
                    LoadingDialog.make(ClazzTaskActivity.this).cancelDialog();
                    if (value.getCode() == 200){
                        clazzTaskInfo = value.getData();
                        refreshTaskCommonUI();
                        // Fills the media rows that graphicOnBind later counts by task id to
                        // choose each row's download icon.
                        updateGraphicDb(clazzTaskInfo);
                    }else if (value.getCode() == 555){
                        LoginActivity.weChatLogin(ClazzTaskActivity.this);
                        Log.e(TAG, "onNext: " + value.toString());
                    }else {
                        Log.e(TAG, "onNext: " + value.toString());
                    }

                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    LoadingDialog.make(ClazzTaskActivity.this).cancelDialog();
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
     * Dialogue list request. It has the same code handling as getClazzTaskCommon, plus a check of
     * whether each dialogue changed on the server since it was last seen.
     */
    private void getClazzTaskInteraction(){
        if (TextUtils.isEmpty(clazzId)){
            ToastUtil.showShort("获取失败，请稍候片刻重试");
        }else {
            LoadingDialog.make(this).setMessage("正在获取数据，稍候片刻").show();
            final Observable<BaseEntity<List<TaskInteractionInfo>>> observable = Api.INSTANCE.getApiService().getInteractionInfo(token,clazzId);
            observable.compose(BaseSchedulers.<BaseEntity<List<TaskInteractionInfo>>>compose()).subscribe(new BaseObserver<BaseEntity<List<TaskInteractionInfo>>>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {
                    super.onSubscribe(d);
                    disposableList.add(d);
                }

                @Override
                public void onNext(BaseEntity<List<TaskInteractionInfo>> value) {
                    super.onNext(value);
                    LoadingDialog.make(ClazzTaskActivity.this).cancelDialog();
                    if (value.getCode() == 200){
                        // The list must be stored before getInteractionDownloadStatus runs,
                        // because that method builds interactionDownloadInfos from it in the same
                        // order. interactionOnBind then reads both lists by the same position.
                        taskInteractionList = value.getData();
                        refreshTaskInteractionUI();
                        getInteractionDownloadStatus();  //更新图片，显示正确下载状态（绿点或者下载）

                        //整理对话
                        for (TaskInteractionInfo taskInteractionInfo : taskInteractionList) {
                            // The saved update time is kept in SharedPreferences per dialogue id.
                            // The default "-1" marks a dialogue never seen before, and its current
                            // server time is saved.
                            String updateTime = SharedPreferencesMgr.getDialogueUpdateTime(ClazzTaskActivity.this,taskInteractionInfo.getId(),"-1");
                            if (updateTime.equals("-1")){
                                SharedPreferencesMgr.setDialogueUpdateTime(ClazzTaskActivity.this,taskInteractionInfo.getId(),taskInteractionInfo.getUpdatedAt());
                            }else {
                               // When the server time is later than the saved one, the dialogue is
                               // marked not downloaded in the database and in memory, so its row
                               // offers the download button again.
                               if(DateUtil.isDateOneBigger(taskInteractionInfo.getUpdatedAt(), updateTime)){  //对话有更新
                                    InteractionDownloadInfo interactionDownloadInfo = new InteractionDownloadInfo(taskInteractionInfo.getId(),false);
                                    interactionDownloadHelper.update(interactionDownloadInfo);  //对应数据库也更新下
                                   // indexOf gives this item's position in taskInteractionList,
                                   // which is the same index as its entry in
                                   // interactionDownloadInfos, built just above in list order.
                                   interactionDownloadInfos.get(taskInteractionList.indexOf(taskInteractionInfo)).setDown(false);
                               }
                            }
                        }

                    }else if (value.getCode() == 555){
                        LoginActivity.weChatLogin(ClazzTaskActivity.this);
                        Log.e(TAG, "onNext: " + value.toString());
                    }else {
                        Log.e(TAG, "onNext: " + value.toString());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    LoadingDialog.make(ClazzTaskActivity.this).cancelDialog();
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
     * Makes one MediaFileInfo for each AUDIO or VIDEO introduction material of every task, linked
     * by class id and by the task's target as task id. For example, a task with an AUDIO, an IMAGE
     * and a VIDEO material yields two rows. Tasks with a null material list are skipped.
     */
    private void updateGraphicDb(ClazzTaskInfo classTaskInfo){
        List<MediaFileInfo> mediafileDbList = new ArrayList<>();

        for (ClazzTaskInfo.TasksBean taskinfo : classTaskInfo.getTasks()) {
            if (taskinfo.getIntroductionMaterialList() != null) {
                for (ClazzTaskInfo.TasksBean.IntroductionMaterialListBean info : taskinfo.getIntroductionMaterialList()) {
                    if (info.getType().equals("AUDIO") || info.getType().equals("VIDEO")){  //音频或视频，插入数据库
                        MediaFileInfo mediaFileInfo = new MediaFileInfo();
                        mediaFileInfo.setTitle(info.getTitle());
                        mediaFileInfo.setClazzId(clazzId);   //classID
                        mediaFileInfo.setTaskId(taskinfo.getTarget());  //taskID
                        mediaFileInfo.setUri(info.getUrl());
                        // The save path is the download directory plus the file name DownloadUtil
                        // takes from the URL. DownloadUtil.isExist below checks that same
                        // directory.
                        String filePath = DownloadService.MEDIA_FILE_SAVE_DIR+"/"+ DownloadUtil.subFileNameWithURL(info.getUrl());
                        mediaFileInfo.setFileSavePath(filePath);
                        mediafileDbList.add(mediaFileInfo);
                    }
                }
            }
        }

        for (MediaFileInfo mediaFileInfo : mediafileDbList) {
            // A file already on disk gets local state 1, which graphicOnBind counts as downloaded.
            // Other rows keep the state a new MediaFileInfo starts with.
            if (DownloadUtil.isExist(DownloadService.MEDIA_FILE_SAVE_DIR, mediaFileInfo.getUri())){
                mediaFileInfo.setFileLocalState(1);
            }
            DbUtil.getMediaFileHelper().insertOrUpdate(mediaFileInfo);
        }

    }


    /**
     * Same as updateGraphicDb for one dialogue, except that the rows are linked by the dialogue id
     * as play id instead of a task id. Audio and video come from each section's dialog entries,
     * and entries without a file are skipped.
     */
    private void updateInteractionDb(InteractionDetail interactionDetail){
        ArrayList<MediaFileInfo> mediafileDbList = new ArrayList<>();

        for (InteractionDetail.SectionsBean sectionsBean : interactionDetail.getSections()) {
            //添加音频信息
            for (InteractionDetail.SectionsBean.DialogsBean dialogsBean : sectionsBean.getDialogs()) {
                if (dialogsBean.getFile() != null){
                    if (dialogsBean.getFile().getMaterialType().equals("AUDIO") || dialogsBean.getFile().getMaterialType().equals("VIDEO")){
                        MediaFileInfo mediaFileInfo = new MediaFileInfo();
                        mediaFileInfo.setTitle(dialogsBean.getFile().getTitle());
                        mediaFileInfo.setClazzId(clazzId);   //classID
                        mediaFileInfo.setPlayId(interactionDetail.getId());  //playId,互动对话id
                        mediaFileInfo.setUri(dialogsBean.getFile().getUrl());
                        String filePath = DownloadService.MEDIA_FILE_SAVE_DIR+"/"+ DownloadUtil.subFileNameWithURL(dialogsBean.getFile().getUrl());
                        mediaFileInfo.setFileSavePath(filePath);
                        mediafileDbList.add(mediaFileInfo);
                    }
                }
            }
        }
        // One audio file can appear in several dialog entries, so repeats are dropped before the
        // rows are written.
        removeDuplicate(mediafileDbList);  //去重
        for (MediaFileInfo mediaFileInfo : mediafileDbList) {
            if (DownloadUtil.isExist(DownloadService.MEDIA_FILE_SAVE_DIR, mediaFileInfo.getUri())){
                mediaFileInfo.setFileLocalState(1);
            }
            DbUtil.getMediaFileHelper().insertOrUpdate(mediaFileInfo);
        }
    }

    //ArrayList去重
    public static void removeDuplicate(ArrayList list)  {
        HashSet uniqueFiles = new HashSet(list);
        list.clear();
        list.addAll(uniqueFiles);
    }

    /**
     * Called on each code-200 class response and from each download broadcast through
     * refreshTaskList. The banner and name are reloaded each time as well.
     */
    private void refreshTaskCommonUI(){
        Glide.with(ClazzTaskActivity.this).load(clazzTaskInfo.getBanner()).into(classBannerIv);
        clazzNameTv.setText(clazzTaskInfo.getName());

        graphicAdapter = new ClazzAdapter(TYPE_GRAPHIC);
        LinearLayoutManager graphicManager = new LinearLayoutManager(this);
        graphicManager.setOrientation(LinearLayoutManager.VERTICAL);
        graphicTabRv.setAdapter(graphicAdapter);
        graphicTabRv.setLayoutManager(graphicManager);
    }

    /**
     * Builds the interaction adapter from taskInteractionList; rows are bound from the current
     * field values.
     */
    private void refreshTaskInteractionUI(){
        interactionAdapter = new ClazzAdapter(TYPE_INTERACTION);
        LinearLayoutManager interactionManager = new LinearLayoutManager(this);
        interactionManager.setOrientation(LinearLayoutManager.VERTICAL);
        interactionRv.setAdapter(interactionAdapter);
        interactionRv.setLayoutManager(interactionManager);
    }

    /**
     * Both are created with the activity object, before onCreate runs.
     */
    private InteractionDownloadHelper interactionDownloadHelper = DbUtil.getInteractionDownloadHelper();
    /**
     * Holds one download flag per entry of taskInteractionList at the same index.
     * interactionOnBind indexes it by row position.
     */
    private List<InteractionDownloadInfo> interactionDownloadInfos = new ArrayList<>();
    /**
     * Sets each dialogue's download flag. A dialogue with no stored record gets a new record
     * marked not downloaded. For a stored record, its media rows are looked up by play id; if
     * there are any, it counts as downloaded only when every file exists on disk. For example, 3
     * rows with 2 files present gives false. With no rows, the stored flag is kept.
     */
    private void getInteractionDownloadStatus(){
        if (taskInteractionList != null){
            for (TaskInteractionInfo taskInteractionInfo : taskInteractionList) {
                InteractionDownloadInfo interactionDownloadInfo = interactionDownloadHelper.query(taskInteractionInfo.getId());
                if (interactionDownloadInfo == null){ //没有下载过
                    interactionDownloadInfos.add(new InteractionDownloadInfo(taskInteractionInfo.getId(),false));

                }else {
                   //数据库里查出对应的mediaFile，并获取其下载结果
                    Query<MediaFileInfo> query = mediaFileHelper.queryBuilder()
                            .where(MediaFileInfoDao.Properties.PlayId.eq(interactionDownloadInfo.getPlayId()))
                            .build();
                    List<MediaFileInfo> mediaFileList = query.list();
                    if (mediaFileList.size() != 0){
                        interactionDownloadInfo.setDown(true);
                        for (MediaFileInfo mediaFileInfo : mediaFileList) {
                            if (!DownloadUtil.isExist(DownloadService.MEDIA_FILE_SAVE_DIR, mediaFileInfo.getUri())){
                                interactionDownloadInfo.setDown(false);
                            }
                        }
                    }
                    interactionDownloadInfos.add(interactionDownloadInfo);
                }
            }

            // Writes every flag back, so each listed dialogue then has a stored record. The row
            // click handler reads that record.
            interactionDownloadHelper.insertOrUpdate(interactionDownloadInfos);
        }
    }

    /**
     * Rebuilds only the lists whose data has arrived. The download receiver calls this on every
     * progress broadcast.
     */
    private void refreshTaskList(){
        if (clazzTaskInfo != null){
            refreshTaskCommonUI();
        }
        if (taskInteractionList != null) {
            refreshTaskInteractionUI();
        }
    }

    /**
     * Cancels any pending requests, then stops listening for download updates and stops the audio
     * service.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (Disposable disposable : disposableList) {
            if (disposable != null){
                disposable.dispose();
            }
        }

        unRegister();
        stopAudioService();
    }


    /**
     * One adapter class serves both tabs. The type value picks the data source and bind method.
     * Data is read straight from the activity's fields at bind time.
     */
    private class ClazzAdapter extends RecyclerView.Adapter<ClazzAdapter.ViewHolder> {

        private int type;

        public ClazzAdapter(int type){
            this.type = type;
        }

        /**
         * Both modes share this row layout. The download button, done dot and progress ring show
         * the row's download state, and each bind sets the visibility of all three.
         */
        class ViewHolder extends RecyclerView.ViewHolder{

            View view;

            TextView titleTv;
            TextView infoTv;
            ImageView downloadIv, downloadCompleteIv;
            RoundProgressBarWidthNumber progressBar;

            public ViewHolder(View itemView){
                super(itemView);
                view = itemView;
                titleTv = itemView.findViewById(R.id.clazz_task_title_tv);
                infoTv = itemView.findViewById(R.id.clazz_task_info_tv);
                downloadIv = itemView.findViewById(R.id.clazz_course_download_iv);
                downloadCompleteIv = itemView.findViewById(R.id.clazz_course_green_dot_iv);
                progressBar = itemView.findViewById(R.id.clazz_course_round_progresss);
            }

        }

        @Override
        public ClazzAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent without attaching; RecyclerView adds the view itself.
            View view = LayoutInflater.from(ClazzTaskActivity.this).inflate(R.layout.clazz_course_item, parent, false);
            ClazzAdapter.ViewHolder viewHolder = new ClazzAdapter.ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ClazzAdapter.ViewHolder holder, int position) {
            if (type == TYPE_GRAPHIC){
                graphicOnBind(holder,position);
            }else {
                interactionOnBind(holder,position);
            }

        }

        @Override
        public int getItemCount() {
            // Zero rows are reported until the matching data field is set, so an adapter built
            // early stays empty.
            int count = 0;
            if (type == TYPE_GRAPHIC) {
                if (clazzTaskInfo != null){
                    count = clazzTaskInfo.getTasks().size();
                }
            }else {
                if (taskInteractionList != null){
                    count = taskInteractionList.size();
                }
            }
            return count;
        }


        private void graphicOnBind(ViewHolder holder, int position){
            // The row's position indexes directly into the task list that getItemCount measured.
            final ClazzTaskInfo.TasksBean tasksBean = clazzTaskInfo.getTasks().get(position);

            holder.titleTv.setText(tasksBean.getTitle());
            if (tasksBean.getAttachTotalSize() == 0){
                holder.infoTv.setText(tasksBean.getDate());
            }else {
                // Size is divided by 1024 twice. For example, 3145728 becomes 3.0 and is shown as
                // "3.00 Mb" after the date. A size of zero shows the date alone.
                double fileSize = tasksBean.getAttachTotalSize() / 1024f / 1024f;
                DecimalFormat sizeFormat = new DecimalFormat("0.00");
                String sizeStr = sizeFormat.format(fileSize);
                holder.infoTv.setText(tasksBean.getDate() + "  "  + sizeStr + " Mb");
            }

            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ClazzTaskActivity.this,TaskDetailActivity.class);
                    // This key's literal matches EXTRA_CLAZZ_ID.
                    intent.putExtra("clazz_id",clazzId);
                    Log.e(TAG, "TASK BEAN:" + tasksBean.getTarget() + " - " + tasksBean.getPostType());
                    intent.putExtra("task_target",tasksBean.getTarget());
                    intent.putExtra("task_type",tasksBean.getPostType());
                    intent.putExtra("task_name",tasksBean.getTitle());
                    startActivity(intent);
                }
            });


            //下载
            if(tasksBean.getIntroductionMaterialList() != null && tasksBean.getIntroductionMaterialList().size() != 0){
                //查询本地文件已下载几个
                Query<MediaFileInfo> query = mediaFileHelper.queryBuilder()
                        .where(MediaFileInfoDao.Properties.TaskId.eq(tasksBean.getTarget()))
                        .build();
                // The task's media rows as written by updateGraphicDb. State 0 means the file
                // still needs downloading, and any other state counts as downloaded.
                List<MediaFileInfo> mediaFileList = query.list();
                boolean isNeedDownload = false;
                int hasDownloadCount = 0;
                for (MediaFileInfo mediaFileInfo : mediaFileList) {
                    if (mediaFileInfo.getFileLocalState() == 0){
                        isNeedDownload = true;
                    }else {
                        hasDownloadCount++;
                    }
                }

                //当前是否下载，并且当前文件id，与本地该任务id相同
                if (curDowning && curDownFile.getTaskId() != null && curDownFile.getTaskId().equals(tasksBean.getTarget())){
                    holder.downloadIv.setVisibility(View.GONE);
                    holder.downloadCompleteIv.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);


                    // Progress is the share of downloaded rows, formatted as a percent and cut at
                    // the percent sign. For example, 1 of 3 gives 0.333…, formatted as "33%",
                    // which sets progress 33; 4 of 4 gives "100%", which switches the row to the
                    // done dot.
                    float percent = 1f * hasDownloadCount / mediaFileList.size();
                    NumberFormat percentFormat = NumberFormat.getPercentInstance();
                    percentFormat.setMinimumFractionDigits(0);
                    holder.progressBar.setProgress(Integer.valueOf(percentFormat.format(percent).split("%")[0]));

                    if (Integer.valueOf(percentFormat.format(percent).split("%")[0]) == 100){
                        holder.downloadCompleteIv.setVisibility(View.VISIBLE);
                        holder.downloadIv.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.GONE);
                    }

                }else if (isNeedDownload){
                    holder.downloadIv.setVisibility(View.VISIBLE);
                    holder.downloadCompleteIv.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                }else {  //完成
                    holder.downloadIv.setVisibility(View.GONE);
                    holder.downloadCompleteIv.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                }

                // Rebuilds the same AUDIO and VIDEO file list that updateGraphicDb stores for this
                // task. It then hands each file to DownloadService together with the whole list,
                // once per file.
                holder.downloadIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //批量下载
                        ArrayList<MediaFileInfo> downFilelist = new ArrayList<>();
                        for (ClazzTaskInfo.TasksBean.IntroductionMaterialListBean info : tasksBean.getIntroductionMaterialList()) {
                            if (info.getType().equals("AUDIO") || info.getType().equals("VIDEO")){  //音频或视频，加入下载列表
                                MediaFileInfo mediaFileInfo = new MediaFileInfo();
                                mediaFileInfo.setTitle(info.getTitle());
                                mediaFileInfo.setClazzId(clazzId);   //classID
                                mediaFileInfo.setTaskId(tasksBean.getTarget());  //taskID
                                mediaFileInfo.setUri(info.getUrl());
                                String filePath = DownloadService.MEDIA_FILE_SAVE_DIR+"/"+ DownloadUtil.subFileNameWithURL(info.getUrl());
                                mediaFileInfo.setFileSavePath(filePath);
                                downFilelist.add(mediaFileInfo);
                            }
                        }

                        for (MediaFileInfo mediaFileInfo : downFilelist) {
                            DownloadService.intentDownloadBatch(ClazzTaskActivity.this,mediaFileInfo, downFilelist, true);
                        }
                    }
                });
            } else {
                // A recycled row may still show another task's download state.
                holder.downloadIv.setVisibility(View.GONE);
                holder.downloadCompleteIv.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
            }


        }

        private void interactionOnBind(final ViewHolder holder, final int position){
            final TaskInteractionInfo interactionInfo = taskInteractionList.get(position);
            holder.titleTv.setText(interactionInfo.getTitle());
            // getFileSize must hold a decimal integer string, or Integer.valueOf throws while
            // binding. The value is final so the download click handler can read it.
            final int fileSize = Integer.valueOf(interactionInfo.getFileSize());
            if (fileSize == 0){
                holder.infoTv.setText(interactionInfo.getTargetDate());
            }else {
                double fileSizeMb = fileSize / 1024f / 1024f;
                DecimalFormat sizeFormat = new DecimalFormat("0.00");
                String sizeStr = sizeFormat.format(fileSizeMb);
                holder.infoTv.setText(interactionInfo.getTargetDate() + "  "  + sizeStr + " Mb");
            }


            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Reads the stored record for this dialogue; getInteractionDownloadStatus
                    // writes one for every listed id. The dialogue opens only once it is marked
                    // downloaded.
                    InteractionDownloadInfo interactionDownloadInfo = interactionDownloadHelper.query(interactionInfo.getId());
                    if (!interactionDownloadInfo.isDown()){  //没下载
                        ToastUtil.showShort("请先下载资源");
                    }else {
                        getInteractionDetail(interactionInfo.getId(),false);
                    }

                }
            });

            Query<MediaFileInfo> query = mediaFileHelper.queryBuilder()
                    .where(MediaFileInfoDao.Properties.PlayId.eq(interactionInfo.getId()))
                    .build();
           // Unlike graphicOnBind, only rows with state exactly 1 count as downloaded here.
           List<MediaFileInfo> mediaFileList = query.list();
            int hasDownloadCount = 0;
            for (MediaFileInfo mediaFileInfo : mediaFileList) {
                if (mediaFileInfo.getFileLocalState() == 1){
                    hasDownloadCount ++;
                }
            }

            // The ring is shown only on the dialogue whose id matches the play id of the file
            // named in the last broadcast.
            if (curDowning && curDownFile.getPlayId() != null && curDownFile.getPlayId().equals(interactionInfo.getId())){  //当前文件正在下载
                holder.downloadIv.setVisibility(View.GONE);
                holder.downloadCompleteIv.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);

                // Same percent calculation as graphicOnBind. On reaching 100, the dialogue is
                // marked downloaded both in the position-matched in-memory list and in the
                // database.
                float percent = 1f * hasDownloadCount / mediaFileList.size();
                NumberFormat percentFormat = NumberFormat.getPercentInstance();
                percentFormat.setMinimumFractionDigits(0);
                holder.progressBar.setProgress(Integer.valueOf(percentFormat.format(percent).split("%")[0]));

                if (Integer.valueOf(percentFormat.format(percent).split("%")[0]) == 100){
                    holder.downloadCompleteIv.setVisibility(View.VISIBLE);
                    holder.downloadIv.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);

                    //更新 InteractionDownloadInfo
                    InteractionDownloadInfo interactionDownloadInfo = new InteractionDownloadInfo(interactionInfo.getId(),true);
                    interactionDownloadInfos.get(position).setDown(true);
                    interactionDownloadHelper.update(interactionDownloadInfo);
                }

            }else if (!interactionDownloadInfos.get(position).isDown()){  //之前没下载过
                holder.downloadIv.setVisibility(View.VISIBLE);
                holder.downloadCompleteIv.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
            }else {
                holder.downloadIv.setVisibility(View.GONE);
                holder.downloadCompleteIv.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
            }


            holder.downloadIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A dialogue with size 0 has nothing to fetch, so it is marked downloaded
                    // right away with no network call.
                    if (fileSize == 0){  //无资源直接完成
                        holder.downloadCompleteIv.setVisibility(View.VISIBLE);
                        holder.downloadIv.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.GONE);

                        //更新 InteractionDownloadInfo
                        InteractionDownloadInfo interactionDownloadInfo = new InteractionDownloadInfo(interactionInfo.getId(),true);
                        interactionDownloadInfos.get(position).setDown(true);
                        interactionDownloadHelper.update(interactionDownloadInfo);

                    }else {   //有资源，下载
                        // Fetches the dialogue detail with isDown true; the response then writes
                        // its media rows and queues their downloads.
                        getInteractionDetail(interactionInfo.getId(),true);
                    }
                }
            });

        }
    }


    /**
     * Fetches one dialogue's detail. With isDown true, the media rows are stored and then
     * downloaded. With false, the dialogue is converted to messages and opened in
     * DialogueDetailActivity. The empty check is on the class id, not the play id.
     */
    private void getInteractionDetail(String playId, final boolean isDown){
        if (TextUtils.isEmpty(clazzId)){
            ToastUtil.showShort("下载失败，请稍后重试");
        }else {
            LoadingDialog.make(this).setMessage("正在下载中").show();
            Observable<BaseEntity<InteractionDetail>> observable = Api.INSTANCE.getApiService().getInteractionDetail(token, clazzId, playId);
            observable.compose(BaseSchedulers.<BaseEntity<InteractionDetail>>compose()).subscribe(new BaseObserver<BaseEntity<InteractionDetail>>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {
                    super.onSubscribe(d);
                    disposableList.add(d);
                }

                @Override
                public void onNext(BaseEntity<InteractionDetail> value) {
                    super.onNext(value);
                    LoadingDialog.make(ClazzTaskActivity.this).cancelDialog();
                    if (value.getCode() == 200){
                        InteractionDetail interactionDetail = value.getData();
                        if (isDown){
                            // Rows are written before the downloads are queued, so the progress
                            // counts in interactionOnBind find them.
                            updateInteractionDb(interactionDetail);   //更新数据库
                            interactionDownload(interactionDetail);
                        }else {
                            // This local shadows the parameter; the id sent to the next screen
                            // comes from the response.
                            String playId = interactionDetail.getId();
                            String playTitle = interactionDetail.getTitle();
                            ArrayList<Message> messages = DialogueUtil.getMessagesListFromRawType(interactionDetail);
                            Intent intent = new Intent(ClazzTaskActivity.this, DialogueDetailActivity.class);
                            intent.putParcelableArrayListExtra(DialogueDetailActivity.EXTRA_NAME_MESSAGE_LIST_DATA,messages);
                            intent.putExtra(DialogueDetailActivity.EXTRA_NAME_PLAY_TITLE,playTitle);
                            intent.putExtra(DialogueDetailActivity.EXTRA_NAME_PLAY_ID,playId);
                            startActivity(intent);
                        }
                    }else if (value.getCode() == 555){
                        LoginActivity.weChatLogin(ClazzTaskActivity.this);
                        Log.e(TAG, "onNext: " + value.toString());
                    }else {
                        Log.e(TAG, "onNext: " + value.toString());
                    }

                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    LoadingDialog.make(ClazzTaskActivity.this).cancelDialog();
                    ToastUtil.showShort("下载失败，请稍后重试");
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
     * Builds the same deduplicated file list as updateInteractionDb. Each file is then passed to
     * DownloadService along with the whole list.
     */
    private void interactionDownload(InteractionDetail interactionDetail){
        ArrayList<MediaFileInfo> downFilelist = new ArrayList<>();

        for (InteractionDetail.SectionsBean sectionsBean : interactionDetail.getSections()) {
            //添加音频信息
            for (InteractionDetail.SectionsBean.DialogsBean dialogsBean : sectionsBean.getDialogs()) {
                if (dialogsBean.getFile() != null){
                    if (dialogsBean.getFile().getMaterialType().equals("AUDIO") || dialogsBean.getFile().getMaterialType().equals("VIDEO")){
                        MediaFileInfo mediaFileInfo = new MediaFileInfo();
                        mediaFileInfo.setTitle(dialogsBean.getFile().getTitle());
                        mediaFileInfo.setClazzId(clazzId);   //classID
                        mediaFileInfo.setPlayId(interactionDetail.getId());  //playId,互动对话id
                        mediaFileInfo.setUri(dialogsBean.getFile().getUrl());
                        String filePath = DownloadService.MEDIA_FILE_SAVE_DIR+"/"+ DownloadUtil.subFileNameWithURL(dialogsBean.getFile().getUrl());
                        mediaFileInfo.setFileSavePath(filePath);
                        downFilelist.add(mediaFileInfo);
                    }
                }
            }
        }
        removeDuplicate(downFilelist);  //去重
        for (MediaFileInfo mediaFileInfo : downFilelist) {
            DownloadService.intentDownloadBatch(this, mediaFileInfo, downFilelist, true);
        }
    }

    //广播接收是否下载
    private void register() {
        // Registered in onCreate and unregistered in onDestroy.
        mReceiver = new DownloadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Only DownloadService's batch update action is delivered to this receiver.
        intentFilter.addAction(DownloadService.ACTION_DOWNLOAD_BATCH_UPDATE_UI);
        // Local to the app, so no other app can send this action.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
    }

    private void unRegister(){
        // The null check keeps this call harmless if register was never run.
        if (mReceiver != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        }
    }

    private DownloadReceiver mReceiver;
    /**
     * False until the first broadcast arrives. While it is false, the bind methods never read
     * curDownFile, so the initial empty MediaFileInfo is never used for matching.
     */
    private boolean curDowning = false;
    private MediaFileInfo curDownFile = new MediaFileInfo();
    /**
     * Used by the media file queries in both bind methods and in getInteractionDownloadStatus.
     */
    private MediaFileHelper mediaFileHelper = DbUtil.getMediaFileHelper();
    private class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "DownloadReceiver: ");
            String action = intent.getAction();
            if (action != null && action.equals(DownloadService.ACTION_DOWNLOAD_BATCH_UPDATE_UI)){
                // The lists are rebuilt before the flags below are set. Local broadcasts are
                // delivered on the main thread, and the new adapters bind in a later layout pass,
                // so the rows see the new file.
                refreshTaskList();
                curDowning = true;
                // The file just reported by DownloadService. Rows compare its task id or play id
                // with their own to decide whether to show the progress ring.
                MediaFileInfo mediaFileInfo = intent.getParcelableExtra(DownloadService.EXTRA_FILE_INFO);
                curDownFile = mediaFileInfo;

            }
        }
    }
}
