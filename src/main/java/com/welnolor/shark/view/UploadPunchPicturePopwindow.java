/*
 * Popup window offering two ways to supply a punch picture: take a photo with the camera or pick
 * one from the gallery. Both start an activity for result on the given activity, so the result
 * arrives in that activity's result handling, keyed by the request codes from PunchCenterActivity.
 * For the camera, createTakePictureFilePath builds a timestamped jpg path under Uband/UbandImage
 * and stores it in the static curFilePath. The camera is asked to write there, and getCurFilePath
 * and deleteFile read it later. Because curFilePath is static, all instances share it, and each
 * camera tap replaces it.
 */
package com.welnolor.shark.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnolor.shark.R;
import com.welnolor.shark.activity.PunchCenterActivity;
import com.welnolor.shark.util.JPushUtils;
import com.welnolor.shark.util.Record.AudioFileFunc;

import java.io.File;

/**
 * 上传打卡图片
 */
public class UploadPunchPicturePopwindow extends PopupWindow {

    private static final String TAG = "UploadPunchPicturePopwi";

    //定义控件
    private View view;
    private TextView takePictureTv;
    private TextView selectPictureTv;

    private Activity activity;
    /**
     * This is shared across instances and is set only by createTakePictureFilePath or
     * setCurFilePath. The gallery choice never changes it.
     */
    public static String curFilePath = "";    // 拍照文件地址
    public static final String TAKE_PICTURE_FILE_DIR = "UbandImage";

    /**
     *
     * @param activity
     */
    public UploadPunchPicturePopwindow(Activity activity) {
        this.activity = activity;
        initView();
        init();
    }

    private void initView() {
        // The layout is inflated from JPushUtils.mContext rather than the activity, with no
        // parent, so its size comes from the setWidth and setHeight calls below.
        view = LayoutInflater.from(JPushUtils.mContext).inflate(R.layout.upload_punch_picture_window, null);
        setContentView(view);

        /*
            设置弹出窗口的宽和高
         */
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        //设置焦点、背景和动画效果
        setFocusable(true);
        // Focusable and outside-touchable, together with the background set next, let a touch
        // outside the popup dismiss it.
        setOutsideTouchable(true);
        setBackgroundDrawable(ContextCompat.getDrawable(activity, R.color.colorBgWhite));
        setAnimationStyle(R.style.pop_window_animation);

    }

    private void init() {
        //初始化控件
        takePictureTv = (TextView) view.findViewById(R.id.punch_take_picture_tv);
        selectPictureTv = (TextView) view.findViewById(R.id.punch_select_picture_tv);

        takePictureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap makes a new path and overwrites curFilePath, so only the latest photo
                // path is remembered.
                String imageFilePath = createTakePictureFilePath();
                // Empty when storage is not mounted: the camera gets no place to save to.
                if (TextUtils.isEmpty(imageFilePath)) {
                    return;
                }
                // The camera app writes the full-size image to this file Uri and returns no image
                // data itself.
                Uri imageFileUri = Uri.fromFile(new File(imageFilePath));//获取文件的Uri
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); //跳转到相机Activity
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);//告诉相机拍摄完毕输出图片到uri
                // Camera uses TAKE_IMAGE and the gallery uses SELECT_IMAGE; the activity's result
                // handling must tell them apart by these request codes.
                activity.startActivityForResult(intent, PunchCenterActivity.TAKE_IMAGE);
            }
        });

        selectPictureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 调用系统相册-选择图片
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                activity.startActivityForResult(intent, PunchCenterActivity.SELECT_IMAGE);
            }
        });
    }


    /**
     * 返回打开相机拍照的保存路径
     *
     * @return
     */
    public static String getCurFilePath() {
        return curFilePath;
    }

    public static void setCurFilePath(String curFilePath) {
        UploadPunchPicturePopwindow.curFilePath = curFilePath;
    }

    /**
     * 生成拍照文件名
     *
     * @return
     */
    public static String createTakePictureFilePath() {
        // When storage is not mounted, curFilePath becomes empty, as the recording path does.
        curFilePath = "";
        // It reuses the recording helper's mount check and folder creation, making the parent
        // before the child, because only one level is created per call.
        if (AudioFileFunc.isSdcardExist()) {
            String fileBasePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            AudioFileFunc.createFolder(fileBasePath + "/Uband");
            AudioFileFunc.createFolder(fileBasePath + "/Uband/" + TAKE_PICTURE_FILE_DIR);

            // The name is the current time in milliseconds, e.g. 1234567890123 gives
            // .../Uband/UbandImage/1234567890123.jpg.
            curFilePath = fileBasePath + "/Uband/" + TAKE_PICTURE_FILE_DIR + "/" + System.currentTimeMillis() + ".jpg";
        }
        return curFilePath;
    }

    /**
     * 删除拍照图片
     */
    public static void deleteFile() {
        // Only the last camera path is deleted, and nothing happens if the camera never wrote the
        // file. curFilePath itself is not cleared.
        File file = new File(curFilePath);
        if (file.exists()) {
            file.delete();
        }
    }


}
