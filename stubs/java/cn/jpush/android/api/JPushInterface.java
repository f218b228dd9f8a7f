/*
 * Stand-in for the JPush push service, which cannot be had: it keeps the app's tag set, replaced by
 * setTags and added to by addTags; a run reads it with getTags().
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    private static final String TAG = "JPushInterface";

    private static final Set<String> sTags = new LinkedHashSet<>();

    public static synchronized void setTags(Context context, int sequence, Set<String> tags) {
        sTags.clear();
        sTags.addAll(tags);
        Log.d(TAG, "setTags: sequence = " + sequence + " tags = " + sTags);
    }

    public static synchronized void addTags(Context context, int sequence, Set<String> tags) {
        sTags.addAll(tags);
        Log.d(TAG, "addTags: sequence = " + sequence + " tags = " + sTags);
    }

    /** The tags set so far (a copy). */
    public static synchronized Set<String> getTags() {
        return new LinkedHashSet<>(sTags);
    }
}
