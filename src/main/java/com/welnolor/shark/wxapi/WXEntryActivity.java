/*
 * Receives the WeChat SDK's reply to a login or share request and, for a login, turns the returned
 * code into an app session. onCreate hands the incoming intent to LoginActivity.mWXApi, which
 * calls back onReq or onResp. onResp shows a toast for a cancel or a denial, or passes the auth
 * code to login. login posts the code, stores the X-Auth-Token response header and calls
 * getPersonInfo, which opens HomeActivity with the fetched profile. getPersonInfo keeps its
 * subscription in tokenDisposable so that onDestroy can dispose it.
 */
package com.welnolor.shark.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.welnolor.shark.activity.HomeActivity;
import com.welnolor.shark.activity.LoginActivity;
import com.welnolor.shark.api.Api;
import com.welnolor.shark.api.BaseEntity;
import com.welnolor.shark.api.BaseObserver;
import com.welnolor.shark.api.BaseSchedulers;
import com.welnolor.shark.bean.LoginPostInfo;
import com.welnolor.shark.bean.PersonBasicInfo;
import com.welnolor.shark.util.SharedPreferencesMgr;
import com.welnolor.shark.util.ToastUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = WXEntryActivity.class.getSimpleName();
    public static final String WXAPPID = "YOUR_WECHAT_APP_ID";
    /**
     * Set in onSubscribe inside getPersonInfo; null until that request is subscribed.
     */
    private Disposable tokenDisposable;

    /**
     * Compared with resp.getType() to tell a login reply from a share reply.
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1; //登录
    private static final int RETURN_MSG_TYPE_SHARE = 2; //分享

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mWXApi is a static field of LoginActivity and must already be set there, or this line
        // throws before any callback runs.
        LoginActivity.mWXApi.handleIntent(getIntent(), this);    //handleIntent(Intent intent, IWXAPIEventHandler handler)
    }

    @Override
    public void onReq(BaseReq baseReq) {
        //微信发送的请求将回调到onReq方法
        Log.d(TAG, "onReq: req = " + baseReq);

    }

    /**
     * 发送一个sendReq后，收到微信的回应调用该回调函数onResp（）    返回错误码
     */
    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onResp: resp.errStr = " + resp.errStr + " resp.errCode = " + resp.errCode);
        // ERR_AUTH_DENIED falls through to ERR_USER_CANCEL, so both lead to the same branch. A
        // share reply gets the share-failure toast, anything else gets the login-failure toast,
        // and then the activity finishes below.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:  //用户拒绝授权
                // resp.errCode == -4
            case BaseResp.ErrCode.ERR_USER_CANCEL: //用户取消授权
                // resp.errCode == -2
                if (RETURN_MSG_TYPE_SHARE == resp.getType()) {
                    ToastUtil.showShort("分享失败");
                    break;
                }
                ToastUtil.showShort("登录失败");
                break;
            case BaseResp.ErrCode.ERR_OK: //成功
                // Every inner branch returns, so a successful reply never reaches the outer
                // default.
                switch (resp.getType()) {
                    case RETURN_MSG_TYPE_LOGIN:
                        //拿到了微信返回的code,去登录
                        SendAuth.Resp authResp = (SendAuth.Resp) resp;
                        String code = authResp.code;
                        Log.d(TAG, "onResp: code = " + code);
                        // login only enqueues the request. The activity finishes straight after
                        // without waiting for the reply, and the Retrofit callbacks still refer to
                        // this activity.
                        login(code);
                        //回到应用！！
                        finish();
                        return;
                    case RETURN_MSG_TYPE_SHARE:
                        ToastUtil.showShort("微信分享成功");
                        finish();
                        return;
                    default:
                        finish();
                        return;
                }
            default:
                break;
        }
        finish();
    }

    private void login(String code) {
        Call<BaseEntity<PersonBasicInfo>> call =
                Api.INSTANCE.getApiService().weChatlogin(new LoginPostInfo(code));
        call.enqueue(new Callback<BaseEntity<PersonBasicInfo>>() {
            @Override
            public void onResponse(Call<BaseEntity<PersonBasicInfo>> call, Response<BaseEntity<PersonBasicInfo>> response) {
                // A failed HTTP status logs the error body first; the 200 check below then shows
                // the code and message as a toast.
                if (!response.isSuccessful()){
                    try {
                        Log.e(TAG,"Retrofit Response: " + response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (response.code() == 200){
                    Log.d(TAG, "onResponse: " + response.toString());
                    Log.d(TAG, "onResponse: " + response.body().getData().toString());
                    /** 获取Authtoken并保存 */
                    String token = response.raw().header("X-Auth-Token");
                    if (token != null && !token.isEmpty()){
                        // The token is saved before the profile request, which is sent with the
                        // same token.
                        SharedPreferencesMgr.setToken(WXEntryActivity.this,token);
                        /** 请求用户信息 */
                        getPersonInfo(token);
                    } else {
                        ToastUtil.showShort("登录失败");
                    }
                } else {
                    Log.e(TAG, "onResponse: " + response.toString());
                    ToastUtil.showShort(response.code() + " " + response.message());
                }
            }

            @Override
            public void onFailure(Call<BaseEntity<PersonBasicInfo>> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t);
                ToastUtil.showShort("登录失败");
            }

        });
    }

    private void getPersonInfo(String token) {
        // The raw Observable is unchecked, so onNext receives an untyped BaseEntity and its data
        // is cast to PersonBasicInfo.
        Observable observable = Api.INSTANCE.getApiService().getPersonBasicInfo(token);
        observable.compose(BaseSchedulers.compose())
                .subscribe(new BaseObserver<BaseEntity>() {
                    @Override
                    public void onNext(BaseEntity value) {
                        super.onNext(value);
                        Log.d(TAG, "onNext: value.toString() = " + value.toString());
                        // Only an app-level code of 200 opens HomeActivity and closes the loading
                        // dialog; any other code leaves the dialog as it is here.
                        if (value.getCode() == 200) {
                            Intent intent = new Intent(WXEntryActivity.this, HomeActivity.class);
                            intent.putExtra("basic",(PersonBasicInfo) value.getData());
                            startActivity(intent);
                            //进入HomeActivity，关闭加载框
                            LoadingDialog.make(getApplicationContext()).cancelDialog();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Log.e(TAG, "onError: e = " + e);
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        super.onSubscribe(d);
                        // Kept so onDestroy can stop delivery if the activity is destroyed while
                        // the request is in flight.
                        tokenDisposable = d;
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null if getPersonInfo never subscribed, for instance after a failed login.
        if (tokenDisposable != null) {
            tokenDisposable.dispose();
        }
    }
}
