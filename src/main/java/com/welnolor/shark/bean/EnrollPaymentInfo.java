/*
 * Gson model of the payment page of one class: its name and banner, and the plans on offer, each
 * with months, fees, a coupon and coin limits.
 */
package com.welnolor.shark.bean;

import java.util.List;

public class EnrollPaymentInfo {

    private ClazzBean clazz;
    private List<PriceListBean> priceList;

    public ClazzBean getClazz() {
        return clazz;
    }

    public List<PriceListBean> getPriceList() {
        return priceList;
    }

    public static class ClazzBean {
        private String name;
        private String banner;

        public String getName() {
            return name;
        }

        public String getBanner() {
            return banner;
        }
    }

    /**
     * One plan. Fees are in fen; coupon money and coins are in yuan. coupon is null when none
     * applies.
     */
    public static class PriceListBean {
        private int months;
        /**
         * Fen, unlike coupon money in yuan; e.g. totalFee 9900 is 99.00 yuan, and a coupon of 10
         * yuan equals 1000 fen.
         */
        private int totalFee;
        private int originFee;
        private CouponBean coupon;
        private CoinBean coin;

        public int getMonths() {
            return months;
        }

        public int getTotalFee() {
            return totalFee;
        }

        public int getOriginFee() {
            return originFee;
        }

        public CouponBean getCoupon() {
            return coupon;
        }

        public CoinBean getCoin() {
            return coin;
        }

        public static class CouponBean {
            private int id;
            private int money;

            public int getId() {
                return id;
            }

            public int getMoney() {
                return money;
            }
        }

        /**
         * max coins usable without a coupon, min with one.
         */
        public static class CoinBean {
            /**
             * E.g. max 50 and min 30 allow up to 50 coins without the coupon and up to 30
             * alongside it.
             */
            private int max;
            private int min;

            public int getMax() {
                return max;
            }

            public int getMin() {
                return min;
            }
        }
    }
}
