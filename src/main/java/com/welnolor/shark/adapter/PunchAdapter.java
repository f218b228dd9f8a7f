/*
 * Lists classmates' check-ins for a class, one row each with avatar, name, running check-in day
 * count and how many whole hours ahead they checked in. The list comes from the constructor by
 * reference; update appends to it and then redraws every row.
 */
package com.welnolor.shark.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welnolor.shark.R;
import com.welnolor.shark.bean.TodayPunchInInfo;

import java.util.List;

/**
 * 班级详情页打卡的适配器
 */
public class PunchAdapter extends RecyclerView.Adapter<PunchAdapter.ViewHolder> {

    private Context context;
    private List<TodayPunchInInfo.ValuesBean> todayPunchInList;

    public PunchAdapter(Context context, List<TodayPunchInInfo.ValuesBean> values) {
        this.context = context;
        todayPunchInList = values;
    }

    /**
     * Appends rather than replaces, so passing the same entries twice shows them twice; the list
     * given to the constructor must be non-null.
     */
    public void update(List<TodayPunchInInfo.ValuesBean> values) {
        todayPunchInList.addAll(values);
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        ImageView portraitIv;
        TextView classMateName;
        TextView classMatePunchDayTv;
        TextView classMatePunchTimeTv;
        public ViewHolder(View itemView) {
            super(itemView);
            portraitIv = (ImageView) itemView.findViewById(R.id.classmate_head_iv);
            classMateName = (TextView) itemView.findViewById(R.id.classmate_name_tv);
            classMatePunchDayTv = (TextView) itemView.findViewById(R.id.classmate_punch_day_count_tv);
            classMatePunchTimeTv = (TextView) itemView.findViewById(R.id.classmate_punch_time_tv);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.punch_list_item_normal, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Glide ties the load to the target view, so when a row is reused the old image request is
        // replaced by this one.
        Glide
                .with(context)
                .load(todayPunchInList.get(position).getUserInfo().getHeadImgUrl())
                .into(holder.portraitIv);

        holder.classMateName.setText(todayPunchInList.get(position).getUserInfo().getName());

        holder.classMatePunchDayTv.setText("已经坚持了"+todayPunchInList.get(position).getUserInfo().getCheckinCount()+"天");

        // 把秒转成小时
        String aheadSeconds = todayPunchInList.get(position).getAheadSeconds();
        // aheadSeconds must be a decimal integer string or Integer.valueOf throws
        // NumberFormatException; integer division drops the remainder, so "5400" shows 1 hour and
        // "3599" shows 0.
        int aheadHours = Integer.valueOf(aheadSeconds)/3600;
        holder.classMatePunchTimeTv.setText("提前了 "+aheadHours+" 小时");

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return todayPunchInList!=null ? todayPunchInList.size() : 0;
    }
}
