/*
 * RecyclerView adapter that inflates item_free_course_choose per row and sets its title view from
 * the FreeCourseKindInfo at that position. The list is kept as passed, not copied, so later
 * changes to it show only after a notify call; a null list counts as empty.
 */
package com.welnolor.shark.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnolor.shark.R;
import com.welnolor.shark.bean.FreeCourseKindInfo;

import java.util.List;

/**
 * 免费课程的适配器，每个课程一行，显示课程标题
 */
public class FreeCourseChooseAdapter extends RecyclerView.Adapter<FreeCourseChooseAdapter.ViewHolder> {
    private static final String TAG = "FreeCourseChooseAdapter";

    private Context context;
    private List<FreeCourseKindInfo> dataList;

    /**
     * Keeps the title view found once per row, so binding does not search the layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView titleTv;

        public ViewHolder(View itemView) {
            super(itemView);
            titleTv = (TextView) itemView.findViewById(R.id.free_course_title_tv);
        }
    }

    public FreeCourseChooseAdapter(Context context, List<FreeCourseKindInfo> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // parent is given for layout params with attachToRoot false, because RecyclerView attaches
        // the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_free_course_choose, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.titleTv.setText(dataList.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        // With a null list the count is 0, so onBindViewHolder never reaches dataList.get.
        return dataList != null ? dataList.size() : 0;
    }
}
