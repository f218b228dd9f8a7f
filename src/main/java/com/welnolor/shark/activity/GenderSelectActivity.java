/*
 * Lets the user pick one of three gender options and save it to the profile API. The starting
 * choice comes from the GENDER extra (default 0). Tapping one of the three rows calls refreshUI
 * with 0, 1 or 2, which stores the choice in curSelected. Save sends a request only when
 * curSelected differs from defSelected, converting it with genderIntToString into the value put in
 * PersonBasicPutInfo. A 200 reply updates the shared profile held by HomeActivity, returns the
 * choice as a result and closes the page, and mDisposable is disposed in onDestroy.
 */
package com.welnolor.shark.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.welnolor.shark.R;
import com.welnolor.shark.api.Api;
import com.welnolor.shark.api.BaseEntity;
import com.welnolor.shark.api.BaseObserver;
import com.welnolor.shark.api.BaseSchedulers;
import com.welnolor.shark.bean.PersonBasicInfo;
import com.welnolor.shark.bean.PersonBasicPutInfo;
import com.welnolor.shark.util.SharedPreferencesMgr;
import com.welnolor.shark.util.ToastUtil;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * 性别选择
 *
 */

public class GenderSelectActivity extends BaseActivity {
    private static final String TAG = "GenderSelectActivity";

    private ImageView backIv;
    private TextView titleTv;
    private TextView saveTv;

    private LinearLayout unKnownLl;
    private LinearLayout maleLl;
    private LinearLayout femaleLl;
    private ImageView unKnownIv;
    private ImageView maleIv;
    private ImageView femaleIv;

    /**
     * defSelected is the value the page opened with and is set only in onCreate. curSelected
     * follows the latest row tap and starts equal to defSelected through refreshUI in initView.
     */
    private int defSelected;
    private int curSelected;

    /**
     * Intent extra key read in onCreate for the starting choice, 0, 1 or 2.
     */
    public static final String GENDER = "gender";

    private Disposable mDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gender_select);
        defSelected = getIntent().getIntExtra(GENDER, 0);
        initView();
    }

    private void initView() {
        backIv = (ImageView) findViewById(R.id.back_actionbar);
        titleTv = (TextView) findViewById(R.id.title_actionbar);
        saveTv = (TextView) findViewById(R.id.save_actionbar);

        unKnownLl = (LinearLayout) findViewById(R.id.unknown_ll);
        maleLl = (LinearLayout) findViewById(R.id.male_ll);
        femaleLl = (LinearLayout) findViewById(R.id.female_ll);
        unKnownIv = (ImageView) findViewById(R.id.unknown_iv);
        maleIv = (ImageView) findViewById(R.id.male_iv);
        femaleIv = (ImageView) findViewById(R.id.female_iv);

        // Runs before the listeners are set, so the check mark and curSelected match the incoming
        // value even if nothing is tapped.
        refreshUI(defSelected);
        titleTv.setText(R.string.select_gender);
        RxView.clicks(backIv).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                finish();
            }
        });
        // Throttled to one tap per second, so a fast double tap does not start two save requests.
        RxView.clicks(saveTv).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                // When the choice is unchanged, tapping save does nothing: no request is sent and
                // the page stays open.
                if (curSelected != defSelected) {
                    saveGender(SharedPreferencesMgr.getToken(GenderSelectActivity.this));
                }
            }
        });
        unKnownLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshUI(0);
            }
        });
        maleLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshUI(1);
            }
        });
        femaleLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshUI(2);
            }
        });
    }

    /**
     * Records the choice and shows only the chosen row's check mark. A gender outside 0..2 still
     * updates curSelected but leaves the icons as they were.
     */
    private void refreshUI(int gender) {
        curSelected = gender;
        switch (gender) {
            case 0:
                unKnownIv.setVisibility(View.VISIBLE);
                maleIv.setVisibility(View.INVISIBLE);
                femaleIv.setVisibility(View.INVISIBLE);
                break;
            case 1:
                unKnownIv.setVisibility(View.INVISIBLE);
                maleIv.setVisibility(View.VISIBLE);
                femaleIv.setVisibility(View.INVISIBLE);
                break;
            case 2:
                unKnownIv.setVisibility(View.INVISIBLE);
                maleIv.setVisibility(View.INVISIBLE);
                femaleIv.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Maps 0, 1 and 2 to the matching digit string and any other int to "0", so an out-of-range
     * curSelected is sent as the first option.
     */
    @PersonBasicInfo.GenderPutKey
    private String genderIntToString(int key) {
        String sexKey;
        switch (key) {
            case 0:
                sexKey = "0";
                break;
            case 1:
                sexKey = "1";
                break;
            case 2:
                sexKey = "2";
                break;
            default:
                sexKey = "0";
                break;
        }
        return sexKey;
    }

    private void saveGender(String token) {
        PersonBasicPutInfo info = new PersonBasicPutInfo();
        info.setSex(genderIntToString(curSelected));
        // The dialog is closed when either a reply or an error arrives.
        LoadingDialog.make(this).setMessage("正在保存数据，稍候片刻").show();
        // Only the sex field of the put info is set before it is sent with the token.
        Observable<BaseEntity> observable = Api.INSTANCE.getApiService().putPersonBasicInfo(token, info);
        observable.compose(BaseSchedulers.<BaseEntity>compose()).subscribe(new BaseObserver<BaseEntity>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                super.onSubscribe(d);
                // Each save replaces the stored Disposable, so onDestroy disposes only the latest
                // request.
                mDisposable = d;
            }

            @Override
            public void onNext(BaseEntity value) {
                super.onNext(value);
                LoadingDialog.make(GenderSelectActivity.this).cancelDialog();
                if (value.getCode() == 200) {
                    ToastUtil.showShort("修改成功");
                    // On success, the shared profile in HomeActivity, when there is one, is
                    // updated in place. The int choice is returned under the extra key "sex", not
                    // GENDER, before the page closes.
                    if (HomeActivity.getPersonBasicInfo() != null) {
                        HomeActivity.getPersonBasicInfo().setSex(curSelected);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("sex", curSelected);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (value.getCode() == 555) {
                    LoginActivity.weChatLogin(GenderSelectActivity.this);
                    Log.e(TAG, "onNext: " + value.toString());
                } else {
                    Log.e(TAG, "onNext: " + value.toString());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LoadingDialog.make(GenderSelectActivity.this).cancelDialog();
                // On error the page stays open with the choice intact, so save can be tapped
                // again.
                ToastUtil.showShort("修改失败，请稍候片刻重试");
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
        // Null when save was never tapped, since only a save creates a subscription here.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }
}
