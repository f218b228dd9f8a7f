/*
 * Gson model of a class's enrollment page: name, banner, join type, description, student and task
 * counts, date range, introduction lines, the viewer's join status and a price list. Only getters
 * exist, so every value comes from JSON.
 */
package com.welnolor.shark.bean;

import com.welnolor.shark.enumset.ClazzJoinStatusEnum;

import java.util.List;

public class EnrollDetailClazzInfo {

    private String id;
    private String name;
    private String banner;
    private String clazzJoinType;
    private String description;
    private int studentCount;
    private String startDate;
    private String endDate;
    private int taskCount;
    /**
     * Plain text lines or <img src="..."> tags.
     */
    private List<String> introduction;
    /**
     * The annotation is a lint hint only; Gson stores whatever string the server sends.
     */
    @ClazzJoinStatusEnum.ClazzJoinStatusKey
    private String joinStatus;
    private List<PriceListBean> priceList;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBanner() {
        return banner;
    }

    public String getClazzJoinType() {
        return clazzJoinType;
    }

    public String getDescription() {
        return description;
    }

    public int getStudentCount() {
        return studentCount;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getTaskCount() {
        return taskCount;
    }

    public List<String> getIntroduction() {
        return introduction;
    }

    public String getJoinStatus() {
        return joinStatus;
    }

    public List<PriceListBean> getPriceList() {
        return priceList;
    }

    public static class PriceListBean {
        /**
         * Fees in fen (1/100 yuan).
         */
        private int totalFee;
        /**
         * Same unit as totalFee; e.g. totalFee 9900 with originFee 19900 is 99.00 yuan against
         * 199.00 yuan.
         */
        private int originFee;

        public int getTotalFee() {
            return totalFee;
        }

        public int getOriginFee() {
            return originFee;
        }
    }
}
