/*
 * Reads the server's response envelope, whose "code", "message" and "data" fields are pulled out
 * separately. Code "200" marks success and "502" an expired token. Both are tested via getCode,
 * which, like getMessage, returns an empty string for a null envelope. The data getters serialise
 * the "data" field back to text and let fastjson bind it to the requested class or list.
 */
package com.welnolor.shark.util;

import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

public class JsonUtil {

    private static final String CODE_SUCCESS = "200";
    private static final String CODE_TOKEN_EXPIRED = "502";

    private static final String CODE="code";
    private static final String DATA="data";
    private static final String MSG="message";

    public static <T extends Parcelable> T getResultData(JSONObject result, Class<T> clazz) {

        return JSON.parseObject(result.getJSONObject(DATA).toJSONString(), clazz);
    }
    public static <T extends Parcelable> ArrayList<T> getResultDataList(JSONObject result, Class<T> clazz) {

        // Expects the data field to hold an array; its string form is parsed into a list of clazz
        // and cast to ArrayList.
        return (ArrayList<T>) JSON.parseArray(result.getJSONArray(DATA).toString(), clazz);
    }
    public static <T> T getResultDataObject(JSONObject result,Class<T> cls) {
        return JSON.parseObject(result.getJSONObject(DATA).toJSONString(), cls);
    }


    public static String getCode(JSONObject result) {
        return result == null ? "" : result.getString(CODE);
    }

    public static String getMessage(JSONObject result) {
        return result == null ? "" : result.getString(MSG);
    }

    public static String getResultDataString(JSONObject result) {
        return result.getString(DATA);
    }

    /**
     * 判断请求是否成功
     * @return
     */
    public static boolean isSuccessRequest(JSONObject jsonObject) {
        return jsonObject == null ? false : CODE_SUCCESS.equals(getCode(jsonObject));
    }


    /**
     * 判断登录是否过期
     * @return
     */
    public static boolean isTokenExpired(JSONObject jsonObject) {
        return jsonObject == null ? false : CODE_TOKEN_EXPIRED.equals(getCode(jsonObject));
    }

}
