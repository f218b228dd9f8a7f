/*
 * Shows a vertical, paged list of punch-in records for one class. newInstance puts the first
 * TodayPunchInInfo and the class id into the arguments, and onCreate reads them back. initView
 * builds a PunchAdapter from that data and attaches an endless-scroll listener. When the listener
 * asks for a page, getPunchInList fetches 10 records for it and passes them to the adapter's
 * update. refreshUI lets the parent replace the data and rebuild the list, and onDestroyView
 * disposes the latest request.
 */
package com.welnolor.shark.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.welnolor.shark.R;
import com.welnolor.shark.activity.LoginActivity;
import com.welnolor.shark.adapter.PunchAdapter;
import com.welnolor.shark.api.Api;
import com.welnolor.shark.api.BaseEntity;
import com.welnolor.shark.api.BaseObserver;
import com.welnolor.shark.api.BaseSchedulers;
import com.welnolor.shark.bean.TodayPunchInInfo;
import com.welnolor.shark.listener.EndlessRecyclerOnScrollListener;
import com.welnolor.shark.util.SharedPreferencesMgr;
import com.welnolor.shark.util.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

/**
 * 上课签到页面的列表页
 *
 */

public class PunchListFragment extends Fragment {
    private static final String TAG = "PunchListFragment";

    private View view;

    // View
    private RecyclerView punchListRv;

    // Data
    private String clazzId;
    private TodayPunchInInfo todayPunchInInfo;
    private PunchAdapter punchListAdapter;

    // Context
    private Context context;

    // Disposable
    private Disposable mDisposable;

    /**
     * The bundle keys must match the ones read in onCreate. Because the data travels in the
     * arguments, the framework restores it when the fragment is recreated.
     */
    public static Fragment newInstance(TodayPunchInInfo todayPunchInInfo, String clazzId) {
        PunchListFragment fragment = new PunchListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("today_punch_in_list", todayPunchInInfo);
        bundle.putString("clazz_id", clazzId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取从父类传递过来的数据
        Bundle bundle = getArguments();
        // The fragment must be created through newInstance. Without arguments todayPunchInInfo
        // stays null, and initView then throws at getValues.
        if (bundle != null) {
            todayPunchInInfo = bundle.getParcelable("today_punch_in_list");
            clazzId = bundle.getString("clazz_id");
        } else {
            Log.e(TAG, "onCreate: todayPunchInInfo == null");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_punch_list, container, false);
        initView();
        return view;
    }

    /**
     * 更新UI
     *
     * @param todayPunchInInfo 当前的签到数据
     */
    public void refreshUI(TodayPunchInInfo todayPunchInInfo) {
        // Must be called only after onCreateView, because initView reads the view field, which is
        // null before inflation.
        this.todayPunchInInfo = todayPunchInInfo;
        initView();
    }

    private void initView() {
        // 展示列表
        punchListRv = view.findViewById(R.id.punch_list_rv);
        // Each call creates a new adapter from the current values, so a refresh discards the items
        // loaded by earlier pages.
        punchListAdapter = new PunchAdapter(context, todayPunchInInfo.getValues());
        LinearLayoutManager punchListmanager = new LinearLayoutManager(context);
        punchListmanager.setOrientation(LinearLayoutManager.VERTICAL);
        punchListRv.setLayoutManager(punchListmanager);
        punchListRv.setAdapter(punchListAdapter);
        // The endless-scroll listener asks for the next page number when the list nears its end.
        // A refresh replaces the listener of the earlier list.
        punchListRv.clearOnScrollListeners();
        punchListRv.addOnScrollListener(new EndlessRecyclerOnScrollListener(punchListmanager) {
            @Override
            public void onLoadMore(int currentPage) {
                getPunchInList(currentPage);
            }
        });
    }

    /**
     * 获取更多列表的数据
     *
     * @param currentPage 当前页数
     */
    private void getPunchInList(int currentPage) {
        // A null or empty class id sends no request; only the failure toast is shown.
        if (TextUtils.isEmpty(clazzId)) {
            ToastUtil.showShort("获取失败，请稍候片刻重试");
        } else {
            LoadingDialog.make(context)
                    .setMessage("正在获取数据，稍候片刻")
                    .show();
            //获取签到列表数据
            Observable<BaseEntity<TodayPunchInInfo>> todayPunchListObservable = Api.INSTANCE.getApiService().getTodayPunchInList(
                    SharedPreferencesMgr.getToken(context), clazzId, "10", currentPage + "");
            todayPunchListObservable.compose(BaseSchedulers.<BaseEntity<TodayPunchInInfo>>compose())
                    .subscribe(new BaseObserver<BaseEntity<TodayPunchInInfo>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            super.onSubscribe(d);
                            // Only the latest subscription is kept; each new page request
                            // overwrites the previous handle.
                            mDisposable = d;
                        }

                        @Override
                        public void onNext(BaseEntity value) {
                            super.onNext(value);
                            LoadingDialog.make(context).cancelDialog();
                            if (value.getCode() == 200) {
                                // The fetched page replaces todayPunchInInfo, so a later initView
                                // would rebuild the list from this page's values alone.
                                todayPunchInInfo = (TodayPunchInInfo) value.getData();
                                punchListAdapter.update(todayPunchInInfo.getValues());
                            } else if (value.getCode() == 555) {
                                LoginActivity.weChatLogin(context);
                                Log.e(TAG, "onNext: " + value.toString());
                            } else {
                                Log.e(TAG, "onNext: " + value.toString());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // The dialog is closed on both success and error, so it never stays
                            // open after a request ends.
                            LoadingDialog.make(context).cancelDialog();
                            ToastUtil.showShort("获取失败，请稍候片刻重试");
                            Log.e(TAG, "onError: " + e);
                        }

                        @Override
                        public void onComplete() {
                            super.onComplete();
                        }
                    });
        }
    }

    /**
     * Disposes only the last request. Tying this to onDestroyView keeps a response from arriving
     * after the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }
}
