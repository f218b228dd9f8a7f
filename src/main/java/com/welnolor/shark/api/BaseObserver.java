package com.welnolor.shark.api;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

/**
 * Callers override the callbacks and handle each code themselves (200 data, 555 WeChat login,
 * errors), so the base does nothing more.
 */
public abstract class BaseObserver<T extends BaseEntity> implements Observer<T> {

    @Override
    public void onSubscribe(@NonNull Disposable d) {
    }

    @Override
    public void onNext(@NonNull T value) {
    }

    @Override
    public void onError(@NonNull Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
