/*
 * Gson model of one coupon: expiry date and money, both strings.
 */
package com.welnolor.shark.bean;

public class CouponInfo {

    private String expireDate;
    private String money;

    public String getExpireDate() {
        return expireDate;
    }

    public String getMoney() {
        return money;
    }
}
