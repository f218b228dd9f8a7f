/*
 * Stand-in for the loading-dialog library, which no reachable registry serves: a modal dialog with
 * a spinner and a message, built in code. The dialog on screen is held in a static, so a new
 * make(...) instance with any context cancels it; showing while one is up replaces it.
 */
package com.dyhdyh.widget.loading.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDialog {

    private static final String TAG = "LoadingDialog";

    private static Dialog sShowing;

    private final Context mContext;
    private String mMessage;

    private LoadingDialog(Context context) {
        mContext = context;
    }

    public static LoadingDialog make(Context context) {
        return new LoadingDialog(context);
    }

    public LoadingDialog setMessage(String message) {
        mMessage = message;
        return this;
    }

    public void show() {
        cancelDialog();
        int pad = (int) (16 * mContext.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(mContext);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(mContext));
        TextView messageTv = new TextView(mContext);
        messageTv.setPadding(pad, 0, 0, 0);
        messageTv.setText(mMessage);
        layout.addView(messageTv);

        Dialog dialog = new Dialog(mContext);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        sShowing = dialog;
        Log.d(TAG, "show: " + mMessage);
    }

    public void cancelDialog() {
        if (sShowing != null) {
            if (sShowing.isShowing()) {
                sShowing.dismiss();
            }
            sShowing = null;
        }
    }
}
