/*
 * Hosts the three main pages in a swipeable pager with a bottom tab bar, opens on the middle page,
 * and checks for a newer app version at start. initFragment fills fragmentList in the order
 * FriendStudyFragment, ChooseCourseFragment, PersonCenterFragment. HomeAdapter serves pages from
 * that list, so tab and pager indices follow that order. The profile passed in the "basic" extra
 * is kept in a static field that other activities read and update through the static accessors.
 * getVersionUpdate fetches the latest version, and showUpdateDialog prompts only when that
 * version's code is higher than the installed one. The back key needs two presses within two
 * seconds to go to the home screen.
 */
package com.welnolor.shark.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.welnolor.shark.R;
import com.welnolor.shark.api.Api;
import com.welnolor.shark.api.BaseEntity;
import com.welnolor.shark.api.BaseObserver;
import com.welnolor.shark.api.BaseSchedulers;
import com.welnolor.shark.bean.PersonBasicInfo;
import com.welnolor.shark.bean.VersionUpdateInfo;
import com.welnolor.shark.fragment.ChooseCourseFragment;
import com.welnolor.shark.fragment.FriendStudyFragment;
import com.welnolor.shark.fragment.PersonCenterFragment;
import com.welnolor.shark.util.ToastUtil;
import com.welnolor.shark.view.MyViewPager;
import com.yinglan.alphatabs.AlphaTabsIndicator;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页
 *
 */

public class HomeActivity extends BaseActivity {
    private static final String TAG = "HomeActivity";

    private ChooseCourseFragment chooseCourseFragment;
    private PersonCenterFragment personCenterFragment;
    private FriendStudyFragment friendStudyFragment;
    private List<Fragment> fragmentList = new ArrayList<>(3);

    private MyViewPager mViewPager;
    private HomeAdapter mAdapter;
    private Disposable mDisposable;
    private AlphaTabsIndicator bottombar;

    //拿到的个人信息
    public static PersonBasicInfo personBasicInfo;

    /**
     * Time of the last back press that showed the exit hint. Starting at 0 makes the first press
     * always show it.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        personBasicInfo = getIntent().getParcelableExtra("basic");
        init();
    }

    private void init() {
        initFragment();
        bottombar = (AlphaTabsIndicator) findViewById(R.id.bottomBar);
        mViewPager = (MyViewPager) findViewById(R.id.view_pager);
        mAdapter = new HomeAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // A limit of 2 keeps all three pages alive whichever page is current, so switching tabs
        // does not recreate them.
        mViewPager.setOffscreenPageLimit(2);
        bottombar.setViewPager(mViewPager);
        // Index 1 is ChooseCourseFragment, the second entry added by initFragment.
        bottombar.setTabCurrenItem(1);

        getVersionUpdate();
    }


    /**
     * item is an index into fragmentList, 0, 1 or 2, in the order initFragment adds them.
     */
    public void switchTab(int item) {
        bottombar.setTabCurrenItem(item);
    }


    private void initFragment() {
        // The null checks add each fragment at most once, so a second call cannot grow the list
        // past three.
        if (friendStudyFragment == null) {
            friendStudyFragment = new FriendStudyFragment();
            fragmentList.add(friendStudyFragment);
        }
        if (chooseCourseFragment == null) {
            chooseCourseFragment = new ChooseCourseFragment();
            fragmentList.add(chooseCourseFragment);
        }
        if (personCenterFragment == null) {
            personCenterFragment = new PersonCenterFragment();
            fragmentList.add(personCenterFragment);
        }
    }

    private class HomeAdapter extends FragmentPagerAdapter {

        public HomeAdapter(FragmentManager fm) {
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

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
    }

    private void getVersionUpdate() {
        Observable<BaseEntity<VersionUpdateInfo>> observable = Api.INSTANCE.getApiService().getVersionUpdate();
        observable.compose(BaseSchedulers.<BaseEntity<VersionUpdateInfo>>compose()).subscribe(new BaseObserver<BaseEntity<VersionUpdateInfo>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                super.onSubscribe(d);
                mDisposable = d;
            }

            @Override
            public void onNext(BaseEntity<VersionUpdateInfo> value) {
                super.onNext(value);
                if (value.getCode() == 200) {
                    VersionUpdateInfo versionUpdateInfo = value.getData();
                    showUpdateDialog(versionUpdateInfo);
                } else {
                    Log.e(TAG, "onNext: " + value.toString());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Log.e(TAG, "onError: " + e);
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    private void showUpdateDialog(final VersionUpdateInfo versionUpdateInfo) {
        if (versionUpdateInfo != null) {
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                // versionCode arrives as a string. A non-numeric value makes Integer.valueOf
                // throw, and the catch below swallows it, so no dialog appears. Example: a server
                // value of "12" against installed 11 shows the dialog, while 11 or lower does not.
                if (Integer.valueOf(versionUpdateInfo.getVersionCode()) > packageInfo.versionCode) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // Not cancelable, so the dialog closes only through one of its two buttons.
                    builder.setCancelable(false);
                    builder.setTitle(getString(R.string.app_name) + "-" + versionUpdateInfo.getVersionName());
                    builder.setMessage(versionUpdateInfo.getDescription());
                    builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Opens the update URL with ACTION_VIEW, leaving the download to
                            // whatever app handles that link.
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri url = Uri.parse(versionUpdateInfo.getUrl());
                            intent.setData(url);
                            startActivity(intent);
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    public static PersonBasicInfo getPersonBasicInfo() {
        return personBasicInfo;
    }

    public static void setPersonBasicInfo(PersonBasicInfo personBasicInfo) {
        HomeActivity.personBasicInfo = personBasicInfo;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Repeat events from a held key are ignored, so only distinct presses count toward the
        // double press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Example: presses at 10000 and 11500 ms go home on the second. With presses at 10000
            // and 12500 ms, the second press only shows the hint again and resets exitTime.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastUtil.showShort("再按一次返回到桌面");
                exitTime = System.currentTimeMillis();
            } else {
                // Sends the home-screen intent rather than calling finish, so the press does not
                // destroy this activity.
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
            }
            // Returning true consumes the back key in both branches, so the default back handling
            // never runs.
            result = true;
        } else {
            result = super.onKeyDown(keyCode,event);
        }
        return result;
    }
}
