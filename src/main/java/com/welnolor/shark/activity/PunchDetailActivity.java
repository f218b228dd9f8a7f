/*
 * Shows a class's punch-in summary above a two-page pager, with a calendar page and a page listing
 * today's punch-ins. onCreate reads the cached person info and the "clazz_id" extra, then init
 * binds the views and starts two independent requests, getPunchInfo and getPunchInList. Each
 * request stores its result in its own field. refreshUI does nothing until both fields are
 * non-null, so the responses may arrive in either order. Returning from the punch screen with
 * RESULT_OK clears both fields and repeats the pair of requests, and onDestroy disposes every
 * subscription collected along the way.
 */
package com.welnolor.shark.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.welnolor.shark.R;
import com.welnolor.shark.api.Api;
import com.welnolor.shark.api.BaseEntity;
import com.welnolor.shark.api.BaseObserver;
import com.welnolor.shark.api.BaseSchedulers;
import com.welnolor.shark.bean.PersonBasicInfo;
import com.welnolor.shark.bean.PunchInfo;
import com.welnolor.shark.bean.TodayPunchInInfo;
import com.welnolor.shark.fragment.CalendarFragment;
import com.welnolor.shark.fragment.PunchListFragment;
import com.welnolor.shark.util.SharedPreferencesMgr;
import com.welnolor.shark.util.ToastUtil;
import com.welnolor.shark.view.MyViewPager;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PunchDetailActivity extends BaseActivity {

    private static final String TAG = "PunchDetailActivity";
    private ImageView backIv;
    private ImageView myHeadIv;
    private ImageView classmateOneIv;
    private ImageView classmateTwoIv;
    private ImageView classmateThreeIv;
    private ImageView punchListDotIv;
    private ImageView calendarDotIv;
    private LinearLayout punchListLl;
    private LinearLayout calendarLl;
    private TextView titleTv;
    private TextView nameTv;
    private TextView punchInCountTv;
    private TextView classmateTv;
    private TextView classmatePunchedTv;
    private TextView punchListTv;
    private TextView calendarTv;
    private Button goPunchBtn;

    /**
     * Collects the subscription of every request started here, including the repeats started by
     * onActivityResult, so that onDestroy can dispose all of them.
     */
    private List<Disposable> disposableList = new ArrayList<>();
    private PersonBasicInfo basicInfo;
    /**
     * Set by the getPunchInfo callback and read by refreshUI, which renders only once this and
     * todayPunchInInfo are both non-null.
     */
    private PunchInfo punchInfo;
    /**
     * Set by the getPunchInList callback; onActivityResult resets it to null together with
     * punchInfo, so the next render waits for fresh data from both requests.
     */
    private TodayPunchInInfo todayPunchInInfo;
    private MyViewPager mViewPager;

    /**
     * Index 0 holds the CalendarFragment and index 1 the PunchListFragment; checkCalendarView and
     * checkPunchListView select pages by these positions, and initFragment casts by them.
     */
    private List<Fragment> fragmentList = new ArrayList<>(2);
    private PunchDetailAdapter mAdapter;
    /**
     * If this is empty or missing, both requests show the retry toast and never reach the network,
     * so the screen stays unfilled.
     */
    private String clazzId; //上级页面传来的classId

    /**
     * Request code for PunchCenterActivity; onActivityResult checks it to recognise the return
     * from the punch screen.
     */
    private final int REQUEST_PUNCH_CENTER = 99;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_punch_detail);
        // May be null, in which case init logs an error and leaves the avatar and name unset.
        basicInfo = HomeActivity.getPersonBasicInfo();
        clazzId = getIntent().getStringExtra("clazz_id");
        init();
    }

    private void init() {
        backIv = (ImageView) findViewById(R.id.punch_detail_back_iv);
        titleTv = (TextView) findViewById(R.id.punch_detail_title_tv);
        myHeadIv = (ImageView) findViewById(R.id.punch_detail_portrait_tv);
        nameTv = (TextView) findViewById(R.id.punch_detail_name_tv);
        punchInCountTv = (TextView) findViewById(R.id.punch_detail_punch_in_count_tv);
        goPunchBtn = (Button) findViewById(R.id.punch_detail_go_punch_btn);
        classmateOneIv = (ImageView) findViewById(R.id.punch_detail_portrait_one_iv);
        classmateTwoIv = (ImageView) findViewById(R.id.punch_detail_portrait_two_iv);
        classmateThreeIv = (ImageView) findViewById(R.id.punch_detail_portrait_three_iv);
        classmateTv = (TextView) findViewById(R.id.punch_detail_classmate_tv);
        classmatePunchedTv = (TextView) findViewById(R.id.punch_detail_classmate_punched_tv);
        punchListLl = (LinearLayout) findViewById(R.id.punch_list_ll);
        calendarLl = (LinearLayout) findViewById(R.id.calendar_ll);
        punchListDotIv = (ImageView) findViewById(R.id.punch_list_dot_iv);
        calendarDotIv = (ImageView) findViewById(R.id.calendar_dot_iv);
        punchListTv = (TextView) findViewById(R.id.punch_list_tv);
        calendarTv = (TextView) findViewById(R.id.calendar_tv);
        mViewPager = (MyViewPager) findViewById(R.id.punch_view_pager);

        if (basicInfo != null) {
            Glide.with(this).load(basicInfo.getHeadImgUrl()).into(myHeadIv);
            nameTv.setText(basicInfo.getName());
        } else {
            Log.e(TAG, "init: basicInfo== null");
        }
        // throttleFirst passes only the first click in each one-second window, so a rapid double
        // tap calls finish once.
        RxView.clicks(backIv).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                finish();
            }
        });

        punchListLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPunchListView();
            }
        });

        calendarLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCalendarView();
            }
        });
        // Both requests run at the same time and each shows the loading dialog; the dialog is
        // cancelled by refreshUI once both succeed, or by whichever callback fails.
        getPunchInfo(SharedPreferencesMgr.getToken(this));
        getPunchInList(SharedPreferencesMgr.getToken(this));

    }

    /**
     * A 200 code stores the data and calls refreshUI. A 555 code cancels the dialog and starts the
     * WeChat login. Any other code, or an error, cancels the dialog and logs; errors also show the
     * retry toast. On every failure path punchInfo stays null, so nothing is rendered.
     */
    private void getPunchInfo(String token) {
        if (TextUtils.isEmpty(clazzId)) {
            ToastUtil.showShort("获取失败，请稍候片刻重试");
        } else {
            LoadingDialog.make(this).setMessage("正在获取数据，稍候片刻").show();
            Observable<BaseEntity<PunchInfo>> observable = Api.INSTANCE.getApiService().getPunchInfo(token, clazzId);
            observable.compose(BaseSchedulers.compose()).subscribe(new BaseObserver<BaseEntity<PunchInfo>>() {

                @Override
                public void onSubscribe(@NonNull Disposable d) {
                    super.onSubscribe(d);
                    // Kept so that onDestroy can cancel the request if the screen closes before it
                    // finishes.
                    disposableList.add(d);
                }

                @Override
                public void onNext(BaseEntity<PunchInfo> value) {
                    super.onNext(value);
                    if (value.getCode() == 200) {
                        punchInfo = value.getData();
                        refreshUI();
                    } else if (value.getCode() == 555) {
                        LoadingDialog.make(PunchDetailActivity.this).cancelDialog();
                        LoginActivity.weChatLogin(PunchDetailActivity.this);
                        Log.e(TAG, "onNext: " + value.toString());
                    } else {
                        LoadingDialog.make(PunchDetailActivity.this).cancelDialog();
                        Log.e(TAG, "onNext: " + value.toString());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    LoadingDialog.make(PunchDetailActivity.this).cancelDialog();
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
     * Follows the same flow as getPunchInfo, but stores today's punch-in list in todayPunchInInfo.
     * It passes the fixed arguments "10" and "1" with the class id.
     */
    private void getPunchInList(String token) {
        if (TextUtils.isEmpty(clazzId)) {
            ToastUtil.showShort("获取失败，请稍候片刻重试");
        } else {
            LoadingDialog.make(this).setMessage("正在获取数据，稍候片刻").show();
            Observable<BaseEntity<TodayPunchInInfo>> observable = Api.INSTANCE.getApiService().getTodayPunchInList(token, clazzId, "10", "1");
            observable.compose(BaseSchedulers.compose()).subscribe(new BaseObserver<BaseEntity<TodayPunchInInfo>>() {

                @Override
                public void onSubscribe(@NonNull Disposable d) {
                    super.onSubscribe(d);
                    disposableList.add(d);
                }

                @Override
                public void onNext(BaseEntity<TodayPunchInInfo> value) {
                    super.onNext(value);
                    if (value.getCode() == 200) {
                        todayPunchInInfo = value.getData();
                        refreshUI();
                    } else if (value.getCode() == 555) {
                        LoadingDialog.make(PunchDetailActivity.this).cancelDialog();
                        LoginActivity.weChatLogin(PunchDetailActivity.this);
                        Log.e(TAG, "onNext: " + value.toString());
                    } else {
                        LoadingDialog.make(PunchDetailActivity.this).cancelDialog();
                        Log.e(TAG, "onNext: " + value.toString());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    LoadingDialog.make(PunchDetailActivity.this).cancelDialog();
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
     * Acts only when both responses are present, and is called by each callback, so whichever
     * request arrives second triggers the render. It fills the header and counts, sets the punch
     * button state, and then builds or refreshes the two pages.
     */
    private void refreshUI() {
        if (punchInfo != null && todayPunchInInfo != null) {
            LoadingDialog.make(this).cancelDialog();
            punchInCountTv.setText("已完成 " + punchInfo.getCheckinCount() + " 次打卡");
            titleTv.setText(punchInfo.getClazz().getName());

            // Only the first three accounts get an avatar. For example, five accounts fill the
            // three views and ignore indices 3 and 4, while a single account makes only the first
            // view visible and leaves the other two as the layout defines them.
            for (int i = 0; i < punchInfo.getClazz().getAccountList().size(); i++) {
                if (i == 0) {
                    Glide.with(this).load(punchInfo.getClazz().getAccountList().get(i).getHeadImgUrl()).into(classmateOneIv);
                    classmateOneIv.setVisibility(View.VISIBLE);
                }
                if (i == 1) {
                    Glide.with(this).load(punchInfo.getClazz().getAccountList().get(i).getHeadImgUrl()).into(classmateTwoIv);
                    classmateTwoIv.setVisibility(View.VISIBLE);
                }
                if (i == 2) {
                    Glide.with(this).load(punchInfo.getClazz().getAccountList().get(i).getHeadImgUrl()).into(classmateThreeIv);
                    classmateThreeIv.setVisibility(View.VISIBLE);
                }
            }
            classmateTv.setText(punchInfo.getClazz().getAccountCount() + "班友");
            classmatePunchedTv.setText(punchInfo.getClazz().getTodayCheckinCount() + " 人打卡");
            // Opens PunchCenterActivity for a result, passing the course name and clazzId; a
            // RESULT_OK return reloads this screen through onActivityResult.
            RxView.clicks(goPunchBtn).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
                @Override
                public void accept(@NonNull Object o) throws Exception {
                    Intent intent = new Intent(PunchDetailActivity.this, PunchCenterActivity.class);
                    intent.putExtra(PunchCenterActivity.EXTRA_COURSE_NAME, punchInfo.getClazz().getName());
                    intent.putExtra("clazz_id", clazzId);
                    PunchDetailActivity.this.startActivityForResult(intent, REQUEST_PUNCH_CENTER);

                }
            });

            // The button has three states. If check-in is not allowed, it shows the gray style and
            // is not clickable. If check-in is allowed and already done, it shows "已打卡" in the
            // pressed style and is not clickable. If check-in is allowed and not yet done, it
            // shows the normal style and is clickable.
            if (punchInfo.getCanCheckin()) {
                if (punchInfo.getHasCheckin()) {
                    goPunchBtn.setText("已打卡");
                    goPunchBtn.setClickable(false);
                    goPunchBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_go_punch_btn_press));
                } else {
                    goPunchBtn.setText("去打卡");
                    goPunchBtn.setClickable(true);
                    goPunchBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_go_punch_btn_normal));
                }
            } else {
                goPunchBtn.setText("去打卡");
                goPunchBtn.setClickable(false);
                goPunchBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_go_punch_btn_gray));
            }
            // The first render creates both pages; later renders, such as after returning from the
            // punch screen, push the new data into the existing fragments.
            initFragment();
            mViewPager = (MyViewPager) findViewById(R.id.punch_view_pager);
            // The adapter reads fragmentList directly, so it reports two pages from this point on.
            mAdapter = new PunchDetailAdapter(getSupportFragmentManager());
            mViewPager.setAdapter(mAdapter);

            // After every render the pager and the tab highlight return to the calendar page.
            checkCalendarView();

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancelled punch screen, leaves the current data and pages as
        // they are.
        if (requestCode == REQUEST_PUNCH_CENTER && resultCode == RESULT_OK) {
            punchInfo = null;
            todayPunchInInfo = null;
            getPunchInfo(SharedPreferencesMgr.getToken(this));
            getPunchInList(SharedPreferencesMgr.getToken(this));
        }

    }

    /**
     * fragmentList is empty only before the first render, so its size decides between creating
     * both fragments and updating the existing ones in place. The casts depend on the calendar
     * page sitting at index 0 and the list page at index 1.
     */
    private void initFragment() {
        if (fragmentList.size() != 0) {
            ((CalendarFragment) fragmentList.get(0)).refreshUI(punchInfo);
            ((PunchListFragment) fragmentList.get(1)).refreshUI(todayPunchInInfo);
        } else {
            fragmentList.add(CalendarFragment.newInstance(punchInfo));
            fragmentList.add(PunchListFragment.newInstance(todayPunchInInfo, clazzId));
        }
    }


    /**
     * Before both responses have arrived the pager has no adapter and stays empty.
     */
    private void checkCalendarView() {
        // Marks the calendar tab with the red text and its dot, resets the list tab, and moves the
        // pager to page 0, the CalendarFragment.
        punchListDotIv.setVisibility(View.INVISIBLE);
        punchListTv.setTextColor(ContextCompat.getColor(this, R.color.colorTextBlack));
        calendarTv.setTextColor(ContextCompat.getColor(this, R.color.colorUbandRed));
        calendarDotIv.setVisibility(View.VISIBLE);
        mViewPager.setCurrentItem(0);
    }

    /**
     * Mirror of checkCalendarView: it highlights the list tab and moves the pager to page 1, the
     * PunchListFragment.
     */
    private void checkPunchListView() {

        punchListDotIv.setVisibility(View.VISIBLE);
        punchListTv.setTextColor(ContextCompat.getColor(this, R.color.colorUbandRed));
        calendarTv.setTextColor(ContextCompat.getColor(this, R.color.colorTextBlack));
        calendarDotIv.setVisibility(View.INVISIBLE);
        mViewPager.setCurrentItem(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skips null entries and disposes every other stored subscription, including those of
        // requests that have already finished.
        for (Disposable disposable : disposableList) {
            if (disposable != null) {
                disposable.dispose();
            }
        }
    }

    /**
     * Serves the activity's fragmentList by position, so the page count and page order follow
     * initFragment.
     */
    private class PunchDetailAdapter extends FragmentPagerAdapter {

        public PunchDetailAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        /**
         * Only delegates to FragmentPagerAdapter, which looks up or attaches the fragment for the
         * position.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
    }

}
