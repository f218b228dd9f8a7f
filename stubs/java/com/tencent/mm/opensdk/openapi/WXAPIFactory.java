/*
 * Stand-in for the WeChat open SDK, which can only talk to an installed WeChat app, so the API
 * made here plays that app. sendReq answers a SendAuth.Req by starting the caller's
 * <package>.wxapi.WXEntryActivity with the answer in the intent; handleIntent reads it back and
 * calls onResp. The user's choice is a setting a run controls, SharedPreferences file
 * "wechat_standin": boolean "approve" (default true; false answers ERR_AUTH_DENIED) and string
 * "code" (the auth code handed back; when unset, a fresh random one per sign-in).
 */
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.UUID;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApi(context);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context);
    }

    private static class WXApi implements IWXAPI {

        private static final String TAG = "WXApi";
        private static final String EXTRA_TYPE = "wechat_standin_type";
        private static final String EXTRA_ERR_CODE = "wechat_standin_err_code";
        private static final String EXTRA_ERR_STR = "wechat_standin_err_str";
        private static final String EXTRA_CODE = "wechat_standin_code";

        private final Context mContext;

        WXApi(Context context) {
            mContext = context;
        }

        @Override
        public boolean registerApp(String appId) {
            Log.d(TAG, "registerApp: " + appId);
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof SendAuth.Req)) {
                return false;
            }
            SharedPreferences settings = mContext.getSharedPreferences("wechat_standin", Context.MODE_PRIVATE);
            String pkg = mContext.getPackageName();
            Intent intent = new Intent();
            intent.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
            intent.putExtra(EXTRA_TYPE, SendAuth.TYPE);
            if (settings.getBoolean("approve", true)) {
                intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                intent.putExtra(EXTRA_CODE, settings.getString("code", UUID.randomUUID().toString()));
            } else {
                intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_AUTH_DENIED);
                intent.putExtra(EXTRA_ERR_STR, "用户拒绝授权");
            }
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != SendAuth.TYPE) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            resp.code = intent.getStringExtra(EXTRA_CODE);
            handler.onResp(resp);
            return true;
        }
    }
}
