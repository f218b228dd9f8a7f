/*
 * Gson model of the account's private data: real name, phone number, WeChat and Alipay accounts.
 * The three contact fields also have setters; the real name has none.
 */
package com.welnolor.shark.bean;

public class PersonPrivateInfo {

    private String realName;
    private String phoneNumber;
    private String wechat;
    private String alipay;

    public String getRealName() {
        return realName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public String getAlipay() {
        return alipay;
    }

    public void setAlipay(String alipay) {
        this.alipay = alipay;
    }
}
