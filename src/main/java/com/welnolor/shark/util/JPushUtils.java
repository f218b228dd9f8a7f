/*
 * Holds the context and a running request number for JPush tag calls. init must run first, and
 * every tag call increments the number so each request carries a new sequence.
 */
package com.welnolor.shark.util;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import java.util.Set;

public class JPushUtils {
    public static Context mContext = null;

    public static int sequence = 0;

    public static void init(Context context) {
        mContext = context;
    }

    public static void updateTags(Set<String> tags) {
        sequence++;
        JPushInterface.setTags(mContext, sequence, tags);
    }

    public static void addTags(Set<String> tags) {
        sequence++;
        JPushInterface.addTags(mContext, sequence, tags);
    }
}
