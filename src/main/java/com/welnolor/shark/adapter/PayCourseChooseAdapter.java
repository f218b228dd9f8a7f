/*
 * Shows a list of courses under a fixed header row: adapter position 0 is always the header
 * layout, and position p of 1 or more shows dataList entry p-1. getItemViewType and getItemCount
 * add the header slot, and onCreateViewHolder inflates the matching layout. onBindViewHolder fills
 * in the banner, the name with a readable join type, the author and the description, and attaches
 * the optional click listener. The list is held by reference, so the caller's changes show after a
 * notify.
 */
package com.welnolor.shark.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welnolor.shark.R;
import com.welnolor.shark.bean.ClazzInfo;
import com.welnolor.shark.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以选择相同的普通课程的适配器
 * 这里存在两种样式的item，一个是头部，一个是普通item
 * 其中，头部需要特殊样式和行为处理，普通item则是常规处理
 */
public class PayCourseChooseAdapter extends RecyclerView.Adapter<PayCourseChooseAdapter.ViewHolder> {
    private static final String TAG = "PayCourseChooseAdapter";
    /**
     * The header and content rows share one ViewHolder class; for the header row its views are
     * never set, because binding skips position 0.
     */
    private static final int TYPE_HEAD = 0;
    private static final int TYPE_CONTENT = 1;

    private Context context;
    private List<ClazzInfo> dataList = new ArrayList<>();

    // 点击事件
    private OnItemClickListener onItemClickListener = null;

    /**
     * Looks up the four course views once per inflated row, so binding only sets values.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView bannerIv;
        TextView courseNameTv;
        TextView authorTv;
        TextView descriptionTv;

        public ViewHolder(View itemView) {
            super(itemView);
            bannerIv = (ImageView) itemView.findViewById(R.id.pay_course_banner_iv);
            courseNameTv = (TextView) itemView.findViewById(R.id.pay_course_name_tv);
            authorTv = (TextView) itemView.findViewById(R.id.pay_course_anthor_tv);
            descriptionTv = (TextView) itemView.findViewById(R.id.pay_course_description_tv);
        }
    }

    public PayCourseChooseAdapter(Context context,
                                  List<ClazzInfo> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    /**
     * idx is a dataList index, not an adapter position, so a click reported at position 3 refers
     * to getDataItem(2). An empty list gives null, while any other out-of-range index throws.
     */
    public ClazzInfo getDataItem(int idx) {
        return dataList.isEmpty()? null : dataList.get(idx);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_HEAD) {
            view = LayoutInflater.from(context).inflate(R.layout.pay_course_info_head, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.pay_course_info_item, parent, false);
        }
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The header row has no course data to bind.
        if (position == 0) {
            return;
        } else {
            // Subtracting 1 skips the header slot; for example, position 1 binds the first course.
            ClazzInfo data = dataList.get(position-1);

            // 设置banner图
            Glide
                    .with(context)
                    .load(data.getBanner())
                    .into(holder.bannerIv);

            // 设置课程名称
            holder.courseNameTv.setText(data.getName()+" | "+ getClassJoinType(data.getClazzJoinType()));

            // 设置作者
            holder.authorTv.setText(data.getAuthor());
            // 设置描述
            holder.descriptionTv.setText(data.getDescription());

            // 设置点击方法
            if (null != onItemClickListener) {
                // position is the adapter position, header included. Listeners are attached only
                // if one was set before binding, and the header never gets one.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemClickListener.onItemClick(view, position);
                    }});
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // The listener's return value decides whether the long press is consumed.
                        return onItemClickListener.onItemLongClick(view, position);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, so an empty list still shows the header (count 1), while
        // a null list shows nothing at all.
        return dataList != null ? dataList.size()+1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // 第一个是头部，数据项从位置1开始
        return position == 0 ? TYPE_HEAD : TYPE_CONTENT;
    }

    /**
     * 由于接口返回的是代码，因此可以设置一层网络与实际显示的适配器，该方法就是如此
     */
    @ClazzInfo.ClassJoinTypeName
    private String getClassJoinType(String type) {
        // Turns the server's join-type code into the label appended after " | " in the course
        // name; for example, "FREE" yields "Name | 免费班". Matching is exact and case-sensitive.
        String typeName;
        switch (type) {
            case "PAY":
                typeName = "付费班";
                break;
            case "INVITATION":
                typeName = "邀请好友";
                break;
            case "FREE":
                typeName = "免费班";
                break;
            case "GAMBITION_COIN":
                typeName = "笃金班";
                break;
            case "GROUP_PURCHASE":
                typeName = "拼团班";
                break;
            // Unknown codes are logged and shown with the same label as GAMBITION_COIN instead of
            // failing the bind.
            default:
                Log.e(TAG, "setClassJoinType: error class type");
                typeName = "笃金班";
                break;
        }
        return typeName;
    }
}
