package com.welnolor.shark.bean;

/**
 * Body of PUT account/privacy; only the fields set are sent.
 */
public class PersonPrivatePutInfo {

    private String phoneNumber;
    private String wechat;
    private String alipay;

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public void setAlipay(String alipay) {
        this.alipay = alipay;
    }
}
