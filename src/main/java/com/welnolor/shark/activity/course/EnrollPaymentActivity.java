/*
 * Shows the payment page for enrolling in one clazz and sends the enrollment order. On creation it
 * reads the stored token and the clazz id from the starting intent, fetches the payment info, then
 * binds the banner, name and price plans and wires up the plan chooser, the coupon and coin
 * switches and the submit button. The plan dialog and both switches share mutable fields: the
 * selected plan, the coupon and coin amounts in use, and the coin allowance. Each fee refresh goes
 * through calculateFeeToPay, which stores the amount due in currFinalTotalVal. The submit button
 * reads that value, and only an amount of exactly zero sends the order; after a successful send
 * the page broadcasts an update, opens the clazz task page and finishes.
 */
package com.welnolor.shark.activity.course;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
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
import com.welnolor.shark.bean.EnrollPaymentInfo;
import com.welnolor.shark.bean.EnrollPaymentOrderInfo;
import com.welnolor.shark.common.CommonData;
import com.welnolor.shark.fragment.FriendStudyFragment;
import com.welnolor.shark.util.SharedPreferencesMgr;
import com.welnolor.shark.util.TextUtil;
import com.welnolor.shark.util.ToastUtil;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class EnrollPaymentActivity extends BaseActivity {
    private static final String TAG = EnrollPaymentActivity.class.getSimpleName();

    /**
     * The caller must put the clazz id string under this key; if it is missing or empty,
     * fetchingData finishes the activity before any request is made.
     */
    public static final String EXTRA_NAME_CLAZZ_ID = "clazzId";
    /**
     * RESULT_CODE_PAYMENT_COMPLETE is handed back to the caller through setResult once the
     * enrollment request returns code 200.
     */
    public static final int RESULT_CODE_PAYMENT_COMPLETE = 200;
    public static final int RESULT_CODE_PAYMENT_CANCEL = 500;
    public static final int RESULT_CODE_UNKNOWN_ERROR = 404;

    /**
     * Set when the instance is constructed, so it is the activity itself and is used as the
     * context for dialogs, toasts, Glide and login.
     */
    private Context mContext = this;

    private EnrollPaymentInfo enrollPaymentInfo;
    /**
     * Because these are static, they are shared by every instance of this activity, and each
     * instance overwrites them in init and fetchingData.
     */
    private static String token = "", clazzId = "";
    /**
     * Kept so that onDestroy can dispose of a request that is still in flight; once disposed, its
     * observer gets no further callbacks after the page is gone.
     */
    private Disposable mDisposableFetchingData;
    private Disposable mDisposableOrderSubmit;

    private final String LOADING_FETCHING_PAYMENT_DATA = "正在获取付款信息，请稍等";
    private final String LOADING_PROCESSING_PAYMENT_DATA = "正在进行支付，请稍等";
    private final String LOADING_DATA_ERROR = "数据加载错误，请联系客服！";
    private final String TOAST_NOT_ALLOWED_PAY = "现在还不允许在App付款，选课付款请前往公众号。";
    private final String TOAST_ORDER_PARAM_ERROR = "订单参数错误，请联系客服！";

    private ImageView abBackBtnIV;
    private TextView abTitleTV;

    private ImageView courseBannerIV;
    private TextView courseNameTV;
    private TextView courseTotalFeeTV;
    private TextView courseOriginFeeTV;
    private LinearLayout paymentPlanChooseLL;
    private TextView paymentPlanMonthTV;
    private ImageView paymentPlanChooseBtnIV;
    private LinearLayout paymentCouponLL;
    private TextView paymentCouponPresentTV;
    private Switch paymentCouponUseSWT;
    private LinearLayout paymentCoinLL;
    private TextView paymentCoinPresentTV;
    private Switch paymentCoinUseSWT;
    private TextView paymentTotalFeeToPayTV;
    private Button paymentOrderSubmitBTN;


    private AlertDialog dialog;
    /**
     * Set from the fetched info in bindingData; the index of each entry matches the item index in
     * the plan dialog because both come from the same loop.
     */
    private List<EnrollPaymentInfo.PriceListBean> originDataPriceList;
    /**
     * Read by both switch listeners and by submit. It stays null when the price list is empty.
     */
    private EnrollPaymentInfo.PriceListBean currentSelectedPriceListBean = null;
    private boolean hasManyPaymentPlans = false;
    private boolean hasCoupon = false;
    private boolean isUsingCoin = false;
    private boolean isUsingCoupon = false;
    /**
     * Holds the coins actually deducted: zero while the coin switch is off, otherwise a copy of
     * currCoinCanUseVal taken when a switch changes.
     */
    private int currCoinInUsingVal = 0;
    /**
     * The coin allowance: the plan's coin max without a coupon, and its coin min once the coupon
     * switch is on.
     */
    private int currCoinCanUseVal = 0;
    private int currCouponInUsingVal = 0;
    /**
     * A value of -1 means no fee has been computed yet; calculateFeeToPay overwrites it on every
     * refresh, and submit branches on it.
     */
    private float currFinalTotalVal = -1;
    /**
     * Filled only when there are two or more plans; otherwise it stays null and no plan dialog is
     * built.
     */
    private String[] planChooseDialogContent = null;
    private int planChooseDialogDefaultCheckedIDX = 0;  // dialog的默认item选择选项

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enroll_payment);
        init();

    }

    private void init() {
        // The token goes with both the info request and the enrollment request.
        token = SharedPreferencesMgr.getToken(mContext);
        ToastUtil.init(mContext);

        initViews();
        fetchingData(token);
    }

    private void initViews() {
        abBackBtnIV = (ImageView) findViewById(R.id.back_actionbar);
        abTitleTV = (TextView) findViewById(R.id.title_actionbar);

        courseBannerIV = (ImageView) findViewById(R.id.payment_clazz_banner_iv);
        courseNameTV = (TextView) findViewById(R.id.payment_clazz_name_tv);
        courseTotalFeeTV = (TextView) findViewById(R.id.payment_clazz_total_fee_tv);
        courseOriginFeeTV = (TextView) findViewById(R.id.payment_clazz_origin_fee_tv);
        paymentPlanChooseLL = (LinearLayout) findViewById(R.id.payment_plan_choose_ll);
        paymentPlanMonthTV = (TextView) findViewById(R.id.payment_plan_month_tv);
        paymentPlanChooseBtnIV = (ImageView) findViewById(R.id.payment_plan_choose_btn_iv);
        paymentCouponLL = (LinearLayout) findViewById(R.id.payment_coupon_ll);
        paymentCouponPresentTV = (TextView) findViewById(R.id.payment_coupon_present_tv);
        paymentCouponUseSWT = (Switch) findViewById(R.id.payment_coupon_use_swt);
        paymentCoinLL = (LinearLayout) findViewById(R.id.payment_coin_ll);
        paymentCoinPresentTV = (TextView) findViewById(R.id.payment_coin_present_tv);
        paymentCoinUseSWT = (Switch) findViewById(R.id.payment_coin_use_swt);
        paymentTotalFeeToPayTV = (TextView) findViewById(R.id.payment_total_fee_to_pay_tv);
        paymentOrderSubmitBTN = (Button) findViewById(R.id.payment_order_submit_btn);


        // throttleFirst keeps the first click and ignores further clicks for one second, so a
        // quick double tap calls finish only once.
        RxView.clicks(abBackBtnIV)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        finish();
                    }
                });
        abTitleTV.setText(R.string.course_enroll_payment);
    }

    private void fetchingData(String token) {
        // A null or empty id ends the activity at once; the loading dialog and the request below
        // are then skipped.
        clazzId = getIntent().getStringExtra(EXTRA_NAME_CLAZZ_ID);
        if (clazzId == null || clazzId.isEmpty()) {
            Log.e(TAG, "Error no clazzID get from previous activity");
            finish();
            return;
        }
        // The loading dialog is cancelled in both onNext and onError, so it is dismissed whether
        // the request succeeds or fails.
        LoadingDialog.make(mContext).setMessage(LOADING_FETCHING_PAYMENT_DATA).show();

        // The raw Observable is passed through BaseSchedulers.compose() before subscribing; that
        // call decides which threads the request and the callbacks use.
        Observable observableSender = Api.INSTANCE.getApiService()
                .getEnrollPaymentInfo(token, clazzId);
        observableSender.compose(BaseSchedulers.compose())
                .subscribe(new BaseObserver() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        super.onSubscribe(d);
                        mDisposableFetchingData = d;
                    }

                    @Override
                    public void onNext(@NonNull BaseEntity value) {
                        super.onNext(value);

                        LoadingDialog.make(mContext).cancelDialog();

                        // Only code 200 binds the page, and code 555 hands off to
                        // LoginActivity.weChatLogin. Any other code is only logged, which leaves
                        // the views empty and no listeners attached.
                        if (value.getCode() == 200) {
                            Log.d(TAG, "onNext: " + value.toString());
                            // The payload is cast to EnrollPaymentInfo without a check, so the
                            // request for this service must yield that type as its data.
                            enrollPaymentInfo = (EnrollPaymentInfo) value.getData();
                            bindingData();
                        } else if (value.getCode() == 555) {
                            LoginActivity.weChatLogin(mContext);
                            Log.d(TAG, "onNext: " + value.toString());
                        }
                        Log.d(TAG, "onNext: " + value.toString());
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed request only logs. The page stays unbound, and its back button
                        // still works because initViews wired it before the fetch.
                        LoadingDialog.make(mContext).cancelDialog();
                        Log.e(TAG, "onError: " + e);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }
                });

    }

    /**
     * Runs once, after the info arrives. It fills in the clazz header, selects the first plan,
     * builds the plan dialog and only then attaches the switch and submit listeners.
     */
    private void bindingData() {
        Log.d(TAG, enrollPaymentInfo.toString());
        EnrollPaymentInfo.ClazzBean paymentInfoClazzBean = enrollPaymentInfo.getClazz();
        originDataPriceList = enrollPaymentInfo.getPriceList();
        Glide.with(mContext).load(paymentInfoClazzBean.getBanner()).fitCenter().into(courseBannerIV);
        courseNameTV.setText(paymentInfoClazzBean.getName());

        // initCurrUI must run first because it builds planChooseDialogContent, which the dialog
        // needs. Its setChecked(false) calls happen before the switch listeners exist, so they
        // trigger nothing.
        initCurrUI();
        initAlertDialogInstance();

        // This row is hidden when there is only one plan; in that case dialog stays null and this
        // listener cannot be reached.
        paymentPlanChooseLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });


        // Toggling the coupon trades the coin allowance. With a plan whose coin max is 99 and min
        // is 79 and whose coupon is 20, turning the coupon on sets the coupon in use to 20 and the
        // allowance to 79. If coins are on, 79 coins are then deducted at once.
        paymentCouponUseSWT.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A plan without a coupon keeps the coupon off and restores the max coin
                // allowance. This branch does not call the refresh below, so the shown amounts are
                // left as they are.
                if (currentSelectedPriceListBean.getCoupon() == null) {
                    Log.e(TAG, "没有优惠券，不会触发所有的switch选项");
                    isUsingCoupon = false;
                    currCouponInUsingVal = 0;
                    currCoinCanUseVal = currentSelectedPriceListBean.getCoin().getMax();
                    if (isUsingCoin) {
                        currCoinInUsingVal = currCoinCanUseVal;
                    }
                } else {
                    isUsingCoupon = isChecked;
                    if (isChecked) {
                        Log.e(TAG, "COUPONS cheched! True");
                        currCouponInUsingVal = currentSelectedPriceListBean.getCoupon().getMoney();
                        // When coins are already on, the coins in use follow the new allowance
                        // straight away rather than waiting for the coin switch to be toggled
                        // again.
                        currCoinCanUseVal = currentSelectedPriceListBean.getCoin().getMin();
                        if (isUsingCoin) {
                            currCoinInUsingVal = currCoinCanUseVal;
                        }
                    } else {
                        Log.e(TAG, "COUPONS cheched! False");
                        currCouponInUsingVal = 0;
                        currCoinCanUseVal = currentSelectedPriceListBean.getCoin().getMax();
                        if (isUsingCoin) {
                            currCoinInUsingVal = currCoinCanUseVal;
                        }
                    }
                    // The refresh recomputes currFinalTotalVal, which is the value that decides
                    // what the submit button does.
                    refreshUIWithSpecifiedCoinAndCoupon();
                }
            }
        });

        // Turning coins on takes the whole current allowance; no partial amount can be chosen.
        paymentCoinUseSWT.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isUsingCoin = isChecked;
                if (isChecked) {
                    Log.e(TAG, "COINS cheched! True");
                    currCoinInUsingVal = currCoinCanUseVal;
                } else {
                    Log.e(TAG, "COINS cheched! False");
                    currCoinInUsingVal = 0;
                }
                refreshUIWithSpecifiedCoinAndCoupon();
            }
        });

        // The one-second throttle means a double tap sends at most one enrollment request.
        RxView.clicks(paymentOrderSubmitBTN)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        // -1 means no fee has been computed, for example with an empty price list,
                        // and shows the parameter error. Exactly 0.0 sends the order. Any other
                        // amount, negative ones included, only shows the toast that in-app payment
                        // is not allowed. For example, 99.0 - 20 - 79 = 0.0 sends, while 99.0 - 20
                        // - 0 = 79.0 shows the toast.
                        if (currFinalTotalVal == -1) {
                            ToastUtil.showShort(TOAST_ORDER_PARAM_ERROR);
                        } else if (currFinalTotalVal == 0.0f){
                            LoadingDialog.make(mContext).setMessage(LOADING_PROCESSING_PAYMENT_DATA).show();
                            // 完整订单参数构造
                            boolean couponIsSelected = isUsingCoupon;
                            // The coupon id is read only when the coupon switch is on; otherwise 0
                            // is sent with couponIsSelected set to false.
                            int couponUsageId = isUsingCoupon? currentSelectedPriceListBean.getCoupon().getId() : 0;
                            boolean coinIsSelected = isUsingCoin;
                            int coinInUse = currCoinInUsingVal;
                            // The fee is sent as 0 because this branch is reached only when the
                            // computed amount due is exactly zero.
                            int totalFee = 0;
                            int months = currentSelectedPriceListBean.getMonths();

                            EnrollPaymentOrderInfo orderInfo =
                                    new EnrollPaymentOrderInfo(couponIsSelected, couponUsageId,
                                            coinIsSelected, coinInUse, totalFee,
                                            months);

                            Log.e(TAG, "" + orderInfo);

                            Observable observableSender = Api.INSTANCE.getApiService()
                                    .processCourseEnroll(token, clazzId, orderInfo);
                            observableSender.compose(BaseSchedulers.compose())
                                    .subscribe(new BaseObserver() {
                                        @Override
                                        public void onSubscribe(@NonNull Disposable d) {
                                            super.onSubscribe(d);
                                            mDisposableOrderSubmit = d;
                                        }

                                        @Override
                                        public void onNext(@NonNull BaseEntity value) {
                                            super.onNext(value);
                                            LoadingDialog.make(mContext).cancelDialog();

                                            if (value.getCode() == 200) {
                                                Log.d(TAG, "onNext: " + value.toString());

                                                // This marks the clazz id in the app-wide CommonData
                                                // before the other pages are told to refresh.
                                                CommonData.addClazzId(clazzId, true);

                                                // Sending broadcast for notifying every registered fragment.
                                                Intent updateIntent = new Intent();
                                                // Fragments registered for this action refresh
                                                // themselves.
                                                updateIntent.setAction(FriendStudyFragment.ACTION_FRIEND_STUDY_UPDATE_UI);
                                                // The plain broadcast carries only the action, with
                                                // no extras; receivers know to reload because of the
                                                // action, not because of any data.
                                                sendBroadcast(updateIntent);

                                                // navigate to task page.
                                                Intent intent = new Intent(EnrollPaymentActivity.this,
                                                        ClazzTaskActivity.class);
                                                intent.putExtra(ClazzTaskActivity.EXTRA_CLAZZ_ID, clazzId);
                                                startActivity(intent);

                                                // The result is set before finish, so the activity
                                                // that started this page gets the complete code even
                                                // though the task page is already opened on top.
                                                setResult(RESULT_CODE_PAYMENT_COMPLETE);
                                                // 当前页面销毁
                                                EnrollPaymentActivity.this.finish();

                                            } else if (value.getCode() == 555) {
                                                LoginActivity.weChatLogin(mContext);
                                                Log.d(TAG, "onNext: " + value.toString());
                                            } else {
                                                // Any other code is treated as rejected order
                                                // parameters and shown as a long toast; the page
                                                // stays open so the user can retry.
                                                Log.e(TAG, "onNext: " + value.toString());
                                                ToastUtil.showLong(TOAST_ORDER_PARAM_ERROR);
                                            }
                                            Log.d(TAG, "onNext: " + value.toString());
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            super.onError(e);
                                            LoadingDialog.make(mContext).cancelDialog();
                                            Log.e(TAG, "onError: " + e);
                                        }

                                        @Override
                                        public void onComplete() {
                                            super.onComplete();
                                        }
                                    });
                        } else {
                            ToastUtil.showLong(TOAST_NOT_ALLOWED_PAY);
                        }
                    }
                });
    }


    /**
     * This method refreshes only the coin label and the amount due; the coupon label and plan
     * prices are left as set by refreshUIWithSpecifiedPlan. The coupon and coin values are
     * subtracted as they are from the fee after it has been divided by 100.
     */
    private void refreshUIWithSpecifiedCoinAndCoupon() {
        String tempToPresent;
        // 优币的text内容更改
        tempToPresent = String.format("使用优币%d枚？", currCoinCanUseVal);
        // The offsets bracket the number: with 30 the text is 8 characters long, the start is 4
        // and the end is 8 - 2 = 6, which covers exactly "30".
        paymentCoinPresentTV.setText(
                TextUtil.generateHighlightText(tempToPresent, "使用优币".length(), tempToPresent.length() - "枚？".length())
        );
        // 实付的text内容更改
        float totalFee = currentSelectedPriceListBean.getTotalFee() / 100.0f;
        // The call also stores its result in currFinalTotalVal as a side effect, which is how the
        // submit button learns the current amount due.
        float resultValToPay = calculateFeeToPay(totalFee, currCouponInUsingVal, currCoinInUsingVal);
        paymentTotalFeeToPayTV.setText(String.format("¥ %s", resultValToPay));
    }


    /**
     * The dialog is built once per bind and reused by each click on the plan row;
     * planChooseDialogDefaultCheckedIDX stays 0, so the first plan is the one checked at the
     * start.
     */
    private void initAlertDialogInstance() {
        // This branch is taken when there is one plan or none, because planChooseDialogContent is
        // filled only for two or more plans; dialog then stays null.
        if (planChooseDialogContent == null) {
            Log.e(TAG, "【FATAL】获取弹窗内容信息失败！");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("可选套餐");
            // single choice.
            builder.setSingleChoiceItems(planChooseDialogContent,
                    planChooseDialogDefaultCheckedIDX, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Must be assigned before the refresh. The switch listeners fired
                            // inside the refresh read currentSelectedPriceListBean, not the argument.
                            currentSelectedPriceListBean = originDataPriceList.get(which);
                            refreshUIWithSpecifiedPlan(currentSelectedPriceListBean);
                            Log.e(TAG, "点击了" + planChooseDialogContent[which]);
                            // The dialog is dismissed after the refresh, so the new plan's prices
                            // are already shown when the dialog closes.
                            dialog.dismiss();
                        }
                    });

            dialog = builder.create();
        }
    }

    private void initCurrUI() {
        // On an empty list no plan is selected and currFinalTotalVal stays -1, so submit shows the
        // parameter error. The coupon and coin switches read the plan, so they are hidden.
        if (originDataPriceList.isEmpty()) {
            ToastUtil.showShort(LOADING_DATA_ERROR);
            paymentCouponLL.setVisibility(View.GONE);
            paymentCoinLL.setVisibility(View.GONE);
        } else {
            // The first plan is always the initial selection, which matches the dialog's default
            // checked index of 0.
            int lenPriceList = originDataPriceList.size();
            currentSelectedPriceListBean = originDataPriceList.get(0);
            if (lenPriceList == 1) {
                paymentPlanChooseLL.setVisibility(View.GONE);
                hasManyPaymentPlans = false;
            } else {
                paymentPlanChooseLL.setVisibility(View.VISIBLE);
                hasManyPaymentPlans = true;
                // Each label comes from mappingMonthsIntegerToString, so a 0-month plan shows the
                // free label; dialog item i stands for originDataPriceList entry i.
                planChooseDialogContent = new String[lenPriceList];
                for (int i = 0; i < lenPriceList; i++) {
                    planChooseDialogContent[i] =
                            mappingMonthsIntegerToString(originDataPriceList.get(i).getMonths());
                }
            }
            // The refresh runs before bindingData attaches the switch listeners, so the setChecked
            // calls inside it fire nothing on this first pass.
            refreshUIWithSpecifiedPlan(currentSelectedPriceListBean);
        }
    }


    /**
     * This resets the page to the given plan with both switches off and shows the plan's full fee
     * as the amount due. Later coupon or coin changes are applied on top of it by
     * refreshUIWithSpecifiedCoinAndCoupon.
     */
    private void refreshUIWithSpecifiedPlan(
            EnrollPaymentInfo.PriceListBean currSelectedPriceListBean) {
        Log.e(TAG, "REWIND! refresh all state....");
        /*
             默认不使用优惠券和优币 / 如果选择更改所选套餐，优币使用数之前的值的重置也会同步设置为不使用。
         */
        String tempToPresent;
        // With no plan, nothing is updated and currFinalTotalVal keeps its previous value.
        if (currSelectedPriceListBean == null) {
            Log.e(TAG, "Error with no plan selected!");
        } else {
            // 前置设置：重置为不使用优惠券和优币
            paymentCouponUseSWT.setChecked(false);
            // setChecked runs the listener only when the state actually changes. A switch that was
            // on therefore zeroes its amount in use and refreshes, while a switch that was already
            // off leaves its amount at 0 as it was.
            paymentCoinUseSWT.setChecked(false);

            // 月份选择更改
            paymentPlanMonthTV.setText(
                    mappingMonthsIntegerToString(currSelectedPriceListBean.getMonths())
            );
            // 优惠券没有的话，直接隐藏选项 UI
            if (currSelectedPriceListBean.getCoupon() == null) {
                // Hiding the row keeps the coupon switch from being shown for a plan with no
                // coupon; the coupon listener also guards against a null coupon.
                paymentCouponLL.setVisibility(View.GONE);
            } else {
                paymentCouponLL.setVisibility(View.VISIBLE);
                // Here the coupon label gets the same offset treatment as the coin label: with 15
                // the text is 12 characters long and the offsets 8 and 10 cover "15".
                int couponCanUseVal = currSelectedPriceListBean.getCoupon().getMoney();

                tempToPresent = String.format("使用优惠券（¥ %d）？", couponCanUseVal);
                paymentCouponPresentTV.setText(
                        TextUtil.generateHighlightText(tempToPresent, "使用优惠券（¥ ".length(),
                                tempToPresent.length() - "）？".length())
                );
            }
            // 优币更改 【必然存在】
            currCoinCanUseVal = currSelectedPriceListBean.getCoin().getMax();
            // The allowance is set to the coin max here because the switches were just reset, so
            // no coupon is in use; getCoin() is called without a null check.
            tempToPresent = String.format("使用优币%d枚？", currCoinCanUseVal);
            paymentCoinPresentTV.setText(
                    TextUtil.generateHighlightText(tempToPresent, "使用优币".length(),
                            tempToPresent.length() - "枚？".length())
            );

            // 实付更改等同上述事件刷新【必然存在】
            float totalFee = currSelectedPriceListBean.getTotalFee() / 100.0f;
            // The fees arrive as integers and are divided by 100 for display; for example, 9900
            // shows as 99.0 and 0 shows as 0.0.
            float originFee = currSelectedPriceListBean.getOriginFee() / 100.0f;

            // 初始化原价和现价
            courseTotalFeeTV.setText(String.format("¥ %s", totalFee));
            courseOriginFeeTV.setText(String.format("（原价 ¥%s）", originFee));
            // 初始化需要支付的值
            float resultValToPay = calculateFeeToPay(totalFee, 0, 0);
            // The call above uses zero deductions, so currFinalTotalVal becomes the plan's full
            // fee. A plan whose total fee is 0 can therefore be submitted straight away, while a
            // priced plan needs coupon and coins that bring it to exactly 0.
            paymentTotalFeeToPayTV.setText(String.format("¥ %s", resultValToPay));
        }
    }

    /**
     * This subtracts the coupon and coin amounts from the fee without any lower bound, so a result
     * below zero is possible. It also writes the result into currFinalTotalVal, which is the only
     * place that field is updated besides its initial -1.
     */
    private float calculateFeeToPay(float totalFee, int couponCanUseVal, int coinCanUseVal) {
        float resultVal = totalFee;
        resultVal -= couponCanUseVal;
        resultVal -= coinCanUseVal;
        currFinalTotalVal = resultVal;
        return resultVal;
    }

    /**
     * A value of 0 maps to the free label and any other number to an "N months" label; for
     * example, 3 gives "3个月".
     */
    private String mappingMonthsIntegerToString(int months) {
        return months == 0 ? "免费" : String.format("%d个月", months);
    }

    /**
     * Each disposable is null-checked because a request may never have been started, for example
     * when the clazz id was missing or submit was never pressed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDisposableOrderSubmit != null) {
            mDisposableOrderSubmit.dispose();
        }
        if (mDisposableFetchingData != null) {
            mDisposableFetchingData.dispose();
        }
    }
}
