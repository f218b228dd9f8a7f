/*
 * Builds the course-choosing screen: a horizontal list of ten placeholder free courses above a
 * vertical list of paid classes fetched from the server. initView fills the free list and then
 * calls getClasses with the stored token. getClasses shows a loading dialog and requests classes
 * with status "OPEN". On code 200 it stores the list and builds the paid list through
 * refreshPayCourse; code 555 starts WeChat login, and other codes are only logged. Tapping a paid
 * class opens EnrollDetailActivity with that class's id, and onDestroy disposes of the kept
 * subscription.
 */
package com.welnolor.shark.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.welnolor.shark.R;
import com.welnolor.shark.activity.LoginActivity;
import com.welnolor.shark.activity.course.EnrollDetailActivity;
import com.welnolor.shark.adapter.FreeCourseChooseAdapter;
import com.welnolor.shark.adapter.PayCourseChooseAdapter;
import com.welnolor.shark.api.Api;
import com.welnolor.shark.api.BaseEntity;
import com.welnolor.shark.api.BaseObserver;
import com.welnolor.shark.api.BaseSchedulers;
import com.welnolor.shark.bean.ClazzInfo;
import com.welnolor.shark.bean.FreeCourseKindInfo;
import com.welnolor.shark.listener.OnItemClickListener;
import com.welnolor.shark.util.SharedPreferencesMgr;
import com.welnolor.shark.util.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class ChooseCourseFragment extends Fragment {
    private static final String TAG = "ChooseCourseFragment";
    private Context context;
    private View view;
    private RecyclerView freeRv, payRv;
    private FreeCourseChooseAdapter freeAdapter;
    private PayCourseChooseAdapter payAdapter;
    /**
     * Set in onSubscribe, so it holds only the most recent request's subscription.
     */
    private Disposable mDisposable;

    /**
     * Placeholder data for the free list; it is cleared before refilling, so a recreated view does
     * not append a second ten.
     */
    private List<FreeCourseKindInfo> freeDataList = new ArrayList<>();
    private List<ClazzInfo> clazzInfoList = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_choose_course, container, false);
        initView();
        return view;
    }

    private void initView() {
        freeRv = (RecyclerView) view.findViewById(R.id.choose_course_free_rv);
        payRv = (RecyclerView) view.findViewById(R.id.choose_course_pay_rv);

        // Ten placeholder free courses are created, titled 课程0 to 课程9, once per view.
        freeDataList.clear();
        for (int i = 0; i < 10; i++) {
            FreeCourseKindInfo freeCourseKindInfo = new FreeCourseKindInfo();
            freeCourseKindInfo.setTitle("课程" + i);
            freeDataList.add(freeCourseKindInfo);
        }

        freeAdapter = new FreeCourseChooseAdapter(context, freeDataList);
        LinearLayoutManager freeLayoutManager = new LinearLayoutManager(context);
        freeLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        freeRv.setAdapter(freeAdapter);
        freeRv.setLayoutManager(freeLayoutManager);

        // The request runs on every view creation, so returning to the fragment fetches the
        // classes again.
        getClasses(SharedPreferencesMgr.getToken(context));

    }

    private void getClasses(String token) {
        // The dialog opened here is cancelled in onNext and in onError, but not in onComplete.
        LoadingDialog.make(context).setMessage("正在获取数据，稍候片刻").show();
        Observable<BaseEntity<List<ClazzInfo>>> observable = Api.INSTANCE.getApiService().getClasses(token, "OPEN");
        observable.compose(BaseSchedulers.<BaseEntity<List<ClazzInfo>>>compose())
                .subscribe(new BaseObserver<BaseEntity<List<ClazzInfo>>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        super.onSubscribe(d);
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(BaseEntity<List<ClazzInfo>> value) {
                        super.onNext(value);
                        LoadingDialog.make(context).cancelDialog();
                        if (value.getCode() == 200) {
                            // The server's list replaces the previous one as a whole before the
                            // paid list is rebuilt.
                            clazzInfoList = value.getData();
                            refreshPayCourse();
                        } else if (value.getCode() == 555) {
                            // Code 555 sends the user to WeChat login instead of showing data.
                            LoginActivity.weChatLogin(context);
                            Log.e(TAG, "onNext: " + value.toString());
                        } else {
                            Log.e(TAG, "onNext: " + value.toString());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LoadingDialog.make(context).cancelDialog();
                        // A failed request only toasts and logs; the paid list keeps whatever it
                        // showed before.
                        ToastUtil.showShort("获取失败，请稍候片刻重试");
                        Log.e(TAG, "onError: " + e);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }
                });
    }

    private void refreshPayCourse() {
        // An empty result builds no adapter, so any earlier paid list stays on screen.
        if (clazzInfoList.size() == 0) {
            return;
        }

        payAdapter = new PayCourseChooseAdapter(context, clazzInfoList);
        payAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ClazzInfo currClazzInfo = null;
                try {
                    // The click position is shifted down by one before lookup, so row 1 maps to
                    // the first class. An exception from the lookup shows a toast and ends the
                    // click.
                    currClazzInfo = payAdapter.getDataItem(position - 1);
                } catch (Exception e) {
                    ToastUtil.showShort("未知错误，请联系客服");
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                    return;
                }
                Log.d(TAG, currClazzInfo == null ? "No Data" : currClazzInfo.toString());
                if (currClazzInfo == null) {
                    ToastUtil.showShort("获取失败，请稍候片刻重试");
                } else {
                    Intent intent = new Intent();
                    intent.setClass(context, EnrollDetailActivity.class);
                    // Only the class id is passed on; the detail screen works from that id alone.
                    intent.putExtra(EnrollDetailActivity.EXTRA_NAME_CLAZZ_ID, currClazzInfo.getId());
                    startActivity(intent);
                }

            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                // Returning false leaves long clicks unconsumed.
                return false;
            }
        });

        LinearLayoutManager payLayoutManager = new LinearLayoutManager(context);
        payLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        payRv.setLayoutManager(payLayoutManager);
        // The adapter and layout manager are replaced on each successful fetch, not updated in
        // place.
        payRv.setAdapter(payAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mDisposable stays null if no request was ever subscribed. Disposing stops a late
        // response from touching the destroyed fragment's views and dialog.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }
}
