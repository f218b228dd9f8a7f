/*
 * Shows, in a vertical list, the coupons the server returns for the stored token. On create, init
 * binds the action bar and views, then getCoupons sends the token to the coupon API behind a
 * loading dialog. A 200 reply stores the list in couponList, and initData either attaches the
 * adapter or shows the empty-text view. A 555 reply hands off to LoginActivity.weChatLogin. The
 * adapter reads couponList directly, so the list is set before the adapter is attached, and the
 * subscription kept in mDisposable is disposed in onDestroy.
 */
package com.welnolor.shark.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.welnolor.shark.R;
import com.welnolor.shark.api.Api;
import com.welnolor.shark.api.BaseEntity;
import com.welnolor.shark.api.BaseObserver;
import com.welnolor.shark.api.BaseSchedulers;
import com.welnolor.shark.bean.CouponInfo;
import com.welnolor.shark.util.SharedPreferencesMgr;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 我的优惠券页面
 *
 */

public class CouponActivity extends BaseActivity {
    private static final String TAG = "CouponActivity";

    private RecyclerView recyclerView;
    private TextView noneCouponTv;
    private TextView titleTv;
    private ImageView backIv;
    private Disposable mDisposable;
    /**
     * Filled only by a 200 reply and read by the adapter, whose item count treats null as zero.
     */
    private List<CouponInfo> couponList;
    private CouponAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        init();
    }

    private void init() {
        titleTv = (TextView) findViewById(R.id.title_actionbar);
        backIv = (ImageView) findViewById(R.id.back_actionbar);
        noneCouponTv = (TextView) findViewById(R.id.coupon_none_tv);
        recyclerView = (RecyclerView) findViewById(R.id.coupon_rv);

        titleTv.setText(R.string.my_coupon);
        // throttleFirst lets the first tap through and drops further taps within one second, so a
        // quick double tap calls finish only once.
        RxView.clicks(backIv).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                finish();
            }
        });
        getCoupons(SharedPreferencesMgr.getToken(this));
    }

    private void getCoupons(String token) {
        // The dialog is closed in both onNext and onError, so it stays up until the request yields
        // either a value or an error.
        LoadingDialog.make(this).setMessage("正在获取数据，稍候片刻").show();
        Observable<BaseEntity<List<CouponInfo>>> observable = Api.INSTANCE.getApiService().getCoupons(token);
        observable.compose(BaseSchedulers.<BaseEntity<List<CouponInfo>>>compose()).subscribe(new BaseObserver<BaseEntity<List<CouponInfo>>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                super.onSubscribe(d);
                // Kept so onDestroy can dispose it, which stops these callbacks from running after
                // the page is gone.
                mDisposable = d;
            }

            @Override
            public void onNext(BaseEntity<List<CouponInfo>> value) {
                super.onNext(value);
                LoadingDialog.make(CouponActivity.this).cancelDialog();
                // Other codes only log, so the views keep their layout visibility and no list is
                // shown.
                if (value.getCode() == 200) {
                    couponList = value.getData();
                    initData();
                } else if (value.getCode() == 555) {
                    LoginActivity.weChatLogin(CouponActivity.this);
                    Log.e(TAG, "onNext: " + value.toString());
                }
                Log.e(TAG, "onNext: " + value.toString());
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // A network or parse error closes the dialog and only logs. Nothing is shown to
                // the user and the list stays unbuilt.
                LoadingDialog.make(CouponActivity.this).cancelDialog();
                Log.e(TAG, "onError: " + e);
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }


    private void initData() {
        // Example: three coupons hide the empty text and show the list. Zero coupons do the
        // reverse, and no adapter is made.
        if (couponList.size() > 0) {
            noneCouponTv.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter = new CouponAdapter();
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(OrientationHelper.VERTICAL);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);
        } else {
            noneCouponTv.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    private class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(CouponActivity.this).inflate(R.layout.coupon_info_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Each row reads its coupon by position from couponList, the same list that
            // getItemCount counts.
            holder.dateTv.setText("有效期至 " + couponList.get(position).getExpireDate());
            holder.moneyTv.setText(couponList.get(position).getMoney());
        }

        @Override
        public int getItemCount() {
            return couponList != null ? couponList.size() : 0;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView nameTv;
            TextView dateTv;
            TextView moneyTv;
            public ViewHolder(View itemView) {
                super(itemView);
                nameTv = (TextView) itemView.findViewById(R.id.coupon_name_tv);
                dateTv = (TextView) itemView.findViewById(R.id.coupon_data_tv);
                moneyTv = (TextView) itemView.findViewById(R.id.coupon_money_tv);
            }
        }
    }
}
