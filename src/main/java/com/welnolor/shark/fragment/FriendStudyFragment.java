/*
 * Shows the user's classes in two two-column grids, one for status "PROCESSING" and one for
 * "CLOSE", with a tab row that decides which grid is visible. onCreateView registers a broadcast
 * receiver and then calls init, which binds the views, sends one getClasses request per status and
 * selects the processing tab. Each successful response replaces the matching list field, and
 * refreshUI then rebuilds the grid adapters. A broadcast with ACTION_FRIEND_STUDY_UPDATE_UI sends
 * both requests again. Every subscription goes into disposableList, and onDestroy disposes them
 * and unregisters the receiver.
 */
package com.welnolor.shark.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.welnolor.shark.R;
import com.welnolor.shark.activity.ClazzTaskActivity;
import com.welnolor.shark.activity.HomeActivity;
import com.welnolor.shark.activity.LoginActivity;
import com.welnolor.shark.api.Api;
import com.welnolor.shark.api.BaseEntity;
import com.welnolor.shark.api.BaseObserver;
import com.welnolor.shark.api.BaseSchedulers;
import com.welnolor.shark.bean.ClazzInfo;
import com.welnolor.shark.common.CommonData;
import com.welnolor.shark.util.JPushUtils;
import com.welnolor.shark.util.SharedPreferencesMgr;
import com.welnolor.shark.util.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 学友学习碎片
 *
 */

public class FriendStudyFragment extends Fragment {
    private static final String TAG = "FriendStudyFragment";

    /**
     * Any broadcast sent with this action makes ClazzRefreshReceiver fetch both class lists again.
     */
    public static final String ACTION_FRIEND_STUDY_UPDATE_UI = "com.welnolor.shark.fragment:action_update_broad_cast";

    /**
     * Registered on JPushUtils.mContext rather than on the fragment's context, so it keeps
     * receiving until unRegister runs in onDestroy.
     */
    private ClazzRefreshReceiver mReceiver;

    private RecyclerView processingRv;
    private RecyclerView closeRv;
    private LinearLayout processingLl;
    private LinearLayout closeLl;
    private LinearLayout chooseLl;
    private ImageView processingIv;
    private ImageView closeIv;
    private ImageView chooseIv;
    private TextView processingTv;
    private TextView closeTv;
    private TextView chooseTv;

    /**
     * refreshUI replaces these with new adapters for each non-empty response; it does not update
     * them in place.
     */
    private FriendStudyAdapter processingAdapter;
    private FriendStudyAdapter closeAdapter;

    /**
     * Both lists start empty so that refreshUI's size checks work before any response arrives. A
     * 200 response replaces the whole list object.
     */
    private List<ClazzInfo> processingClassList = new ArrayList<>();
    private List<ClazzInfo> closeClassList = new ArrayList<>();

    private View view;
    /**
     * Set in onAttach and used for the loading dialog, Glide, the layout managers and inflation;
     * it is null before the fragment is attached.
     */
    private Context context;

