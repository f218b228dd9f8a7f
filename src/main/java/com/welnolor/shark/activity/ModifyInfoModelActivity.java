/*
 * Edit screen for one contact field of the account, chosen by the int extra modify_type, with the
 * old value shown from modify_content. Save, limited to one click a second, rejects a malformed
 * phone number, builds a body with only the chosen field and PUTs it with the saved token. On 200
 * the trimmed value goes back to the caller as the "content" extra with RESULT_OK and the screen
 * closes; on 555 the WeChat login starts; any other code or an error shows a failure toast and
 * keeps the screen open.
 */
package com.welnolor.shark.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.welnolor.shark.R;
import com.welnolor.shark.api.Api;
import com.welnolor.shark.api.BaseEntity;
import com.welnolor.shark.api.BaseObserver;
import com.welnolor.shark.api.BaseSchedulers;
import com.welnolor.shark.bean.PersonPrivatePutInfo;
import com.welnolor.shark.util.PhoneUtil;
import com.welnolor.shark.util.SharedPreferencesMgr;
import com.welnolor.shark.util.ToastUtil;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * 修改手机号、微信号或支付宝账号。modify_type: 2 手机号, 3 微信, 4 支付宝
 */
public class ModifyInfoModelActivity extends BaseActivity {
    private static final String TAG = "ModifyInfoModelActivity";

    private static final int TYPE_PHONE_NUMBER = 2;
    private static final int TYPE_WECHAT = 3;
    private static final int TYPE_ALIPAY = 4;

    private Toolbar mToolbar;
    private EditText mContentEt;
    private Button mSaveBtn;

    private int mModifyType;
    private Disposable mDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_info_model);
        // A start without the extra edits the phone number, since the default is
        // TYPE_PHONE_NUMBER.
        mModifyType = getIntent().getIntExtra("modify_type", TYPE_PHONE_NUMBER);
        initView();
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.modify_toolbar);
        mContentEt = (EditText) findViewById(R.id.modify_content_et);
        mSaveBtn = (Button) findViewById(R.id.modify_save_btn);

        // A type outside 2 to 4, e.g. 5, matches no case, so no title and no input type are set,
        // and saveContent later sends a body with no field set.
        switch (mModifyType) {
            case TYPE_PHONE_NUMBER:
                mToolbar.setTitle("修改手机号");
                // Only the phone case limits the keyboard; WeChat and Alipay accounts accept free
                // text.
                mContentEt.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case TYPE_WECHAT:
                mToolbar.setTitle("修改微信号");
                break;
            case TYPE_ALIPAY:
                mToolbar.setTitle("修改支付宝账号");
                break;
        }
        // A missing modify_content extra is null, which TextView shows as an empty field.
        mContentEt.setText(getIntent().getStringExtra("modify_content"));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // throttleFirst lets the first click through and drops the others for one second, so a
        // double tap sends one request.
        RxView.clicks(mSaveBtn).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                // Trimmed once, so the same value is validated, sent and returned to the caller
                // without surrounding spaces.
                String content = mContentEt.getText().toString().trim();
                // A malformed phone number sends no request.
                if (mModifyType == TYPE_PHONE_NUMBER && !PhoneUtil.isValidMobile(content)) {
                    ToastUtil.showShort(ToastUtil.MSG_PHONE_NUMBER_ERROR);
                    return;
                }
                // The token is read at click time, so a token saved after the screen opened is the
                // one sent.
                saveContent(SharedPreferencesMgr.getToken(ModifyInfoModelActivity.this), content);
            }
        });
    }

    /**
     * content is final because the anonymous observer puts it into the result intent.
     */
    private void saveContent(String token, final String content) {
        // Only the field being edited is set on the request body.
        PersonPrivatePutInfo info = new PersonPrivatePutInfo();
        switch (mModifyType) {
            case TYPE_PHONE_NUMBER:
                info.setPhoneNumber(content);
                break;
            case TYPE_WECHAT:
                info.setWechat(content);
                break;
            case TYPE_ALIPAY:
                info.setAlipay(content);
                break;
        }
        LoadingDialog.make(this).setMessage(ToastUtil.MSG_PUT_DATA).show();
        Observable<BaseEntity> observable = Api.INSTANCE.getApiService().putPersonPrivateInfo(token, info);
        observable.compose(BaseSchedulers.<BaseEntity>compose()).subscribe(new BaseObserver<BaseEntity>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                super.onSubscribe(d);
                // Each save overwrites the field, so onDestroy disposes only the latest request.
                mDisposable = d;
            }

            @Override
            public void onNext(BaseEntity value) {
                super.onNext(value);
                // Closed before branching, so every code ends the loading dialog.
                LoadingDialog.make(ModifyInfoModelActivity.this).cancelDialog();
                if (value.getCode() == 200) {
                    ToastUtil.showShort(ToastUtil.MSG_MODIFY_SUCCESS);
                    Intent intent = new Intent();
                    intent.putExtra("content", content);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (value.getCode() == 555) {
                    // Not logged in: WeChat login starts while this screen stays open, and nothing
                    // here resends the change afterwards.
                    LoginActivity.weChatLogin(ModifyInfoModelActivity.this);
                    Log.e(TAG, "onNext: " + value.toString());
                } else {
                    ToastUtil.showShort(ToastUtil.MSG_MODIFY_FAILURE);
                    Log.e(TAG, "onNext: " + value.toString());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LoadingDialog.make(ModifyInfoModelActivity.this).cancelDialog();
                ToastUtil.showShort(ToastUtil.MSG_MODIFY_FAILURE);
                Log.e(TAG, "onError: " + e);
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
        // Null if Save never reached a request, e.g. when only an invalid phone number was tried.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }
}
