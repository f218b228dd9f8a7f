/*
 * Tests the enrolment screens against the backend data: EnrollDetailActivity shows a class and
 * routes either to payment or, for a bought class, to its tasks. EnrollPaymentActivity applies
 * coupons and coins, and sends an order only when nothing is left to pay. Some tests edit the
 * backend's JSON before opening a screen, to change the join type, empty the price list or make a
 * plan free. account reads the first account back after requests, to check what was stored.
 */
package com.welnolor.shark.activity.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welnolor.shark.BackendTestBase;
import com.welnolor.shark.R;
import com.welnolor.shark.activity.ClazzTaskActivity;
import com.welnolor.shark.fragment.FriendStudyFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;

/** Jobs 4 and 5: the class detail and the enrolment, against account a1 (79 coins, coupons 20 and 10). */
public class EnrollTest extends BackendTestBase {

    /**
     * Signs in, starts the given screen with clazzId, and waits until the given TextView has text,
     * the sign the class has been bound.
     */
    private <T extends Activity> T open(Class<T> screen, String clazzId, final int loadedId) throws Exception {
        signIn(TOKEN);
        final T a = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("clazzId", clazzId)).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) a.findViewById(loadedId)).length() > 0;
            }
        });
        return a;
    }

    private static String text(Object v) {
        // Takes Object so findViewById results can be passed without a cast at each call.
        return ((TextView) v).getText().toString();
    }

    private JsonObject account() {
        return backend.data().getAsJsonArray("accounts").get(0).getAsJsonObject();
    }

    @Test
    public void detailOfOpenClassShowsPriceAndGoesToPayment() throws Exception {
        EnrollDetailActivity a = open(EnrollDetailActivity.class, "c5", R.id.course_name_tv);
        assertEquals("新概念英语二", text(a.findViewById(R.id.course_name_tv)));
        assertEquals("精讲新概念第二册。", text(a.findViewById(R.id.course_description_tv)));
        assertEquals("1人报名", text(a.findViewById(R.id.course_student_count_tv)));
        assertEquals("30天训练", text(a.findViewById(R.id.course_task_count_tv)));
        // The start and end dates are relative to today, three and thirty-two days ahead, printed
        // in ISO form and joined with ~.
        assertEquals("时间：" + LocalDate.now().plusDays(3) + "~" + LocalDate.now().plusDays(32),
                text(a.findViewById(R.id.course_date_tv)));
        LinearLayout intro = a.findViewById(R.id.course_introduction_ll);
        assertEquals("每天一课，逐句精讲。", text(intro.getChildAt(0)));
        assertTrue(intro.getChildAt(1) instanceof ImageView);
        // the price is the total fee, 原价 the origin fee
        assertEquals("¥ 99.0", text(a.findViewById(R.id.course_clazz_total_fee_tv)));
        assertEquals("（原价 ¥ 199.0）", text(a.findViewById(R.id.course_clazz_origin_fee_tv)));
        assertEquals(View.GONE, a.findViewById(R.id.has_enrolled_ll).getVisibility());

        // Clicking the type label opens a dialog that explains the class type.
        a.findViewById(R.id.course_clazz_type_tv).performClick();
        assertEquals("付费班", text(a.findViewById(R.id.course_clazz_type_tv)));
        Dialog typeIntro = ShadowDialog.getLatestDialog();
        assertTrue(typeIntro.isShowing());
        assertEquals("什么是付费班？", text(typeIntro.findViewById(R.id.section_one_title)));

        a.findViewById(R.id.enroll_btn).performClick();
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(EnrollPaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("c5", pay.getStringExtra("clazzId"));
    }

    @Test
    public void detailOfGroupPurchaseClassBindsWithAnEmptyTypeDialog() throws Exception {
        // Index 4 of clazzes is the entry the c5 screen reads; its join type is changed before the
        // screen opens.
        backend.data().getAsJsonArray("clazzes").get(4).getAsJsonObject().addProperty("clazzJoinType", "GROUP_PURCHASE");
        EnrollDetailActivity a = open(EnrollDetailActivity.class, "c5", R.id.course_name_tv);
        assertEquals("拼团班", text(a.findViewById(R.id.course_clazz_type_tv)));
        assertEquals("¥ 99.0", text(a.findViewById(R.id.course_clazz_total_fee_tv)));
        a.findViewById(R.id.course_clazz_type_tv).performClick();
        // For this join type the dialog opens with an empty title.
        assertEquals("", text(ShadowDialog.getLatestDialog().findViewById(R.id.section_one_title)));
    }

    @Test
    public void earlierDetailScreenEnrollsInItsOwnClass() throws Exception {
        EnrollDetailActivity first = open(EnrollDetailActivity.class, "c5", R.id.course_name_tv);
        open(EnrollDetailActivity.class, "c7", R.id.course_name_tv);
        // Opening a c7 detail screen must not change what the earlier screen sends: its enrol
        // intent still carries c5.
        first.findViewById(R.id.enroll_btn).performClick();
        assertEquals("c5", shadowOf(first).getNextStartedActivity().getStringExtra("clazzId"));
    }

    @Test
    public void detailOfBoughtClassGoesToTasks() throws Exception {
        EnrollDetailActivity a = open(EnrollDetailActivity.class, "c1", R.id.course_name_tv);
        assertEquals(View.GONE, a.findViewById(R.id.not_enrolled_ll).getVisibility());
        a.findViewById(R.id.has_enrolled_btn).performClick();
        Intent tasks = shadowOf(a).getNextStartedActivity();
        assertEquals(ClazzTaskActivity.class.getName(), tasks.getComponent().getClassName());
        assertEquals("c1", tasks.getStringExtra("clazz_id"));
    }

    @Test
    public void couponAndCoinsCoverTheFeeSoTheOrderIsSent() throws Exception {
        final EnrollPaymentActivity a = open(EnrollPaymentActivity.class, "c5", R.id.payment_clazz_name_tv);
        // Class c5 here has a single plan, so the plan chooser stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.payment_plan_choose_ll).getVisibility());
        assertEquals("¥ 99.0", text(a.findViewById(R.id.payment_total_fee_to_pay_tv)));
        a.findViewById(R.id.payment_coupon_use_swt).performClick();
        a.findViewById(R.id.payment_coin_use_swt).performClick();
        assertEquals("使用优惠券（¥ 20）？", text(a.findViewById(R.id.payment_coupon_present_tv)));
        // 99 minus the 20 coupon leaves 79, which the account's 79 coins cover exactly, so 0.0
        // remains to pay.
        assertEquals("¥ 0.0", text(a.findViewById(R.id.payment_total_fee_to_pay_tv)));

        a.findViewById(R.id.payment_order_submit_btn).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.isFinishing();
            }
        });
        assertEquals("PROCESSING", account().getAsJsonObject("clazzes").get("c5").getAsString());
        // The used coupon is removed, leaving one of the account's two.
        assertEquals(1, account().getAsJsonArray("coupons").size());
        assertEquals(EnrollPaymentActivity.RESULT_CODE_PAYMENT_COMPLETE, shadowOf(a).getResultCode());
        Intent tasks = shadowOf(a).getNextStartedActivity();
        assertEquals(ClazzTaskActivity.class.getName(), tasks.getComponent().getClassName());
        assertEquals("c5", tasks.getStringExtra("clazz_id"));
        // After payment the class id is added as a JPush tag, and the first broadcast asks the
        // friend study list to refresh.
        assertTrue(JPushInterface.getTags().contains("c5"));
        assertEquals(FriendStudyFragment.ACTION_FRIEND_STUDY_UPDATE_UI,
                shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void noPlanHidesCouponAndCoinSwitches() throws Exception {
        // With an empty priceList there is no plan, and both switches must be hidden.
        backend.data().getAsJsonArray("clazzes").get(4).getAsJsonObject().add("priceList", new JsonArray());
        EnrollPaymentActivity a = open(EnrollPaymentActivity.class, "c5", R.id.payment_clazz_name_tv);
        assertEquals(View.GONE, a.findViewById(R.id.payment_coupon_ll).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.payment_coin_ll).getVisibility());
    }

    @Test
    public void planWithFeeToPayToastsAndSendsNoOrder() throws Exception {
        EnrollPaymentActivity a = open(EnrollPaymentActivity.class, "c7", R.id.payment_clazz_name_tv);
        a.findViewById(R.id.payment_plan_choose_ll).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals("3个月", text(a.findViewById(R.id.payment_plan_month_tv)));
        assertEquals("（原价 ¥597.0）", text(a.findViewById(R.id.payment_clazz_origin_fee_tv)));
        assertEquals("¥ 499.0", text(a.findViewById(R.id.payment_total_fee_to_pay_tv)));

        // were an order sent now, the backend would take it: the plan is free there from here on
        backend.data().getAsJsonArray("clazzes").get(6).getAsJsonObject().getAsJsonArray("priceList")
                .get(1).getAsJsonObject().addProperty("totalFee", 0);
        a.findViewById(R.id.payment_order_submit_btn).performClick();
        // A fee above zero was shown when the plan was picked, so the click only shows this toast.
        assertEquals("现在还不允许在App付款，选课付款请前往公众号。", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        shadowOf(a.getMainLooper()).idle();
        // After the wait the account has no c7 entry, so no order was sent.
        assertFalse(account().getAsJsonObject("clazzes").has("c7"));
    }
}
