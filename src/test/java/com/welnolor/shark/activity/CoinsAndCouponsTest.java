/*
 * Robolectric tests of UcoinActivity and CouponActivity, with the user chosen by token. TOKEN has
 * coin records and coupons, "token-empty" has no coupons, and "token-gone" is unknown to the
 * backend. Each test polls with waitUntil until the response has reached the views, then reads
 * rows through rowText.
 */
package com.welnolor.shark.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welnolor.shark.BackendTestBase;
import com.welnolor.shark.R;
import com.welnolor.shark.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

public class CoinsAndCouponsTest extends BackendTestBase {

    /**
     * Lays the list out at 1080×1920 so that the holder exists; the position must be among the
     * rows laid out.
     */
    private static String rowText(RecyclerView rv, int position, int id) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private void waitVisible(final View v) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return v.getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void coinsAndCouponsListed() throws Exception {
        signIn(TOKEN);
        final UcoinActivity ucoin = Robolectric.buildActivity(UcoinActivity.class).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The balance reads 79 only after the response arrives, so it serves as the signal
                // that the list is filled.
                return ((TextView) ucoin.findViewById(R.id.ucoin_sum_tv)).getText().toString().equals("79");
            }
        });
        RecyclerView coins = (RecyclerView) ucoin.findViewById(R.id.ucoin_rv);
        // Three coin records; the first is a spend of 11 leaving a balance of 79.
        assertEquals(3, coins.getAdapter().getItemCount());
        assertEquals("兑换学习卡", rowText(coins, 0, R.id.ucoin_consume_title_tv));
        assertEquals("-11", rowText(coins, 0, R.id.ucoin_change_tv));
        assertEquals("余额： 79", rowText(coins, 0, R.id.ucoin_consume_sum_tv));

        CouponActivity coupon = Robolectric.buildActivity(CouponActivity.class).setup().get();
        final RecyclerView coupons = (RecyclerView) coupon.findViewById(R.id.coupon_rv);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The coupon adapter is attached only when the response comes back, so a null
                // adapter means the list is not loaded yet.
                return coupons.getAdapter() != null;
            }
        });
        assertEquals(2, coupons.getAdapter().getItemCount());
        assertEquals("20", rowText(coupons, 0, R.id.coupon_money_tv));
        // The expiry date must be formatted as four, two and two digits joined by dashes.
        assertTrue(rowText(coupons, 0, R.id.coupon_data_tv).matches("有效期至 \\d{4}-\\d\\d-\\d\\d"));
    }

    @Test
    public void noCouponsShowsTheEmptyState() throws Exception {
        signIn("token-empty");
        CouponActivity coupon = Robolectric.buildActivity(CouponActivity.class).setup().get();
        // The empty-state text appears once an empty list arrives, and the list itself is then
        // gone.
        waitVisible(coupon.findViewById(R.id.coupon_none_tv));
        assertEquals(View.GONE, coupon.findViewById(R.id.coupon_rv).getVisibility());
    }

    /** Code 555 (unknown token) starts the WeChat login. */
    @Test
    public void unknownTokenStartsTheLogin() throws Exception {
        signIn("token-gone");
        Robolectric.buildActivity(UcoinActivity.class).setup();
        // nextStartedActivity reads the application queue, because the login may be started from
        // outside the activity.
        Intent wx = nextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
    }
}
