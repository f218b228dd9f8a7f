/*
 * Runs one request through a shared flow: shows a loading dialog, takes the Observable from the
 * caller's IGenObservableInstance, applies BaseSchedulers.compose() and subscribes with a
 * BaseObserver. The Disposable goes back to the caller on subscribe, the dialog closes on a
 * response or an error, and data is passed out only when the response code is 200. A code of 555
 * starts WeChat login instead. The caller-supplied interface is the only link between the request
 * and the screen that made it.
 */
package com.welnolor.shark.api;

import android.content.Context;
import android.util.Log;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.welnolor.shark.activity.LoginActivity;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

/**
 * 用来进行统一的接口访问。
 * 通过访参数和实际的执行者来确定需要访问的Observable。
 */

public class ApiFetchingData {

    public ApiFetchingData() {
    }

    /**
     * 抽象外部的一个获取 Observable 的接口。
     * 外部根据访问需要来实现下面的接口。
     */
    public interface IGenObservableInstance {
        /**
         * Called once per fetchingData call to build the request that will be subscribed.
         */
        Observable genObservable();

        /**
         * Receives getData() of a response whose code is 200; other codes and errors never reach
         * it.
         */
        void getResult(Object data);

        /**
         * Receives the subscription handle at subscribe time so the caller can dispose the request
         * itself.
         */
        void processDisposable(Disposable d);
    }

    /**
     * TAG is used only for log lines and LOADING_FETCHING_DATA is the text shown in the loading
     * dialog.
     */
    public void fetchingData(final String TAG, final Context mContext, String LOADING_FETCHING_DATA, final IGenObservableInstance iGenObservableInstance) {
        // The dialog is shown before the Observable is built, so it is visible for the whole
        // request.
        LoadingDialog.make(mContext).setMessage(LOADING_FETCHING_DATA).show();

        Observable observableSender = iGenObservableInstance.genObservable();

        observableSender.compose(BaseSchedulers.compose())
                .subscribe(new BaseObserver() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        super.onSubscribe(d);
                        iGenObservableInstance.processDisposable(d);
                    }

                    @Override
                    public void onNext(@NonNull BaseEntity value) {
                        super.onNext(value);
                        // The dialog is closed before the code is checked, so it closes whatever
                        // the server returns.
                        LoadingDialog.make(mContext).cancelDialog();
                        // Codes other than 200 and 555 are only logged; getResult is not called,
                        // so the caller gets no callback for them.
                        if (value.getCode() == 200) {
                            //请求成功
                            Log.d(TAG, "onNext: " + value.toString());

                            //把数据带出去
                            iGenObservableInstance.getResult(value.getData());
                        } else if (value.getCode() == 555) {
                            //没有登录
                            LoginActivity.weChatLogin(mContext);
                            Log.d(TAG, "onNext: " + value.toString());
                        }
                        Log.d(TAG, "onNext: " + value.toString());
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // On failure the dialog is closed and the error logged, but the caller's
                        // interface is not told.
                        LoadingDialog.make(mContext).cancelDialog();
                        Log.e(TAG, "onError: " + e);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }
                });
    }

}
