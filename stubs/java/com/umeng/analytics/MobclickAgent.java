/*
 * Stand-in for the Umeng analytics agent, which no reachable registry serves: it counts profile
 * sign-offs; a run reads the count with getSignOffCount().
 */
package com.umeng.analytics;

import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    private static int sSignOffCount;

    public static synchronized void onProfileSignOff() {
        sSignOffCount++;
        Log.d(TAG, "onProfileSignOff: " + sSignOffCount);
    }

    public static synchronized int getSignOffCount() {
        return sSignOffCount;
    }
}