    /**
     * Every getClasses request, so onDestroy disposes all of them.
     */
    private List<Disposable> disposableList = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * The order matters: init calls findViewById on the view field, so the layout must be inflated
     * first.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_friend_study, container, false);
        register();
        init();
        return view;
    }

    private void init() {
        processingRv = view.findViewById(R.id.processing_course_rv);
        closeRv = view.findViewById(R.id.close_course_rv);

        processingLl = view.findViewById(R.id.processing_title_ll);
        closeLl = view.findViewById(R.id.close_title_ll);
        chooseLl = view.findViewById(R.id.choose_title_ll);

        processingIv = view.findViewById(R.id.processing_dot_iv);
        closeIv = view.findViewById(R.id.close_title_iv);
        chooseIv = view.findViewById(R.id.processing_dot_iv);

        processingTv = view.findViewById(R.id.processing_title_tv);
        closeTv = view.findViewById(R.id.close_title_tv);
        chooseTv = view.findViewById(R.id.choose_title_tv);

        // The two requests run concurrently and may answer in either order. Each 200 response
        // calls refreshUI, which rebuilds every grid whose list is non-empty.
        String token = SharedPreferencesMgr.getToken(context);
        getClasses(token, "PROCESSING");
        getClasses(token, "CLOSE");
        // The processing tab is the one selected when the view opens.
        checkProcessCourse();

        processingLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkProcessCourse();
            }
        });

        // The cast requires the host activity to be a HomeActivity; any other host throws
        // ClassCastException on tap.
        chooseLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) getActivity()).switchTab(1);
            }
        });

        closeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkCloseCourse();
            }
        });
    }

    /**
     * 查看该课程，把过往课程不显示
     */
    private void checkProcessCourse() {
        // The indicator dot is made INVISIBLE so it keeps its space and the tab row does not
        // shift. The grids use GONE so only the visible one takes layout space.
        processingIv.setVisibility(View.VISIBLE);
        processingTv.setTextColor(getResources().getColor(R.color.colorUbandRed));
        closeIv.setVisibility(View.INVISIBLE);
        closeTv.setTextColor(getResources().getColor(R.color.colorTextBlack));
        processingRv.setVisibility(View.VISIBLE);
        closeRv.setVisibility(View.GONE);
    }

    /**
     * 查看过往课程，把该课程不显示
     */
    private void checkCloseCourse() {
        processingIv.setVisibility(View.INVISIBLE);
        processingTv.setTextColor(getResources().getColor(R.color.colorTextBlack));
        closeIv.setVisibility(View.VISIBLE);
        closeTv.setTextColor(getResources().getColor(R.color.colorUbandRed));
        processingRv.setVisibility(View.GONE);
        closeRv.setVisibility(View.VISIBLE);
    }


    /**
     * Shows a loading dialog and requests the classes for one status, then branches on the
     * response code. Code 200 stores the data in the field matching status and calls refreshUI.
     * Code 555 starts the WeChat login flow, and any other code is only logged. A status other
     * than the two known strings stores nothing on 200, but refreshUI still runs.
     */
    public void getClasses(final String token, @ClazzInfo.ClassStatus final String status) {
        LoadingDialog.make(context)
                .setMessage("正在保存数据，稍候片刻")
                .show();

        Observable<BaseEntity<List<ClazzInfo>>> observable = Api.INSTANCE.getApiService().getClasses(token, status);
        observable.compose(BaseSchedulers.<BaseEntity<List<ClazzInfo>>>compose())
                .subscribe(new BaseObserver<BaseEntity<List<ClazzInfo>>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        super.onSubscribe(d);
                        // Kept so that onDestroy can dispose the request if it is still running.
                        disposableList.add(d);
                    }

                    @Override
                    public void onNext(BaseEntity value) {
                        super.onNext(value);
                        // The dialog is cancelled for every response code, before the code is
                        // checked.
                        LoadingDialog.make(context).cancelDialog();
                        if (value.getCode() == 200) {
                            if (status.equals("PROCESSING")) {
                                // This is an unchecked cast from the raw BaseEntity. It relies on
                                // the payload being the List<ClazzInfo> declared in the
                                // Observable's type.
                                processingClassList = (List<ClazzInfo>) value.getData();
                            } else if (status.equals("CLOSE")) {
                                closeClassList = (List<ClazzInfo>) value.getData();
                            }
                            refreshUI();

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
                        // On a network or parse failure the lists keep their previous contents;
                        // only a toast and a log entry are produced.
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

    /**
     * Builds each grid with a new adapter and a two-column GridLayoutManager, but only when its
     * list has items. For example, if the processing grid showed 3 classes and a reload returns 0,
     * the size check skips it and the 3 classes stay on screen.
     */
    private void refreshUI() {
        if (processingClassList.size() != 0) {
            processingAdapter = new FriendStudyAdapter(processingClassList);
            // Only the processing list is passed to CommonData.updateClazzIdsWithOriginData; the
            // closed list never is.
            CommonData.updateClazzIdsWithOriginData(processingClassList);
            GridLayoutManager processManager = new GridLayoutManager(context, 2);
            processingRv.setAdapter(processingAdapter);
            processingRv.setLayoutManager(processManager);
        }

        if (closeClassList.size() != 0) {
            closeAdapter = new FriendStudyAdapter(closeClassList);
            GridLayoutManager closeManager = new GridLayoutManager(context, 2);
            closeRv.setAdapter(closeAdapter);
            closeRv.setLayoutManager(closeManager);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disposes every request made during the fragment's life, finished or not. Disposing an
        // already terminated subscription has no effect in RxJava.
        for (Disposable disposable : disposableList) {
            disposable.dispose();
        }
        unRegister();
    }

    /**
     * Holds the list reference it was given. refreshUI swaps in a new adapter whenever the data
     * changes, so this adapter never changes its own data.
     */
    private class FriendStudyAdapter extends RecyclerView.Adapter<FriendStudyAdapter.ViewHolder> {
        private List<ClazzInfo> dataList;

        public FriendStudyAdapter(List<ClazzInfo> dataList) {
            this.dataList = dataList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.friend_study_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The item is captured as final so the click listener below opens the class that was
            // bound at this position.
            final ClazzInfo clazzInfo = dataList.get(position);
            Glide.with(context).load(clazzInfo.getBanner()).into(holder.bannerIv);
            holder.nameTv.setText(clazzInfo.getName());

            holder.itemViewLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the task screen for the tapped class, passing its id as
                    // EXTRA_CLAZZ_ID.
                    Intent intent = new Intent(getActivity(), ClazzTaskActivity.class);
                    intent.putExtra(ClazzTaskActivity.EXTRA_CLAZZ_ID, clazzInfo.getId());
                    context.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView bannerIv;
            TextView nameTv;
            private LinearLayout itemViewLl;

            public ViewHolder(View itemView) {
                super(itemView);
                itemViewLl = itemView.findViewById(R.id.friend_study_item_ll);
                bannerIv = itemView.findViewById(R.id.friend_study_course_iv);
                nameTv = itemView.findViewById(R.id.friend_study_course_name_tv);
            }
        }
    }

    private void register() {
        // A recreated view registers again: the earlier receiver goes first.
        unRegister();
        mReceiver = new ClazzRefreshReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_FRIEND_STUDY_UPDATE_UI);
        JPushUtils.mContext.registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Without a prior register, mReceiver is null and nothing is unregistered.
     */
    private void unRegister() {
        if (mReceiver != null) {
            JPushUtils.mContext.unregisterReceiver(mReceiver);
        }
    }

    /**
     * Reads the token through the context passed to onReceive, then reloads both statuses exactly
     * as init does.
     */
    private class ClazzRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "ClazzRefreshReceiver: ");
            String token = SharedPreferencesMgr.getToken(context);
            getClasses(token, "PROCESSING");
            getClasses(token, "CLOSE");
        }
    }
}
