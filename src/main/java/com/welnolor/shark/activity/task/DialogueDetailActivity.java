/*
 * Shows a scripted dialogue one message at a time and remembers how far the reader got. The
 * launching intent supplies the message list, play id and title. The last-shown index is saved in
 * shared preferences under the play id and restored on entry. Each tap on the next button appends
 * the following message to the RecyclerView and widens a progress bar. At the end, a dialog can
 * mark the dialogue finished. Views and screen width must be set up before any data is bound,
 * which is why init runs its steps in a fixed order.
 */
package com.welnolor.shark.activity.task;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnolor.shark.R;
import com.welnolor.shark.activity.BaseActivity;
import com.welnolor.shark.adapter.DialogueDetailAdapter;
import com.welnolor.shark.bean.messages.Audio;
import com.welnolor.shark.bean.messages.Image;
import com.welnolor.shark.bean.messages.Message;
import com.welnolor.shark.bean.messages.Text;
import com.welnolor.shark.bean.messages.Video;
import com.welnolor.shark.service.AudioPlayerService;
import com.welnolor.shark.util.DialogueUtil;
import com.welnolor.shark.util.DisplayUtility;
import com.welnolor.shark.util.Logger;
import com.welnolor.shark.util.SharedPreferencesMgr;
import com.welnolor.shark.util.StringUtil;
import com.welnolor.shark.util.ToastUtil;
import com.welnolor.shark.view.ubandaudioview.PlayerManagerReceiver;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DialogueDetailActivity extends BaseActivity {
    public static final String TAG = DialogueDetailActivity.class.getSimpleName();
    /**
     * Sentinel index meaning no message is shown yet. Every range check and the saved-progress
     * default compare against it.
     */
    public static final int DATA_INDEX_VERY_BEGINNING = -1;

    // -----------------------------------------------------
    public static final String EXTRA_NAME_CLAZZ_ID = "clazzId";
    public static final String EXTRA_NAME_PLAY_ID = "playId";
    public static final String EXTRA_NAME_PLAY_TITLE = "playTitle";
    public static final String EXTRA_NAME_MESSAGE_LIST_DATA = "MessageList";
    public static final String EXTRA_NAME_MESSAGE_INDEX_DATA = "mMessageDataIndex";

    private Context mContext = DialogueDetailActivity.this;

    // -----------------------------------------------------

    private final String LOADING_FETCHING_DIALOGUE_DATA = "正在获取对话体内容，请稍等";
    private final String TOAST_DIALOGUE_HAS_FINISHED = "已经到底啦，别扯了～";
    private String clazzId = "";
    private String playId = "";
    private String playTitle = "";

    // -----------------------------------------------------

    // ActionBar
    private ImageView abBackBtnIV;
    private TextView abTitleTV;

    // Main contents
    private RecyclerView dialogueMainContentRV;

    private List<Message> mData;
    /**
     * Index of the last message currently shown, from -1 up to mDataLen - 1. It is persisted per
     * playId on pause and destroy.
     */
    private int mDataIdx = DATA_INDEX_VERY_BEGINNING;
    private int mDataLen;

    // Progress Indicator
    private View dialogueProgressIndicatorV;
    private TextView nextChatItemBtnTV;
    /**
     * Filled by getDimensions. Only the width is read later, to size the progress bar.
     */
    private int mScreenPixelsHeight;
    private int mScreenPixelsWidth;

    private DialogueDetailAdapter mDialogueDetailAdapter;

    // Other
    private Disposable mDisposable;

    // -----------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialogue_detail);
        init();

    }

    // -----------------------------------------------------

    private void init() {
        // initViews must run before fetchingData, which sets the title text and binds the list.
        // getDimensions must also run first, because refreshIndicator scales the bar by
        // mScreenPixelsWidth.
        ToastUtil.init(mContext);
        initViews();
        getDimensions();
        fetchingData();

    }

    private void initViews() {

        abBackBtnIV = (ImageView) findViewById(R.id.back_actionbar);
        abTitleTV = (TextView) findViewById(R.id.title_actionbar);

        dialogueMainContentRV = (RecyclerView) findViewById(R.id.dialogue_main_content_rv);

        nextChatItemBtnTV = (TextView) findViewById(R.id.next_btn_tv);

        dialogueProgressIndicatorV = findViewById(R.id.dialogue_progress_indicator_v);

        abTitleTV.setText(R.string.dialogue_detail);

        // The one-second throttle keeps repeated taps from calling finish more than once in a
        // burst.
        RxView.clicks(abBackBtnIV)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        finish();
                    }
                });
    }

    /**
     * Reads the intent extras, then restores saved progress. Either a resume prompt or direct
     * binding follows, so bindingDataOnViews runs exactly once per path.
     */
    private void fetchingData() {
        this.playId = getIntent().getStringExtra(EXTRA_NAME_PLAY_ID);
        this.playTitle = getIntent().getStringExtra(EXTRA_NAME_PLAY_TITLE);
        this.mDataIdx = getIntent().getIntExtra(EXTRA_NAME_MESSAGE_INDEX_DATA, DATA_INDEX_VERY_BEGINNING);

        List<Message> messages = getIntent().getParcelableArrayListExtra(EXTRA_NAME_MESSAGE_LIST_DATA);
        Logger.e(TAG, " ------ show the data ==========");
        for (Message m : messages) {
            Logger.e(TAG, m.toString());
        }


        // playId is the preferences key for both progress and the finished flag, so a missing id
        // falls back to an empty key rather than null.
        if (playId == null) {
            playId = "";
            Logger.e(TAG, "[FATAL] 没有获取到playId");
        }
        if (!StringUtil.isEmpty(playTitle)) {
            abTitleTV.setText(playTitle);
        }

        this.mData = messages;
        this.mDataLen = this.mData.size();
        // The index taken from the intent is replaced here by the saved position for this playId,
        // defaulting to -1. This stored value is what decides whether the resume prompt appears.
        this.mDataIdx = SharedPreferencesMgr.getDialogueIndicatorMapping(mContext, playId, DATA_INDEX_VERY_BEGINNING);
        if (this.mDataIdx != DATA_INDEX_VERY_BEGINNING) {
            showGotoLastIndexDialog();
        } else {
            bindingDataOnViews();
        }
        Logger.e(TAG, "index === " + this.mDataIdx);
    }

    /**
     * The dialog cannot be cancelled, so the user must press one of its buttons; only those
     * buttons go on to bind data. Confirming keeps the restored index, and declining restarts from
     * -1.
     */
    private void showGotoLastIndexDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage("是否跳转到上次阅读进度");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                bindingDataOnViews();
            }

        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mDataIdx = DATA_INDEX_VERY_BEGINNING;
                bindingDataOnViews();
            }
        });
        builder.show();

    }

    /**
     * Validates mDataIdx, shows messages 0 through mDataIdx, and wires the next button. An index
     * below -1 or at or past the list length resets to -1 and clears the stored progress and
     * finished flag. For example, a saved 30 with 27 messages resets to an empty view.
     */
    private void bindingDataOnViews() {
        // Input validation
        if (DATA_INDEX_VERY_BEGINNING > this.mDataIdx || this.mDataIdx >= this.mDataLen) {
            Logger.e(TAG, String.format("[FATAL] 当前 mDataIdx 超出范围 ：%d", this.mDataIdx));
            this.mDataIdx = DATA_INDEX_VERY_BEGINNING;
            SharedPreferencesMgr.setDialogueIndicatorMapping(mContext, playId, mDataIdx);
            SharedPreferencesMgr.setDialogueHasFinishedMapping(mContext, playId, false);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        dialogueMainContentRV.setLayoutManager(linearLayoutManager);

        List<Message> dataHolders = new ArrayList<>();
        // Inclusive bound: with mDataIdx 4, messages 0 to 4 give five items, and with -1 the list
        // starts empty.
        for (int i = 0; i <= this.mDataIdx; i++) {
            dataHolders.add(this.mData.get(i));
        }

        // Check whether data has finished
        refreshIndicator();

        mDialogueDetailAdapter = new DialogueDetailAdapter(mContext, dataHolders);
        dialogueMainContentRV.setAdapter(mDialogueDetailAdapter);
        // Scrolling only matters when something is already shown, so a fresh start skips it.
        if (this.mDataIdx > DATA_INDEX_VERY_BEGINNING) {   // 刚进来程序有一些数据
            dialogueMainContentRV.scrollToPosition(mDialogueDetailAdapter.getLastPosition());
        }

        /**************************************
         * Main logic
         **************************************/


        RxView.clicks(nextChatItemBtnTV)
                .throttleFirst(100, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        Logger.i(TAG, "Click RV, processing add motion");

                        // With an empty list, mDataLen - 1 equals -1, so the first tap lands here
                        // and nothing is appended.
                        if (mDataIdx == mDataLen - 1) { // Boundary

                            // The flag is set only when the finish dialog's return button is
                            // pressed. Until then, each tap at the end reopens that dialog instead
                            // of showing the toast.
                            boolean hasFinished = SharedPreferencesMgr.getDialogueHasFinishedMapping(mContext, playId, false);
                            if (hasFinished) {

                                ToastUtil.showShort(TOAST_DIALOGUE_HAS_FINISHED);
                            } else {
                                showFinishedDialog();
                            }
                            return;
                        }

                        // When data not reach the boundary:
                        mDataIdx++;
                        mDialogueDetailAdapter.appendChatItem(mData.get(mDataIdx));
                        dialogueMainContentRV.scrollToPosition(mDialogueDetailAdapter.getLastPosition());

                        refreshIndicator();


                    }
                });


    }

    /**
     * Sets the bar width to the screen width times the fraction from DialogueUtil, with the bar 2
     * dp tall. For example, 1080 px times 0.5 gives 540 px. When the last message is shown, the
     * button text switches to the finished label, and nothing in this screen switches it back.
     */
    private void refreshIndicator() {
        float percentage = DialogueUtil.calculateCurrentIndicatorPercentage(mDataIdx, mDataLen);
        int newWidth = (int) ((float) mScreenPixelsWidth * percentage);

        dialogueProgressIndicatorV.setLayoutParams(new LinearLayout.LayoutParams(
                newWidth, DisplayUtility.dip2px(mContext, 2F)));

        if (mDataIdx == mDataLen - 1) {
            nextChatItemBtnTV.setText(R.string.dialogue_detail_has_finished);
        }

    }

    /**
     * Reads the default display's pixel size into the screen fields used by refreshIndicator.
     */
    private void getDimensions() {
        // Get height and width of current Android phone
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        System.out.println("heigth : " + dm.heightPixels);
        System.out.println("width : " + dm.widthPixels);

        mScreenPixelsHeight = dm.heightPixels;
        mScreenPixelsWidth = dm.widthPixels;
    }

    /**
     * This dialog can be cancelled. Its cancel button only dismisses, leaving the finished flag
     * unset.
     */
    private void showFinishedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("今天的对话已学完");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The flag is written before finish so that a later visit ending at the last
                // message shows the toast instead of this dialog.
                SharedPreferencesMgr.setDialogueHasFinishedMapping(mContext, playId, true);
                finish();
            }
        });
        builder.show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Progress is saved again here as well as in onPause, under the same playId key.
        SharedPreferencesMgr.setDialogueIndicatorMapping(mContext, playId, mDataIdx);

        // Broadcasts COMMAND_STOP on the player action each time this screen is destroyed.
        Intent intent = new Intent(AudioPlayerService.ACTION_PLAYER);
        intent.putExtra(PlayerManagerReceiver.COMMAND, PlayerManagerReceiver.COMMAND_STOP);
        // 发送Intent到BroadcastReceiver
        sendBroadcast(intent);


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause keeps progress even if the activity is killed later without
        // reaching onDestroy.
        SharedPreferencesMgr.setDialogueIndicatorMapping(mContext, playId, mDataIdx);
    }

    /**
     * Builds a static list of 27 sample messages in a fixed order: 12 Text, then 9 Image, 3 Video
     * and 3 Audio. Each uses LEFT, RIGHT or CENTER placement, and CENTER items carry empty avatar
     * and name strings.
     */
    public static List<Message> genFakeData() {
        List<Message> result = new ArrayList<>();
        Text t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12;
        String imgSender = "http://img2.100bt.com/upload/ttq/20131103/1383470560989_middle.jpg";
        String imgReceiver = "http://img2.100bt.com/upload/ttq/20131103/1383470553132_middle.jpg";

        t1 = new Text("LEFT", "你好？", imgReceiver, "小明");
        t2 = new Text("RIGHT", "哈哈哈，你好", imgSender, "小鼓手");
        t3 = new Text("RIGHT", "有什么事情么😊", imgSender, "小鼓手");
        t4 = new Text("LEFT", "没事情哈哈", imgReceiver, "小明");
        t5 = new Text("RIGHT", "👍", imgSender, "小鼓手");
        t6 = new Text("LEFT", "你是不是傻http://www.baidu.com?", imgReceiver, "小明");
        t7 = new Text("LEFT", "你好？", imgReceiver, "小明");
        t8 = new Text("RIGHT", "你一定是都比哈哈哈哈哈哈啊，是不是傻子啊，，哈哈哈哈哈哈哈哈哈，这段话绝对够长", imgSender, "小鼓手");

        t9 = new Text("CENTER", "Long Long Ago， There was a king.", "", "");
        t10 = new Text("CENTER", "然后你猜到底发生了什么，穿山甲到底说了什么：《哈利·波特》（Harry Potter）是英国作家J·K·罗琳（J. K. Rowling）于1997～2007年所著的魔幻文学系列小说，共7部。其中前六部以霍格沃茨魔法学校（Hogwarts School of Witchcraft and Wizardry）为主要舞台，描写的是主人公——年轻的巫师学生哈利·波特在霍格沃茨前后六年的学习生活和冒险故事；第七本描写的是哈利·波特在第二次巫界大战中在外寻找魂器并消灭伏地魔的故事。", "", "");
        t11 = new Text("RIGHT", "你一http://www.baidu.com够长", imgSender, "小鼓手");
        t12 = new Text("CENTER", "然后你猜到底发生了什么，穿山甲到底说了什么：《哈利·波特》（Harry Potter）是英国作家J·K·罗琳someone@mail.example", "", "");

        result.add(t1);
        result.add(t2);
        result.add(t3);
        result.add(t4);
        result.add(t5);
        result.add(t6);
        result.add(t7);
        result.add(t8);
        result.add(t9);
        result.add(t10);
        result.add(t11);
        result.add(t12);

        // Image
        String img4_3 = "https://gss0.baidu.com/9fo3dSag_xI4khGko9WTAnF6hhy/zhidao/pic/item/3c6d55fbb2fb4316ff1bea9720a4462308f7d3d3.jpg";
        String img1_1 = "http://images.ali213.net/picfile/pic/2015/04/30/2015043094928578.jpg";
        String img3_4 = "http://images.17173.com/game/2007/06/06/20070606100244806.jpg";
        // The avatar variables are reassigned here, so the image, video and audio samples use
        // different avatars from the text samples.
        imgSender = "http://images.ali213.net/picfile/pic/2015/04/30/2015043094934227.jpg";
        imgReceiver = "http://images.ali213.net/picfile/pic/2015/04/30/2015043094947704.jpg";
        Image i1, i2, i3, i4, i5, i6 ,i7,i8,i9;
        i1 = new Image("LEFT", img4_3, imgReceiver, "我是小白白");
        i2 = new Image("LEFT", img1_1, imgReceiver, "我是小白白");
        i7 = new Image("LEFT", img3_4, imgReceiver, "我是小白白");
        i3 = new Image("CENTER", img4_3, "", "");
        i4 = new Image("CENTER", img1_1, "", "");
        i8 = new Image("CENTER", img3_4, "", "");
        i5 = new Image("RIGHT", img4_3, imgSender, "阿花");
        i6 = new Image("RIGHT", img1_1, imgSender, "阿花");
        i9 = new Image("RIGHT", img3_4, imgSender, "阿花");
        // Items are added in numeric order, not in the order they were created, so i7 to i9 follow
        // i6 in the list.
        result.add(i1);
        result.add(i2);
        result.add(i3);
        result.add(i4);
        result.add(i5);
        result.add(i6);
        result.add(i7);
        result.add(i8);
        result.add(i9);

        // Video
        String videoUri1 = "http://media.example/G2ccC5_Prisoner 760 Part1.mp4";
        Video v1, v2, v3;
        v1 = new Video("CENTER", "Prisoner 760 Part1.mp4", videoUri1, "", "");
        v2 = new Video("LEFT", "Prisoner 760 Part1.mp4", videoUri1, imgReceiver, "我是小白白");
        v3 = new Video("RIGHT", "Prisoner 760 Part1.mp4", videoUri1, imgSender, "阿花");
        result.add(v1);
        result.add(v2);
        result.add(v3);

        // Audio
        String audiouri = "http://media.example/wYyLr3_Profile-- Lee Kun-hee chairman of Samsung(100).mp3";
        Audio a1, a2, a3;
        a1 = new Audio("CENTER", "Technology and Privacy(100).mp3", "http://media.example/hUp8Rl_Technology and Privacy(100).mp3", "", "");
        a2 = new Audio("LEFT", "Profile-- Lee Kun-hee chairman of Samsung", "http://media.example/wYyLr3_Profile-- Lee Kun-hee chairman of Samsung(100).mp3", imgReceiver, "我是小白白");
        a3 = new Audio("RIGHT", "Profile-- Lee Kun-hee chairman of Samsung", audiouri, imgSender, "阿花");
        result.add(a1);
        result.add(a2);
        result.add(a3);

        return result;
    }
}
