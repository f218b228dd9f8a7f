/*
 * Carries one code string, set only by the constructor, with no getter.
 */
package com.welnolor.shark.bean;

public class LoginPostInfo {

    /**
	 {
	 	“code”: “xxxx”
	 }
     */

    private String code;

    public LoginPostInfo(String code){
        this.code=code;
    }



}
