/*
 * Request body for placing an enrollment order, fixed at construction: coupon choice and id, coin
 * choice and amount, fee and months. It has no getters; Gson reads the fields directly when
 * serializing.
 */
package com.welnolor.shark.bean;

public class EnrollPaymentOrderInfo {

    private boolean useCoupon;
    /**
     * 0 when no coupon is used.
     */
    private int couponId;
    private boolean useCoin;
    private int coin;
    private int totalFee;
    private int months;

    public EnrollPaymentOrderInfo(boolean useCoupon, int couponId, boolean useCoin, int coin, int totalFee, int months) {
        this.useCoupon = useCoupon;
        this.couponId = couponId;
        this.useCoin = useCoin;
        this.coin = coin;
        this.totalFee = totalFee;
        this.months = months;
    }
}
