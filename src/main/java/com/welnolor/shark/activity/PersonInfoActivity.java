/*
 * Shows the signed-in user's profile and lets some of its fields be edited. On creation it fills
 * the head image, student number, name and gender from the profile cached by HomeActivity. It then
 * requests the private details with the stored token and shows them once the server answers with
 * code 200. Tapping the gender, phone, WeChat or Alipay row opens an editor through
 * startActivityForResult, and onActivityResult puts the returned value on screen. Every tap
 * handler is throttled to one event per second, and the pending profile request is disposed in
 * onDestroy.
 */
package com.welnolor.shark.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.welnolor.shark.bean.PersonPrivateInfo;
import com.welnolor.shark.util.ActivityManagerUtil;
import com.welnolor.shark.util.SharedPreferencesMgr;
import com.welnolor.shark.util.ToastUtil;
import com.jakewharton.rxbinding2.view.RxView;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class PersonInfoActivity extends BaseActivity {

    private static final String TAG = "PersonInfoActivity";

    /**
     * Holds the subscription of the private-info request, captured in onSubscribe, so onDestroy
     * can cancel it and no response callback touches the views of a destroyed screen.
     */
    private Disposable mDisposable;

    private TextView titleTv;
    private ImageView headIv;
    private TextView nameTv;
    private TextView idTv;
    private TextView nicknameTv;
    private TextView genderTv;
    private TextView phoneNumberTv;
    private TextView wechatTv;
    private TextView alipayTv;
    private LinearLayout headLl;
    private LinearLayout nicknameLl;
    private LinearLayout genderLl;
    private LinearLayout phoneNumberLl;
    private LinearLayout wechatLl;
    private LinearLayout alipayLl;
    private Button logoutBtn;
    private ImageView backIv;

    /**
     * Taken from HomeActivity when the screen is created and may be null, so every use below
     * checks it first.
     */
    private PersonBasicInfo basicInfo;
    /**
     * Starts as an empty object, so a row tapped before the request returns passes that object's
     * values to the editor; a successful response replaces it.
     */
    private PersonPrivateInfo privateInfo = new PersonPrivateInfo();

    /**
     * Request codes that tie each editor launch to its branch in onActivityResult; each launch
     * must use the code that its result branch expects.
     */
    private final int REQUEST_NICKNAME = 1;
    private final int REQUEST_GENDER = 2;
    private final int REQUEST_PHONE_NUMBER = 3;
    private final int REQUEST_WECHAT = 4;
    private final int REQUEST_ALIPAY = 5;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        // Must run before init, because initBasicInfo and the gender handler read this field.
        basicInfo = HomeActivity.getPersonBasicInfo();
        init();
    }

    private void init() {
        titleTv = findViewById(R.id.title_actionbar);
        headIv = findViewById(R.id.person_head_iv);
        nameTv = findViewById(R.id.person_name_tv);
        idTv = findViewById(R.id.person_id_tv);
        nicknameTv = findViewById(R.id.person_nickname_tv);
        genderTv = findViewById(R.id.person_gender_tv);
        phoneNumberTv = findViewById(R.id.person_phone_number_tv);
        wechatTv = findViewById(R.id.person_wechat_tv);
        alipayTv = findViewById(R.id.person_alipay_tv);
        headLl = findViewById(R.id.person_head_title_ll);
        nicknameLl = findViewById(R.id.person_nickname_ll);
        genderLl = findViewById(R.id.person_gender_ll);
        phoneNumberLl = findViewById(R.id.person_phone_number_ll);
        wechatLl = findViewById(R.id.person_wechat_ll);
        alipayLl = findViewById(R.id.person_alipay_ll);
        logoutBtn = findViewById(R.id.person_logout_btn);
        titleTv.setText(R.string.person_info);
        backIv = findViewById(R.id.back_actionbar);

        // The cached fields are drawn at once, while the private fields appear only after the
        // network call finishes.
        initBasicInfo();
        getPersonPrivateInfo(SharedPreferencesMgr.getToken(this));
        // throttleFirst passes the first click and drops the rest for one second, so a double tap
        // within that second finishes or opens a screen only once.
        RxView.clicks(backIv)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        finish();
                    }
                });

        RxView.clicks(genderLl)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        Intent intent = new Intent(PersonInfoActivity.this, GenderSelectActivity.class);
                        // Without a cached profile the editor starts on unknown.
                        intent.putExtra(GenderSelectActivity.GENDER, basicInfo == null ? 0 : basicInfo.getSex());
                        startActivityForResult(intent, REQUEST_GENDER);
                    }
                });

        // The modify_type extra tells ModifyInfoModelActivity which field is edited (2 phone, 3
        // WeChat, 4 Alipay here), and modify_content carries the value currently held in
        // privateInfo.
        RxView.clicks(phoneNumberLl)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        Intent intent = new Intent(PersonInfoActivity.this, ModifyInfoModelActivity.class);
                        intent.putExtra("modify_type", 2);
                        intent.putExtra("modify_content", privateInfo.getPhoneNumber());
                        startActivityForResult(intent, REQUEST_PHONE_NUMBER);
                    }
                });

        RxView.clicks(wechatLl)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        Intent intent = new Intent(PersonInfoActivity.this, ModifyInfoModelActivity.class);
                        intent.putExtra("modify_type", 3);
                        intent.putExtra("modify_content", privateInfo.getWechat());
                        startActivityForResult(intent, REQUEST_WECHAT);
                    }
                });

        RxView.clicks(alipayLl)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        Intent intent = new Intent(PersonInfoActivity.this, ModifyInfoModelActivity.class);
                        intent.putExtra("modify_type", 4);
                        intent.putExtra("modify_content", privateInfo.getAlipay());
                        startActivityForResult(intent, REQUEST_ALIPAY);
                    }
                });

        // Logout clears the stored token by saving an empty string, calls
        // ActivityManagerUtil.removeAll, opens the login screen and reports the sign-off to the
        // analytics SDK.
        RxView.clicks(logoutBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        SharedPreferencesMgr.setToken(PersonInfoActivity.this, "");
                        ActivityManagerUtil.removeAll();
                        Intent intent = new Intent(PersonInfoActivity.this, LoginActivity.class);
                        startActivity(intent);
                        MobclickAgent.onProfileSignOff();
                    }
                });

    }

    /**
     * Shows a loading dialog with a fetching-data message, runs the request on the schedulers from
     * BaseSchedulers, and closes the dialog on both the onNext and onError paths.
     */
    private void getPersonPrivateInfo(String token) {
        LoadingDialog.make(this).setMessage("正在获取数据，稍候片刻").show();
        Observable observable = Api.INSTANCE.getApiService().getPersonPrivateInfo(token);
        observable.compose(BaseSchedulers.compose())
                .subscribe(new BaseObserver() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        super.onSubscribe(d);
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(BaseEntity value) {
                        super.onNext(value);
                        LoadingDialog.make(PersonInfoActivity.this).cancelDialog();
                        // Only code 200 replaces privateInfo and redraws the private rows; any
                        // code other than 200 or 555 leaves the screen unchanged with no message.
                        if (value.getCode() == 200) {
                            privateInfo = (PersonPrivateInfo) value.getData();
                            initPrivateInfo();
                        } else if (value.getCode() == 555) {
                            LoginActivity.weChatLogin(PersonInfoActivity.this);
                            Log.e(TAG, "onNext: " + value.toString());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LoadingDialog.make(PersonInfoActivity.this).cancelDialog();
                        // Network or parsing failures show a short retry toast; the rows keep
                        // whatever they showed before.
                        ToastUtil.showShort("获取失败，请稍候片刻重试");
                        Log.e(TAG, "onError: " + e);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }
                });
    }

    /**
     * Does nothing when there is no cached profile, leaving the head image, name, ID and gender at
     * their layout defaults.
     */
    private void initBasicInfo() {
        if (basicInfo != null) {
            Glide.with(this)
                    .load(basicInfo.getHeadImgUrl())
                    .dontAnimate()
                    .into(headIv);
            // The student number is shown after a fixed label, so a value of 12345 appears as the
            // label followed by 12345.
            idTv.setText("学号： " + basicInfo.getStudentNumber());
            nameTv.setText(basicInfo.getName());
            refreshGender(basicInfo.getSex());
        }
    }

    /**
     * Maps the sex code to a label: 0 unknown, 1 male, 2 female; for example 2 shows the female
     * label.
     */
    private void refreshGender(int gender) {
        switch (gender) {
            case 0:
                genderTv.setText("未知");
                break;
            case 1:
                genderTv.setText("男");
                break;
            case 2:
                genderTv.setText("女");
                break;
            // Any other code, such as 3 or -1, leaves the gender label as it was.
            default:
                break;
        }
    }

    /**
     * Skipped if the response carried no data object, because privateInfo would then be null.
     */
    private void initPrivateInfo() {
        if (privateInfo != null) {
            // An empty or null real name shows a not-set placeholder instead of a blank row.
            if (TextUtils.isEmpty(privateInfo.getRealName())) {
                nicknameTv.setText("未设置昵称");
            } else {
                nicknameTv.setText(privateInfo.getRealName());
            }
            phoneNumberTv.setText(privateInfo.getPhoneNumber());
            wechatTv.setText(privateInfo.getWechat());
            alipayTv.setText(privateInfo.getAlipay());
        }
    }

    /**
     * Disposing here stops the request callbacks, which would otherwise update views and dialogs
     * after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String content;
        Log.e(TAG, "onActivityResult: requestCode = " + requestCode);
        Log.e(TAG, "onActivityResult: resultCode = " + resultCode);
        switch (requestCode) {
            case REQUEST_GENDER:
                if (resultCode == RESULT_OK) {
                    // Falls back to 0 (unknown) if the editor returns no sex extra; only the label
                    // is refreshed, and basicInfo keeps its old value.
                    int sex = data.getIntExtra("sex", 0);
                    refreshGender(sex);
                }
                break;
            case REQUEST_PHONE_NUMBER:
                if (resultCode == RESULT_OK) {
                    content = data.getStringExtra("content");
                    // Writing the edited value back into privateInfo means the next launch of the
                    // same editor is given the new value.
                    privateInfo.setPhoneNumber(content);
                    phoneNumberTv.setText(content);
                }
                break;
            case REQUEST_WECHAT:
                if (resultCode == RESULT_OK) {
                    content = data.getStringExtra("content");
                    privateInfo.setWechat(content);
                    wechatTv.setText(content);
                }
                break;
            case REQUEST_ALIPAY:
                if (resultCode == RESULT_OK) {
                    content = data.getStringExtra("content");
                    privateInfo.setAlipay(content);
                    alipayTv.setText(content);
                }
                break;
        }
    }

}
