/*
 * Shows the signed-in user's avatar, name, student number and app version, and sends taps on its
 * rows to other screens. The profile comes from HomeActivity.getPersonBasicInfo() once per
 * onCreateView. init binds the views, fills them through initView and then registers the fragment
 * itself as the shared click listener, which branches on the tapped view's id.
 */
package com.welnolor.shark.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welnolor.shark.R;
import com.welnolor.shark.activity.CouponActivity;
import com.welnolor.shark.activity.HomeActivity;
import com.welnolor.shark.activity.PersonInfoActivity;
import com.welnolor.shark.activity.UcoinActivity;
import com.welnolor.shark.bean.PersonBasicInfo;

/**
 * 个人中心碎片
 */

public class PersonCenterFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "PersonCenterFragment";

    private ImageView headIv;
    private LinearLayout recordLl;
    private LinearLayout ucoinLl;
    private LinearLayout accountLl;
    private LinearLayout couponLl;
    private TextView nameTv;
    private TextView idTv;
    private TextView versionNameTv;

    private Context context;
    private View view;

    /**
     * This is a snapshot taken in onCreateView and is not reread while the view exists. initView
     * dereferences it directly, so it must not be null at that point.
     */
    private PersonBasicInfo personBasicInfo;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.fragment_person_center, container, false);
        personBasicInfo = HomeActivity.getPersonBasicInfo();

        init();
        return view;
    }

    /**
     * 初始化
     */
    private void init() {
        headIv = view.findViewById(R.id.head_iv);
        recordLl = view.findViewById(R.id.study_record_ll);
        ucoinLl = view.findViewById(R.id.my_ucoin_ll);
        accountLl = view.findViewById(R.id.account_ll);
        couponLl = view.findViewById(R.id.coupon_ll);
        nameTv = view.findViewById(R.id.user_name_tv);
        idTv = view.findViewById(R.id.user_id_tx);
        versionNameTv = view.findViewById(R.id.cur_version_name_tv);

        initView();

        headIv.setOnClickListener(this);
        recordLl.setOnClickListener(this);
        ucoinLl.setOnClickListener(this);
        accountLl.setOnClickListener(this);
        couponLl.setOnClickListener(this);
    }

    private void initView() {
        // dontAnimate turns off Glide's transition, so the avatar appears without a fade.
        Glide.with(context).load(personBasicInfo.getHeadImgUrl()).dontAnimate().into(headIv);
        nameTv.setText(personBasicInfo.getName());
        idTv.setText(personBasicInfo.getStudentNumber());
        setVersionName();
    }

    /**
     * The avatar and the account row lead to the same profile screen. The study-record row
     * switches HomeActivity to tab 0 instead of starting an activity, and that cast requires a
     * HomeActivity host.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_iv:
            case R.id.account_ll:
                //跳转个人信息页
                Intent accountIntent = new Intent(getActivity(), PersonInfoActivity.class);
                getActivity().startActivity(accountIntent);
                break;
            case R.id.study_record_ll:
                //跳转到主页的学习记录页
                ((HomeActivity) getActivity()).switchTab(0);
                break;
            case R.id.my_ucoin_ll:
                Intent ucoinIntent = new Intent(getActivity(), UcoinActivity.class);
                getActivity().startActivity(ucoinIntent);
                break;
            case R.id.coupon_ll:
                Intent couponIntent = new Intent(getActivity(), CouponActivity.class);
                getActivity().startActivity(couponIntent);
                break;
            default:
                break;
        }
    }

    /**
     * 设置当前APP的versionName
     *
     */
    private void setVersionName() {
        try {
            // Flag 0 asks for no extra package data; only versionName is used. Any failure,
            // including NameNotFoundException, is caught, and the label then keeps its layout
            // text.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionNameTv.setText("当前版本 " + packageInfo.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
