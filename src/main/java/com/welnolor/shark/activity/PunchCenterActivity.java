/*
 * Shows the punch-in screen for one class: today's uploaded files in a list, the upload button and
 * the punch button, all driven by a session token and the class id passed in the launching intent.
 * onCreate reads those values and init wires the views and starts getPunchFileInfo. An image
 * picked or taken through UploadPunchPicturePopwindow comes back in onActivityResult and goes
 * through two steps: uploadAuthorise asks for a key and upload token, then uploadPicture posts the
 * file to the upload host. After the upload, getPunchFileInfo runs again. Each network
 * subscription is kept in disposableList so onDestroy can dispose it.
 */
package com.welnolor.shark.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.welnolor.shark.R;
import com.welnolor.shark.api.Api;
import com.welnolor.shark.api.BaseEntity;
import com.welnolor.shark.api.BaseObserver;
import com.welnolor.shark.api.BaseSchedulers;
import com.welnolor.shark.bean.CreatePunchInfo;
import com.welnolor.shark.bean.TodayPunchFileInfo;
import com.welnolor.shark.bean.UploadAuthoriseInfo;
import com.welnolor.shark.bean.UploadAuthoriseResult;
import com.welnolor.shark.util.DateUtil;
import com.welnolor.shark.util.SharedPreferencesMgr;
import com.welnolor.shark.util.ToastUtil;
import com.welnolor.shark.view.UploadPunchPicturePopwindow;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PunchCenterActivity extends BaseActivity {

    private static final String TAG = "PunchCenterActivity";

    /**
     * Request codes the popup window uses to start the gallery or camera; onActivityResult matches
     * on them, so they must stay distinct.
     */
    public static final int SELECT_IMAGE = 1;
    public static final int TAKE_IMAGE = 2;


    /**
     * Intent extra key for the course name; the class id uses the literal key "clazz_id" instead
     * of a constant.
     */
    public static final String EXTRA_COURSE_NAME = "course_name";

    private RecyclerView recyclerView;

    private TextView titleTv;
    private ImageView backIv;

    private TextView courseTv;
    private TextView dateTv;

    private Button uploadBtn;
    private Button punchBtn;

    /**
     * Session token read from preferences once in onCreate and passed to every API call this
     * screen makes.
     */
    private String token;
    private String clazzId;

    private String courseName;

    /**
     * Null until the first fetch answers with code 200, and replaced on each later fetch; refresh,
     * the adapter and punchInOperate all read this one instance, and the adapter writes each
     * file's check flag back into it.
     */
    private TodayPunchFileInfo todayPunchFileInfo;

    private PunchCenterAdapter adapter;

    /**
     * Set by uploadAuthorise just before uploadPicture runs, which reads its key and upload token.
     */
    private UploadAuthoriseResult uploadAuthoriseResult;

    /**
     * Collects every Disposable handed to the observers below; the list only grows while the
     * activity lives and is drained in onDestroy.
     */
    private List<Disposable> disposableList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_punch_center);
        // May be null if the caller omitted the extra; it is only displayed.
        courseName = getIntent().getStringExtra(EXTRA_COURSE_NAME);

        token = SharedPreferencesMgr.getToken(this);
        clazzId = getIntent().getStringExtra("clazz_id");

        init();
    }

    private void init() {
        titleTv = findViewById(R.id.title_actionbar);
        backIv = findViewById(R.id.back_actionbar);
        courseTv = findViewById(R.id.punch_course_tv);
        dateTv = findViewById(R.id.punch_date_tv);
        uploadBtn = findViewById(R.id.punch_upload_file_btn);
        punchBtn = findViewById(R.id.punch_btn);
        recyclerView = findViewById(R.id.punch_file_rv);


        titleTv.setText("打卡中心");
        courseTv.setText(courseName);

        // Date label comes from the device clock at creation time and is not refreshed if the
        // screen stays open past midnight.
        dateTv.setText(DateUtil.getChineseDateString(new Date(System.currentTimeMillis())));

        // throttleFirst lets the first tap in each one-second window through: taps at 0 s and 0.4
        // s give one finish, a tap at 1.2 s would pass again.
        RxView.clicks(backIv).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                finish();
            }
        });

        RxView.clicks(uploadBtn).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                showPopFromBottom();
            }
        });

        // First load of today's files; the punch button gets its click handler only once this
        // answers, in refresh.
        getPunchFileInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery result: the returned content Uri is resolved to a file path through the
        // MediaStore DATA column before upload.
        if (requestCode == SELECT_IMAGE && resultCode == RESULT_OK && null != data) {
            //当得到的数据不为空的时候，执行以下操作
            // 获取所选图片的Uri。
            Uri selectedImage = data.getData();
            //获取所选图片的实际路径
            //首先新建一个字符串数组，并且将里面的内容赋值为下面的值。下面的值也即是数据表中的相应字段。
            String[] filePathColumns = {MediaStore.Images.Media.DATA};//图片保存到SD卡中的位置
            //文件的真实路径其实是在MediaStore这个数据库表中记录着的，要想获取到真实路径，就得先查询这个表。
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumns, null, null, null);//使用Uri查询内容解析者这个接口下的数据表

            // A provider may answer no cursor, no path column or no path: nothing is uploaded.
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex(filePathColumns[0]);//columnIndex获得的值为0，也即查询到的列的第0列
                // moveToFirst returns false on an empty result and getColumnIndex returns -1 when
                // the provider lacks the column; either case yields a null path and skips the
                // upload.
                String imagePath = cursor.moveToFirst() && columnIndex != -1 ? cursor.getString(columnIndex) : null;//获取图片的地址路径
                if (imagePath != null) {
                    File file = new File(imagePath);
                    uploadAuthorise(file);
                }
                // Closed whether or not a path was found, so the cursor does not leak.
                cursor.close();
            }
        }

        // Camera result: the photo was written to a path that the popup keeps statically, so no
        // data Intent is needed here.
        if (requestCode == TAKE_IMAGE) {
            if (resultCode == RESULT_OK) {
                File file = new File(UploadPunchPicturePopwindow.getCurFilePath());
                uploadAuthorise(file);
            } else {
                // On cancel or failure the camera's target file is removed so an empty or partial
                // file is not left behind.
                UploadPunchPicturePopwindow.deleteFile();
            }
        }


    }

    /**
     * First of two upload steps: requests a storage key and upload token for a file named after
     * the local file, then chains uploadPicture on success.
     */
    private void uploadAuthorise(File file) {
        String fileName = file.getName();

        // The dialog opened here stays up through uploadPicture, which is the call that cancels it
        // on the success path.
        LoadingDialog.make(this).setMessage("正在上传文件").show();

        UploadAuthoriseInfo uploadBody = new UploadAuthoriseInfo();
        uploadBody.setFileType("image");
        uploadBody.setFileName(fileName);
        Observable observable = Api.INSTANCE.
                getApiService().uploadAuthorise(token, uploadBody);
        observable.compose(BaseSchedulers.compose()).subscribe(new BaseObserver() {

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                super.onSubscribe(d);
                // Registered so onDestroy can cut off a request still in flight after the screen
                // closes.
                disposableList.add(d);
            }

            @Override
            public void onNext(BaseEntity value) {
                super.onNext(value);
                // Code 200 continues to the upload; 555 closes the dialog and calls
                // LoginActivity.weChatLogin; any other code closes the dialog and only logs, with
                // no toast.
                if (value.getCode() == 200) {
                    uploadAuthoriseResult = (UploadAuthoriseResult) value.getData();
                    uploadPicture(file);
                } else if (value.getCode() == 555) {
                    LoadingDialog.make(PunchCenterActivity.this).cancelDialog();
                    LoginActivity.weChatLogin(PunchCenterActivity.this);
                    Log.e(TAG, "onNext: " + value.toString());
                } else {
                    LoadingDialog.make(PunchCenterActivity.this).cancelDialog();
                    Log.e(TAG, "onNext: " + value.toString());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LoadingDialog.make(PunchCenterActivity.this).cancelDialog();
                ToastUtil.showShort("上传失败，请重试");
                Log.e(TAG, "onError: " + e);
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    private void uploadPicture(File file) {
        // File, key and token are each sent as their own multipart part; the key and token come
        // from the authorise answer, so this must not run before it.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);

        RequestBody requestKey = RequestBody.create(MediaType.parse("multipart/form-data"), uploadAuthoriseResult.getKey());
        RequestBody requestUpToken = RequestBody.create(MediaType.parse("multipart/form-data"), uploadAuthoriseResult.getUpToken());

        // The form field name "file" and the local file name are what the upload host receives for
        // the binary part.
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        // Host is looked up by Api.getSetting with R.string.upload_host passed as the second
        // argument, so the upload can go to a different server than the other calls.
        Observable observable = Api.INSTANCE.
                getApiService().uploadFile(Api.getSetting("upload_host", R.string.upload_host), requestUpToken, requestKey, body);
        observable.compose(BaseSchedulers.compose()).subscribe(new BaseObserver() {

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                super.onSubscribe(d);
                disposableList.add(d);
            }

            @Override
            public void onNext(BaseEntity value) {
                super.onNext(value);
                LoadingDialog.make(PunchCenterActivity.this).cancelDialog();
                if (value.getCode() == 200) {
                    // A new fetch replaces todayPunchFileInfo, so the new file appears in the
                    // rebuilt list; it opens its own loading dialog after this one was cancelled
                    // above.
                    getPunchFileInfo();
                    ToastUtil.showShort("上传成功");
                    Log.d(TAG, "uploadPicture onNext:" + value.getCode() + " ");
                } else {
                    Log.e(TAG, "onNext: " + value.toString());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LoadingDialog.make(PunchCenterActivity.this).cancelDialog();
                ToastUtil.showShort("上传失败，请重试");
                Log.e(TAG, "onError: " + e);
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    /**
     * Loads today's files and punch status for clazzId; each call opens a loading dialog that
     * onNext or onError closes.
     */
    private void getPunchFileInfo() {
        LoadingDialog.make(this).setMessage("正在获取数据，稍候片刻").show();
        Observable observable = Api.INSTANCE.
                getApiService().getPunchFile(token, clazzId);
        observable.compose(BaseSchedulers.compose()).subscribe(new BaseObserver() {

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                super.onSubscribe(d);
                disposableList.add(d);
            }

            @Override
            public void onNext(BaseEntity value) {
                super.onNext(value);
                LoadingDialog.make(PunchCenterActivity.this).cancelDialog();
                if (value.getCode() == 200) {
                    // Unchecked cast: the API call must deliver a TodayPunchFileInfo in data for
                    // code 200.
                    todayPunchFileInfo = (TodayPunchFileInfo) value.getData();
                    refresh();
                    Log.d(TAG, "uploadPicture onNext:" + value.getCode() + " ");
                } else {
                    Log.e(TAG, "onNext: " + value.toString());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LoadingDialog.make(PunchCenterActivity.this).cancelDialog();
                ToastUtil.showShort("获取失败，请稍候片刻重试");
                Log.e(TAG, "onError: " + e);
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    /**
     * Builds the punch request from the files whose check flag the list rows set; the request goes
     * out only if at least one is checked.
     */
    private void punchInOperate() {
        CreatePunchInfo createPunchInfo = new CreatePunchInfo();
        List<String> fileIds = new ArrayList<>();

        // Guards a tap that arrives before any successful fetch; the same toast is shown as for an
        // empty selection.
        if (todayPunchFileInfo == null) {
            ToastUtil.showShort("请先选择文件");
            return;
        }
        // Reads the check flags straight from the shared data object, so the selection is whatever
        // the rows last toggled, including rows scrolled off screen.
        for (TodayPunchFileInfo.UserFilesBean userFilesBean : todayPunchFileInfo.getUserFiles()) {
            if (userFilesBean.isCheck()) {
                fileIds.add(userFilesBean.getId());
            }
        }
        if (fileIds.size() == 0) {
            ToastUtil.showShort("请先选择文件");
            return;
        }
        createPunchInfo.setFileIds(fileIds);
        LoadingDialog.make(this).setMessage("正在打卡中").show();
        // Sends only the selected file ids, for example two checked files out of five give a list
        // of two ids.
        Observable observable = Api.INSTANCE.
                getApiService().createPunchIn(token, clazzId, createPunchInfo);
        observable.compose(BaseSchedulers.compose()).subscribe(new BaseObserver() {

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                super.onSubscribe(d);
                disposableList.add(d);
            }

            @Override
            public void onNext(BaseEntity value) {
                super.onNext(value);
                LoadingDialog.make(PunchCenterActivity.this).cancelDialog();
                if (value.getCode() == 200) {
                    ToastUtil.showShort("打卡成功");
                    // RESULT_OK tells the launching screen that the punch succeeded before this
                    // activity closes.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Log.e(TAG, "onNext: " + value.toString());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LoadingDialog.make(PunchCenterActivity.this).cancelDialog();
                ToastUtil.showShort("打卡失败，请重试");
                Log.e(TAG, "onError: " + e);
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });

    }

    /**
     * Applies a newly fetched todayPunchFileInfo: sets the punch button's click handler, label,
     * clickability and background, then rebuilds the list.
     */
    private void refresh() {
        // Subscribing sets an OnClickListener, which makes the button clickable, so the
        // setClickable calls below must come after this to take effect.
        RxView.clicks(punchBtn).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                punchInOperate();
            }
        });
        // Three states: punching allowed and done shows the pressed style and blocks taps; allowed
        // and not done enables the button; not allowed shows the gray style and blocks taps
        // regardless of hasCheckin.
        if (todayPunchFileInfo.isCanCheckin()) {
            if (todayPunchFileInfo.isHasCheckin()) {
                punchBtn.setText("已打卡");
                punchBtn.setClickable(false);
                punchBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_go_punch_btn_press));
            } else {
                punchBtn.setText("打卡");
                punchBtn.setClickable(true);
                punchBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_go_punch_btn_normal));
            }
        } else {
            punchBtn.setText("打卡");
            punchBtn.setClickable(false);
            punchBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_go_punch_btn_gray));
        }

        refreshAdapter();

    }

    /**
     * Builds a fresh adapter and layout manager each time, so rows are rebound from the current
     * todayPunchFileInfo and earlier adapters are dropped.
     */
    private void refreshAdapter() {
        if (todayPunchFileInfo != null) {
            adapter = new PunchCenterAdapter();
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    /**
     * Binds each file in todayPunchFileInfo to a row and lets a tap on the row toggle that file's
     * selection for punchInOperate.
     */
    private class PunchCenterAdapter extends RecyclerView.Adapter<PunchCenterAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(PunchCenterActivity.this).inflate(R.layout.punch_file_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // Position indexes the user file list of the current todayPunchFileInfo, the same list
            // getItemCount sizes.
            final TodayPunchFileInfo.UserFilesBean fileInfo = todayPunchFileInfo.getUserFiles().get(position);
            // A file with no name gets a fixed label instead of a blank title.
            if (TextUtils.isEmpty(fileInfo.getFileName())) {
                holder.titleTv.setText("微信语音");
            } else {
                holder.titleTv.setText(fileInfo.getFileName());
            }
            holder.timeTv.setText(fileInfo.getUpTime());
            // Selected icon state marks voice and unselected marks image; any other type leaves
            // the state the recycled holder already had.
            if (fileInfo.getFileType().equals("voice")) {
                holder.typeIv.setSelected(true);
            } else if (fileInfo.getFileType().equals("image")) {
                holder.typeIv.setSelected(false);
            }
            // recycled holders must show this item's own check state
            holder.checkIv.setSelected(fileInfo.isCheck());
            // Toggling updates both the check view and the bean, keeping them in step so that a
            // rebind and punchInOperate see the same state.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.checkIv.isSelected()) {
                        holder.checkIv.setSelected(false);
                        fileInfo.setCheck(false);
                    } else {
                        holder.checkIv.setSelected(true);
                        fileInfo.setCheck(true);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero rows while no fetch has succeeded.
            return todayPunchFileInfo != null ? todayPunchFileInfo.getUserFiles().size() : 0;
        }

        /**
         * Caches the row's child views once per inflated layout so binding does not search the
         * view tree again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            View view;

            TextView titleTv;

            TextView timeTv;

            ImageView typeIv;

            ImageView checkIv;

            public ViewHolder(View itemView) {
                super(itemView);
                view = itemView;
                titleTv = itemView.findViewById(R.id.punch_file_title_tv);
                timeTv = itemView.findViewById(R.id.punch_file_time_tv);
                typeIv = itemView.findViewById(R.id.punch_file_type_iv);
                checkIv = itemView.findViewById(R.id.punch_file_check_iv);
            }
        }

    }

    /**
     * Shows the picture source popup at the bottom of the root view and dims the activity window
     * while it is open.
     */
    public void showPopFromBottom() {
        UploadPunchPicturePopwindow uploadPunchPicturePopwindow = new UploadPunchPicturePopwindow(this);
        uploadPunchPicturePopwindow.showAtLocation((View) findViewById(R.id.activity_punch_center_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Alpha 0.7 makes the window behind the popup 30 percent transparent; the dismiss listener
        // below restores 1.0.
        params.alpha = 0.7f;
        getWindow().setAttributes(params);
        uploadPunchPicturePopwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Reads the current attributes again, so only alpha changes back and other window
                // settings are kept.
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes every collected subscription, including finished ones, so no observer can touch
        // views or show dialogs after the activity is gone.
        for (Disposable disposable : disposableList) {
            if (disposable != null) {
                disposable.dispose();
            }
        }
    }
}
