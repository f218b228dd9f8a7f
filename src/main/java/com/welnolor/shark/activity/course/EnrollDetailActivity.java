/*
 * Shows the enrollment details of one class and lets the user either open its tasks or go on to
 * payment. onCreate calls init, which binds the views, reads the stored token and passes it to
 * fetchingData. fetchingData requests the class details using the class id from this screen's
 * intent. On a code-200 reply it stores the data in enrollDetailClazzInfo and calls
 * bindingDataOnViews, which builds the join-type dialog, fills the views and picks a footer. The
 * enrolled button opens ClazzTaskActivity and closes this screen. The enroll button starts
 * EnrollPaymentActivity for a result, and onActivityResult closes this screen when the result code
 * is payment-complete.
 */
package com.welnolor.shark.activity.course;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.welnolor.shark.R;
import com.welnolor.shark.activity.BaseActivity;
import com.welnolor.shark.activity.ClazzTaskActivity;
import com.welnolor.shark.activity.LoginActivity;
import com.welnolor.shark.api.Api;
import com.welnolor.shark.api.BaseEntity;
import com.welnolor.shark.api.BaseObserver;
import com.welnolor.shark.api.BaseSchedulers;
import com.welnolor.shark.bean.ClazzInfo;
import com.welnolor.shark.bean.EnrollDetailClazzInfo;
import com.welnolor.shark.enumset.ClazzJoinStatusEnum;
import com.welnolor.shark.util.Logger;
import com.welnolor.shark.util.SharedPreferencesMgr;
import com.welnolor.shark.util.TextUtil;
import com.welnolor.shark.util.ToastUtil;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class EnrollDetailActivity extends BaseActivity {
    private static final String TAG = EnrollDetailActivity.class.getSimpleName();
    /**
     * Intent extra key under which the caller passes the class id; fetchingData closes the screen
     * when the value is missing or empty.
     */
    public static final String EXTRA_NAME_CLAZZ_ID = "clazzId";
    /**
     * Request code used when starting EnrollPaymentActivity; onActivityResult does not compare it
     * and reacts to the result code alone.
     */
    public static final int REQUEST_CODE_GO_PAYMENT = 100;
    /**
     * Set by fetchingData from this screen's own intent.
     */
    private String clazzId = "";

    private Context mContext = this;
    /**
     * Subscription of the detail request, kept so onDestroy can dispose it and no reply is handled
     * after the screen is destroyed.
     */
    private Disposable mDisposable;
    private ImageView abBackBtnIV;
    private TextView abTitleTV;
    private ImageView courseBannerIV;
    private TextView courseNameTV;
    private TextView courseClazzTypeTV;
    private ImageView courseClazzTypeIntroBtnIV;
    private TextView courseDescriptionTV;
    private TextView courseStudentCountTV;
    private TextView courseDateTV;
    private TextView courseTaskCountTV;
    private LinearLayout courseIntroductionLL;
    private LinearLayout courseNotEnrolledLL;
    private TextView courseClazzTotalFeeTV;
    private TextView courseClazzOriginFeeTV;
    private Button courseEnrollBtn;
    private LinearLayout courseHasEnrolledLL;
    private Button courseHasEnrolledBtn;
    /**
     * Reply data; it is null until a code-200 reply arrives, and bindingDataOnViews and the dialog
     * builder read it without null checks, so both run only after it is set.
     */
    private EnrollDetailClazzInfo enrollDetailClazzInfo;
    private final String LOADING_FETCHING_CLAZZ_DATA = "正在获取课程信息，请稍等";
    /**
     * Join-type intro dialog, created by initiateClazzTypeIntroDialogInstance before the click
     * listeners that show it are attached, so those listeners never see null.
     */
    private AlertDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enroll_detail);

        init();
    }

    /**
     * Views must be bound before fetchingData, because the reply callback writes into them; the
     * stored token goes to the request unchanged.
     */
    private void init() {
        initViews();
        String token = SharedPreferencesMgr.getToken(mContext);
        fetchingData(token);
    }

    private void initViews() {
        abBackBtnIV = findViewById(R.id.back_actionbar);
        abTitleTV = findViewById(R.id.title_actionbar);
        courseBannerIV = findViewById(R.id.banner_iv);
        courseNameTV = findViewById(R.id.course_name_tv);
        courseClazzTypeTV = findViewById(R.id.course_clazz_type_tv);
        courseClazzTypeIntroBtnIV = findViewById(R.id.course_clazz_type_btn_iv);
        courseDescriptionTV = findViewById(R.id.course_description_tv);
        courseStudentCountTV = findViewById(R.id.course_student_count_tv);
        courseDateTV = findViewById(R.id.course_date_tv);
        courseTaskCountTV = findViewById(R.id.course_task_count_tv);
        courseIntroductionLL = findViewById(R.id.course_introduction_ll);
        courseNotEnrolledLL = findViewById(R.id.not_enrolled_ll);
        courseClazzTotalFeeTV = findViewById(R.id.course_clazz_total_fee_tv);
        courseClazzOriginFeeTV = findViewById(R.id.course_clazz_origin_fee_tv);
        courseEnrollBtn = findViewById(R.id.enroll_btn);
        courseHasEnrolledLL = findViewById(R.id.has_enrolled_ll);
        courseHasEnrolledBtn = findViewById(R.id.has_enrolled_btn);

        abTitleTV.setText(R.string.course_enroll_detail);
        // throttleFirst lets only the first tap in each one-second window through, so rapid taps
        // call finish just once.
        RxView.clicks(abBackBtnIV).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                finish();
            }
        });
    }

    private void fetchingData(String token) {
        clazzId = getIntent().getStringExtra(EXTRA_NAME_CLAZZ_ID);
        // A null or empty id ends the screen before any loading dialog or request.
        if (clazzId == null || clazzId.isEmpty()) {
            Log.e(TAG, "Error no clazzID get from previous activity");
            finish();
            return;
        }

        LoadingDialog.make(mContext)
                .setMessage(LOADING_FETCHING_CLAZZ_DATA)
                .show();

        // The reply arrives as a BaseEntity in onNext, and on success its data is cast to
        // EnrollDetailClazzInfo.
        Observable observableSender = Api.INSTANCE.getApiService().getEnrollDetailClazzInfo(token, clazzId);
        observableSender.compose(BaseSchedulers.compose()).subscribe(new BaseObserver() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                super.onSubscribe(d);
                mDisposable = d;
            }

            @Override
            public void onNext(@NonNull BaseEntity value) {
                super.onNext(value);
                // Placed before the code check, so the loading dialog is cancelled for every reply
                // code and not just for success.
                LoadingDialog.make(mContext).cancelDialog();

                // Code 200 fills the screen and code 555 starts WeChat login; any other code is
                // only logged and leaves the views unfilled.
                if (value.getCode() == 200) {
                    Log.d(TAG, "onNext: "+ value.toString());
                    enrollDetailClazzInfo = (EnrollDetailClazzInfo) value.getData();
                    bindingDataOnViews();
                } else if (value.getCode() == 555){
                    //需要重新登录
                    LoginActivity.weChatLogin(mContext);
                    Log.d(TAG, "onNext: "+ value.toString());
                }

                Log.d(TAG, "onNext: "+ value.toString());
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Errors also cancel the loading dialog, but the screen stays open with its views
                // unfilled.
                LoadingDialog.make(mContext).cancelDialog();
                Log.e(TAG, "onError: "+ e );
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    /**
     * Fills every view from enrollDetailClazzInfo and wires the buttons. Each call appends
     * introduction views and adds new click subscriptions, so it runs once per successful reply.
     */
    private void bindingDataOnViews() {
        ToastUtil.init(mContext);
        Log.d(TAG, enrollDetailClazzInfo.toString());
        Log.d(TAG, enrollDetailClazzInfo.getName() + " - " + enrollDetailClazzInfo.getId());

        // The dialog is built first because the two join-type click listeners below show it.
        initiateClazzTypeIntroDialogInstance();

        Glide.with(mContext).load(enrollDetailClazzInfo.getBanner())
                .fitCenter()
                .into(courseBannerIV);
        // Sets the banner fully opaque once its image load has been started.
        courseBannerIV.setAlpha(1f);

        courseNameTV.setText(enrollDetailClazzInfo.getName());
        Log.d(TAG, enrollDetailClazzInfo.getName() + " - " + enrollDetailClazzInfo.getId());
        // A join type that getClassJoinType does not recognise is shown with the coin-class label.
        courseClazzTypeTV.setText(getClassJoinType(enrollDetailClazzInfo.getClazzJoinType()));
        courseClazzTypeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });
        courseClazzTypeIntroBtnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });
        courseDescriptionTV.setText(enrollDetailClazzInfo.getDescription());
        // For example, a student count of 35 gives "35人报名".
        courseStudentCountTV.setText(String.format("%d人报名", enrollDetailClazzInfo.getStudentCount()));
        courseDateTV.setText(String.format("时间：%s~%s",
                enrollDetailClazzInfo.getStartDate(), enrollDetailClazzInfo.getEndDate()));
        courseTaskCountTV.setText(String.format("%d天训练", enrollDetailClazzInfo.getTaskCount()));

        // Each introduction entry becomes one child of courseIntroductionLL, in list order.
        // Entries framed as an img tag become images; every other entry becomes text.
        for (String introText : enrollDetailClazzInfo.getIntroduction()) {
            // Both checks must pass: `<img src="a.png">` takes the image branch, while `<img
            // src='a.png'>`, with single quotes, is shown as raw text.
            if (introText.startsWith("<img src=\"") && introText.endsWith(">")) {
                String imgUri = TextUtil.extractImgUriFromHTMLTag(introText);
                Log.d(TAG, "imgUri: "+ imgUri);
                ImageView introImageIV = new ImageView(mContext);

                introImageIV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                introImageIV.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                // The view is added before Glide loads into it, so it keeps its place in the order
                // while the image arrives asynchronously.
                courseIntroductionLL.addView(introImageIV);

                //for simplicity, regard the uri is valid below
                Glide.with(mContext).load(imgUri).into(introImageIV);
            } else {
                TextView introTextTV = new TextView(mContext);
                introTextTV.setText(introText);
                // The size is in scaled pixels, the unit TextView.setTextSize(float) uses.
                introTextTV.setTextSize(18);
                courseIntroductionLL.addView(introTextTV);
            }
        }

        Logger.e(TAG, "ClazzStatusJoin:" +enrollDetailClazzInfo.getJoinStatus());

        List<EnrollDetailClazzInfo.PriceListBean> priceListBeans = enrollDetailClazzInfo.getPriceList();
        // Exactly one price shows that price or the enrolled footer; zero or several prices fall
        // to the combined-package branch.
        if (priceListBeans.size() == 1) {
            // Join status is checked only in this single-price branch; the combined branch always
            // shows the not-enrolled footer.
            if (ClazzJoinStatusEnum.hasPurchased(enrollDetailClazzInfo.getJoinStatus())) {
                //has been enrolled
                courseHasEnrolledLL.setVisibility(View.VISIBLE);
                courseNotEnrolledLL.setVisibility(View.GONE);
                // Opens the task screen for the same class id and then finishes this screen, so
                // pressing back does not return here.
                RxView.clicks(courseHasEnrolledBtn)
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(@NonNull Object o) throws Exception {
                                Intent intent = new Intent(mContext, ClazzTaskActivity.class);
                                intent.putExtra(ClazzTaskActivity.EXTRA_CLAZZ_ID, clazzId);
                                startActivity(intent);
                                EnrollDetailActivity.this.finish();
                            }
                        });
            } else {
                courseHasEnrolledLL.setVisibility(View.GONE);
                courseNotEnrolledLL.setVisibility(View.VISIBLE);
                EnrollDetailClazzInfo.PriceListBean priceListBean = priceListBeans.get(0);

                // Fees arrive in hundredths: a totalFee of 9900 becomes 99.0 and is shown as "¥
                // 99.0", because %s prints a float through Float.toString.
                float totalFee = priceListBean.getTotalFee() / 100.0F;
                courseClazzTotalFeeTV.setText(String.format("¥ %s", totalFee));

                float originFee = priceListBean.getOriginFee() / 100.0F;
                String originFeeTextRaw = String.format("（原价 ¥ %s）", originFee);
                // The range starts after the 4 characters of "（原价 " and stops before the closing
                // "）". For an originFee of 19900 the text "（原价 ¥ 199.0）" has length 12, so indexes
                // 4 and 11 bound "¥ 199.0".
                courseClazzOriginFeeTV.setText(TextUtil.generateHighlightText(originFeeTextRaw,
                        ("（原价 ").length(), originFeeTextRaw.length() - ("）").length()));
            }
        } else {
            //combined clazzes
            courseClazzTotalFeeTV.setText("多重套餐可选");
            // With several packages there is no single original price to show.
            courseClazzOriginFeeTV.setVisibility(View.GONE);
            courseHasEnrolledLL.setVisibility(View.GONE);
            courseNotEnrolledLL.setVisibility(View.VISIBLE);
        }


        // Subscribed in every branch, including when the enrolled footer hides the layout that
        // holds this button.
        RxView.clicks(courseEnrollBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        Intent intent = new Intent();
                        intent.setClass(mContext, EnrollPaymentActivity.class);
                        intent.putExtra(EnrollPaymentActivity.EXTRA_NAME_CLAZZ_ID, clazzId);
                        // The result comes back through onActivityResult, where
                        // EnrollPaymentActivity.RESULT_CODE_PAYMENT_COMPLETE closes this screen.
                        startActivityForResult(intent,REQUEST_CODE_GO_PAYMENT );
                    }
                });
    }


    /**
     * Inflates the dialog layout, fills its four sections from getClazzTypeIntroByType and stores
     * the built dialog in the dialog field. The neutral button only dismisses it.
     */
    private void initiateClazzTypeIntroDialogInstance() {

        getClassJoinType(enrollDetailClazzInfo.getClazzJoinType());
        LinearLayout dialogContent = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_enroll_detail_course_type_intro, null);


        TextView sectionOneTitleTV = dialogContent.findViewById(R.id.section_one_title);
        TextView sectionOneBodyTV = dialogContent.findViewById(R.id.section_one_body);
        TextView sectionTwoTitleTV = dialogContent.findViewById(R.id.section_two_title);
        TextView sectionTwoBodyTV = dialogContent.findViewById(R.id.section_two_body);

        List<SpannableStringBuilder> allContentTexts = getClazzTypeIntroByType(enrollDetailClazzInfo.getClazzJoinType());
        // A wrong size, as for types without texts, is logged and leaves the dialog's texts empty.
        if (allContentTexts.size() != 4) {
            Log.e(TAG, "Error in combining texts in introduction");
        } else {
            sectionOneTitleTV.setText(allContentTexts.get(0));
            sectionOneBodyTV.setText(allContentTexts.get(1));
            sectionTwoTitleTV.setText(allContentTexts.get(2));
            sectionTwoBodyTV.setText(allContentTexts.get(3));
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(dialogContent);
        builder.setNeutralButton("我知道了~", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog = builder.create();
    }


    /**
     * Returns title, body, title and body as four builders for PAY, FREE and GAMBITION_COIN, and
     * an empty list for any other type. A null type throws NullPointerException from the string
     * switch.
     */
    private List<SpannableStringBuilder> getClazzTypeIntroByType(String clazzType) {
        String sectionOneTitle, sectionOneBody, sectionTwoTitle, sectionTwoBody;
        List<SpannableStringBuilder> resBuilders = new ArrayList<>();

        switch (clazzType) {
            case "PAY":
                sectionOneTitle = "什么是付费班？";
                sectionOneBody = "付费班是仅仅支付学费的班级；\n不强制打卡，打卡有优惠券；";
                sectionTwoTitle = "付费班有什么不同？";
                sectionTwoBody = "相比筹金班，付费班课程的知识性更强，时间更灵活";

                resBuilders.add(new SpannableStringBuilder(sectionOneTitle));
                // Each offset is the length of a leading slice of the body, so it is the index
                // where that slice ends. "付费班是" gives 4 and "付费班是仅仅支付学费" gives 10, so 4 and 10 sit
                // on either side of "仅仅支付学费".
                int[] oneBodyHighlightsPay = {"付费班是".length(),
                                              "付费班是仅仅支付学费".length(),
                        "付费班是仅仅支付学费的班级；\n不强制打卡，打卡有".length(),
                        "付费班是仅仅支付学费的班级；\n不强制打卡，打卡有优惠券".length()};
                resBuilders.add(TextUtil.generateHighlightText(sectionOneBody, oneBodyHighlightsPay));
                resBuilders.add(new SpannableStringBuilder(sectionTwoTitle));

                int[] twoBodyHighlightsPay = {"相比筹金班，付费班课程的".length(),
                                              "相比筹金班，付费班课程的知识性更强，时间更灵活".length()};
                resBuilders.add(TextUtil.generateHighlightText(sectionTwoBody, twoBodyHighlightsPay));
                break;
            case "FREE":
                sectionOneTitle = "什么是免费班";
                sectionOneBody = "免费班就是不要银子的班级哦；\n友班不定期推出免费班哦～日常晨读、围观热点、刷剧学习......\n好玩有趣实惠，免费不敷衍，欢迎关注哦！";

                // The FREE text has a single section; the empty second title and body keep the
                // list at four entries, so the dialog's size check passes.
                sectionTwoTitle = "";
                sectionTwoBody = "";
                resBuilders.add(new SpannableStringBuilder(sectionOneTitle));
                int[] oneBodyHighlightsFree = {"免费班就是".length(),
                                                "免费班就是不要银子".length(),
                        "免费班就是不要银子的班级哦；\n友班不定期推出免费班哦～日常晨读、围观热点、刷剧学习......\n".length(),
                        "免费班就是不要银子的班级哦；\n友班不定期推出免费班哦～日常晨读、围观热点、刷剧学习......\n好玩有趣实惠，免费不敷衍".length()};
                resBuilders.add(TextUtil.generateHighlightText(sectionOneBody, oneBodyHighlightsFree));
                resBuilders.add(new SpannableStringBuilder(sectionTwoTitle));
                resBuilders.add(new SpannableStringBuilder(sectionTwoBody));
                break;
            case "GAMBITION_COIN":
                sectionOneTitle = "什么是筹金班？";
                sectionOneBody = "筹金班就是你支付一笔筹金，完成任务就能赎回筹金；\n比如30天的任务，完成了20天，能赎回 2/3 的筹金；";
                sectionTwoTitle = "筹金班规则？";
                sectionTwoBody = "每日需要完成任务要求的作业；\n不达标会被黄牌警告；\n每日抽查如果发现浑水摸鱼，会直接扣5学分。";
                resBuilders.add(new SpannableStringBuilder(sectionOneTitle));
                int[] oneBodyHighlightsCoin = {"筹金班就是你支付一笔筹金，".length(),
                                               "筹金班就是你支付一笔筹金，完成任务".length(),
                                                "筹金班就是你支付一笔筹金，完成任务就能".length(),
                        "筹金班就是你支付一笔筹金，完成任务就能赎回筹金".length()};
                resBuilders.add(TextUtil.generateHighlightText(sectionOneBody, oneBodyHighlightsCoin));
                resBuilders.add(new SpannableStringBuilder(sectionTwoTitle));

                // The slices include the "\n" characters, so the offsets stay aligned with the
                // body string, line breaks included.
                int[] twoBodyHighlightsCoin = {"每日需要完成任务要求的作业；\n不达标会被黄牌警告；\n每日抽查如果发现".length(),
                                               "每日需要完成任务要求的作业；\n不达标会被黄牌警告；\n每日抽查如果发现浑水摸鱼".length(),
                                                "每日需要完成任务要求的作业；\n不达标会被黄牌警告；\n每日抽查如果发现浑水摸鱼，会直接".length(),
                        "每日需要完成任务要求的作业；\n不达标会被黄牌警告；\n每日抽查如果发现浑水摸鱼，会直接扣5学分".length()};
                resBuilders.add(TextUtil.generateHighlightText(sectionTwoBody, twoBodyHighlightsCoin));
                break;
            default:
                Log.e(TAG, "setClassJoinType: error class type : <" + clazzType + ">");
                break;
        }

        return resBuilders;
    }

    @ClazzInfo.ClassJoinTypeName
    private String getClassJoinType(String classType) {
        @ClazzInfo.ClassJoinTypeName String typeName;
        switch (classType) {
            case "GAMBITION_COIN":
                typeName = "筹金班";
                break;
            case "FREE":
                typeName = "免费班";
                break;
            case "PAY":
                typeName = "付费班";
                break;
            case "GROUP_PURCHASE":
                typeName = "拼团班";
                break;
            case "INVITATION":
                typeName = "邀请好友";
                break;
            default:
                Log.e(TAG, "setClassJoinType: error class type");
                typeName = "筹金班";
        }
        return typeName;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the request never subscribed, for example when a missing class id ended the
        // screen early.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only the payment-complete result closes this screen; any other result code leaves the
        // details shown.
        switch (resultCode) {
            case EnrollPaymentActivity.RESULT_CODE_PAYMENT_COMPLETE:
                EnrollDetailActivity.this.finish();
                break;
            default:
                break;

        }
    }
}
