package com.welnolor.shark.util;

import android.content.Context;

public class DisplayUtility {

    /**
     * dp to px, rounded, e.g. 10dp at density 3.0 gives 30px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
