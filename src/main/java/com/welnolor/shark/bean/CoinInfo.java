/*
 * Gson model of the coin account: a total sum and a list of entries, each with title, its own sum
 * and a coinChange value, all kept as strings.
 */
package com.welnolor.shark.bean;

import java.util.List;

public class CoinInfo {

    private String sum;
    private List<ValuesBean> values;

    public String getSum() {
        return sum;
    }

    public List<ValuesBean> getValues() {
        return values;
    }

    public static class ValuesBean {
        private String title;
        private String sum;
        private String coinChange;

        public String getTitle() {
            return title;
        }

        public String getSum() {
            return sum;
        }

        public String getCoinChange() {
            return coinChange;
        }
    }
}
