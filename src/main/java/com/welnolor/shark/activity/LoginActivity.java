/*
 * Login screen whose path depends on the saved token: a non-empty token hides the button and
 * checks the token by fetching the basic profile, while a missing one leaves the WeChat button to
 * the user. A 200 answer starts HomeActivity with the profile as the "basic" extra and closes this
 * screen; any other code or a network error brings the button back. weChatLogin is static so other
 * screens can start the same authorization, reusing one IWXAPI kept in the static mWXApi. The
 * auto-login subscription is kept in mDisposable and disposed in onDestroy.
 */
package com.welnolor.shark.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welnolor.shark.R;
import com.welnolor.shark.api.Api;
import com.welnolor.shark.api.BaseEntity;
import com.welnolor.shark.api.BaseObserver;
import com.welnolor.shark.api.BaseSchedulers;
import com.welnolor.shark.bean.PersonBasicInfo;
import com.welnolor.shark.util.SharedPreferencesMgr;
import com.welnolor.shark.util.ToastUtil;
import com.welnolor.shark.wxapi.WXEntryActivity;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

/**
 * 登录页：有token时自动登录，否则显示微信登录按钮。微信的回调由WXEntryActivity处理。
 */
public class LoginActivity extends BaseActivity {
    private static final String TAG = "LoginActivity";
    /**
     * Sent as the state of every authorization request this class makes.
     */
    private static final String WX_AUTH_STATE = "shark_wx_login";

    /**
     * Static so the IWXAPI built in weChatLogin is shared by later calls from any screen; it is
     * made from the application context, so it holds no activity.
     */
    public static IWXAPI mWXApi;

    private Button mWeChatLoginBtn;
    private Disposable mDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mWeChatLoginBtn = (Button) findViewById(R.id.login_wechat_btn);
        mWeChatLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weChatLogin(LoginActivity.this);
            }
        });

        String token = SharedPreferencesMgr.getToken(this);
        // TextUtils.isEmpty treats null and "" alike, so a token never saved also leads to the
        // WeChat button.
        if (TextUtils.isEmpty(token)) {
            mWeChatLoginBtn.setVisibility(View.VISIBLE);
        } else {
            mWeChatLoginBtn.setVisibility(View.GONE);
            autoLogin(token);
        }
    }

    /**
     * 发起微信授权登录，结果回到WXEntryActivity.onResp
     */
    public static void weChatLogin(Context context) {
        // Created and registered only on the first call in the process; later calls skip straight
        // to the request.
        if (mWXApi == null) {
            mWXApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), WXEntryActivity.WXAPPID, true);
            mWXApi.registerApp(WXEntryActivity.WXAPPID);
        }
        LoadingDialog.make(context).setMessage(ToastUtil.MSG_LOGINING).show();
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks WeChat for access to the user's profile, not only the login
        // identity.
        req.scope = "snsapi_userinfo";
        req.state = WX_AUTH_STATE;
        mWXApi.sendReq(req);
    }

    private void autoLogin(String token) {
        LoadingDialog.make(this).setMessage(ToastUtil.MSG_AUTO_LOGINING).show();
        // The saved token is the only credential sent; the answer's code, not an HTTP error, tells
        // whether it still works.
        Observable<BaseEntity<PersonBasicInfo>> observable = Api.INSTANCE.getApiService().getPersonBasicInfo(token);
        observable.compose(BaseSchedulers.compose()).subscribe(new BaseObserver<BaseEntity<PersonBasicInfo>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                super.onSubscribe(d);
                mDisposable = d;
            }

            @Override
            public void onNext(BaseEntity<PersonBasicInfo> value) {
                super.onNext(value);
                // Cancelled before branching, so the dialog closes on success and on every failure
                // code.
                LoadingDialog.make(LoginActivity.this).cancelDialog();
                // Only 200 counts as a valid token; 555 or any other code, e.g. 500, takes the
                // else branch and shows the button.
                if (value.getCode() == 200) {
                    Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                    intent.putExtra("basic", value.getData());
                    startActivity(intent);
                    // finish drops the login screen from the back stack, so Back in HomeActivity
                    // does not return here.
                    finish();
                } else {
                    // 555 means the token is no longer valid: log in with WeChat again.
                    Log.e(TAG, "onNext: " + value.toString());
                    mWeChatLoginBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LoadingDialog.make(LoginActivity.this).cancelDialog();
                ToastUtil.showShort(ToastUtil.MSG_LOGIN_FAILURE);
                Log.e(TAG, "onError: " + e);
                mWeChatLoginBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Still null when onCreate took the no-token path, because autoLogin never subscribed.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }
}
