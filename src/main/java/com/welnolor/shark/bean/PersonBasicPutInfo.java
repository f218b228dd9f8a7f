/*
 * Holds one sex string, whose field carries the PersonBasicInfo.GenderPutKey annotation.
 */
package com.welnolor.shark.bean;

public class PersonBasicPutInfo {

    @PersonBasicInfo.GenderPutKey
    private String sex;

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
