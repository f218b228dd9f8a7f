/*
 * Shows the user's coin balance and its history of changes. init binds the views and fires
 * getCoins. A 200 response stores the CoinInfo, and initData then shows either the history list or
 * the empty-record panel. The adapter reads the stored coinInfo directly, so that field must be
 * set before the adapter is attached. onDestroy disposes the single request subscription.
 */
package com.welnolor.shark.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.welnolor.shark.R;
import com.welnolor.shark.api.Api;
import com.welnolor.shark.api.BaseEntity;
import com.welnolor.shark.api.BaseObserver;
import com.welnolor.shark.api.BaseSchedulers;
import com.welnolor.shark.bean.CoinInfo;
import com.welnolor.shark.util.SharedPreferencesMgr;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class UcoinActivity extends BaseActivity {

    private TextView titleTv;
    private ImageView backIv;
    private LinearLayout noneRecordLl;
    private RecyclerView recyclerView;
    private TextView sumTv;
    /**
     * Holds the subscription of the only request this screen makes, and is disposed in onDestroy.
     */
    private Disposable mDisposable;
    private UcoinAdapter adapter;
    /**
     * Shared between initData and UcoinAdapter; the adapter reads its values list for both the
     * count and the row contents.
     */
    private CoinInfo coinInfo;
    private static final String TAG = "UcoinActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ucoin);
        init();
    }

    private void init() {
        titleTv = (TextView) findViewById(R.id.title_actionbar);
        noneRecordLl = (LinearLayout) findViewById(R.id.ucoin_none_recored_ll);
        recyclerView = (RecyclerView) findViewById(R.id.ucoin_rv);
        titleTv.setText(R.string.my_ucoin);
        sumTv = (TextView) findViewById(R.id.ucoin_sum_tv);
        backIv = (ImageView) findViewById(R.id.back_actionbar);
        // throttleFirst passes only the first click in each one-second window, so repeated taps
        // finish the activity once.
        RxView.clicks(backIv).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                finish();
            }
        });

        getCoins(SharedPreferencesMgr.getToken(this));
    }

    /**
     * The loading dialog is cancelled at the start of onNext whatever the code. A 200 code stores
     * the data and renders it, while a 555 code starts the WeChat login. Other codes and errors
     * are only logged, with no toast, so the layout stays as inflated.
     */
    private void getCoins(String token) {
        LoadingDialog.make(this).setMessage("正在获取数据，稍候片刻").show();
        Observable<BaseEntity<CoinInfo>> observable = Api.INSTANCE.getApiService().getCoins(token);
        observable.compose(BaseSchedulers.compose()).subscribe(new BaseObserver<BaseEntity<CoinInfo>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                super.onSubscribe(d);
                mDisposable = d;
            }

            @Override
            public void onNext(BaseEntity<CoinInfo> value) {
                super.onNext(value);
                LoadingDialog.make(UcoinActivity.this).cancelDialog();
                if (value.getCode() == 200) {
                    coinInfo = value.getData();
                    initData();
                } else if (value.getCode() == 555) {
                    LoginActivity.weChatLogin(UcoinActivity.this);
                    Log.e(TAG, "onNext: " + value.toString());
                }
                Log.e(TAG, "onNext: " + value.toString());
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LoadingDialog.make(UcoinActivity.this).cancelDialog();
                Log.e(TAG, "onError: " + e);
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    /**
     * Sets the balance text first. A non-empty history hides the empty panel and attaches a
     * vertical list backed by a new adapter, while an empty history shows the panel and hides the
     * list. The adapter is created only in the non-empty case.
     */
    private void initData() {
        sumTv.setText(coinInfo.getSum());

        if (coinInfo.getValues().size() > 0) {
            noneRecordLl.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter = new UcoinAdapter();
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);
        } else {
            noneRecordLl.setVisibility(View.VISIBLE);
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

    private class UcoinAdapter extends RecyclerView.Adapter<UcoinAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(UcoinActivity.this).inflate(R.layout.ucoin_consume_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Each row reads the entry at its position and shows its title, the balance after that
            // entry behind a label, and the amount of the change.
            holder.consumeTitleTv.setText(coinInfo.getValues().get(position).getTitle());
            holder.consumeSumTv.setText("余额： " + coinInfo.getValues().get(position).getSum());
            holder.ucoinChangeTv.setText(coinInfo.getValues().get(position).getCoinChange());
        }

        @Override
        public int getItemCount() {
            // Returns 0 while coinInfo is still null, so the list shows no rows before the data
            // arrives.
            return coinInfo != null ? coinInfo.getValues().size() : 0;
        }

        /**
         * Finds the three row views once per inflated row, so that binding a recycled row only
         * sets their text.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            TextView consumeTitleTv;
            TextView consumeSumTv;
            TextView ucoinChangeTv;

            public ViewHolder(View itemView) {
                super(itemView);
                consumeTitleTv = (TextView) itemView.findViewById(R.id.ucoin_consume_title_tv);
                consumeSumTv = (TextView) itemView.findViewById(R.id.ucoin_consume_sum_tv);
                ucoinChangeTv = (TextView) itemView.findViewById(R.id.ucoin_change_tv);

            }


        }

    }
}
