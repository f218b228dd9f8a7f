/*
 * Collapsible section header for task details that inflates its layout into itself and shows a
 * title with an arrow. A tap on the content row toggles between expanded (down arrow) and
 * collapsed (right arrow). The state is held only in the arrow ImageView's selected flag, which
 * isExpand reads, and it starts as expanded. The view shows or hides no content itself: it tells
 * the registered OnTitleClickListener through onViewShow or onViewHide, so the caller changes the
 * content. All three constructors run initView, so the setters work as soon as construction
 * returns.
 */
package com.welnolor.shark.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnolor.shark.R;

/**
 * 自定义可展开/收起的，任务详情中使用的组件
 */
public class TaskDetailTitleView extends LinearLayout {

    //定义变量
    private OnTitleClickListener onTitleClickListener;

    //定义控件
    private LinearLayout contentLl;
    private TextView titleTv;
    private ImageView expandSignIv;
    private View topDivider;


    /**
     *
     * @param context
     */
    public TaskDetailTitleView(Context context) {
        super(context);
        initView(context);
    }

    /**
     *
     * @param context
     * @param attrs
     */
    public TaskDetailTitleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public TaskDetailTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated views as children, so the findViewById
        // calls below can find them.
        inflater.inflate(R.layout.custom_task_detail_title_ll, this);

        contentLl = (LinearLayout) findViewById(R.id.task_detail_title_content_ll);
        titleTv = (TextView) findViewById(R.id.task_detail_custom_title_tv);
        expandSignIv = (ImageView) findViewById(R.id.task_detail_custom_sign_iv);
        topDivider = findViewById(R.id.task_detail_title_top_divider);

        expandSignIv.setImageResource(R.drawable.down_arrow_ic);
        // selected true means expanded, so the first tap collapses the header.
        expandSignIv.setSelected(true);

        // 点击标题时切换展开/收起状态，并通知监听器（未设置监听器时只切换状态）
        contentLl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Worked case: right after construction the flag is true, so the first click shows
                // the right arrow, makes isExpand return false, and calls onViewHide. A second
                // click goes back to expanded and calls onViewShow.
                if (expandSignIv.isSelected()) {
                    //变成>，并且是未选中状态
                    expandSignIv.setImageResource(R.drawable.right_arrow_dark_ic);
                    expandSignIv.setSelected(false);

                    // The listener is optional; without one, a click still flips the arrow and the
                    // state.
                    if (onTitleClickListener != null) {
                        onTitleClickListener.onViewHide();
                    }
                } else {
                    //变回v，并为选中状态
                    expandSignIv.setImageResource(R.drawable.down_arrow_ic);
                    expandSignIv.setSelected(true);

                    if (onTitleClickListener != null) {
                        onTitleClickListener.onViewShow();
                    }
                }
            }
        });
    }

    /**
     *
     * @param title
     */
    public void setTitle(String title) {
        titleTv.setText(title);
    }


    /**
     * 判断是否展开
     *
     * @return
     */
    public boolean isExpand() {
        // This reports only the arrow's flag, not whether any content is actually visible on
        // screen.
        return expandSignIv.isSelected();
    }

    /**
     *
     * @param onTitleClickListener
     */
    public void setOnTitleClickListener(OnTitleClickListener onTitleClickListener) {
        // Only one listener is held, and a new one replaces the old. Null is accepted, since the
        // click handler checks for it.
        this.onTitleClickListener = onTitleClickListener;
    }

    /**
     * 显示或隐藏topDivider
     *
     * @param isShow
     */
    public void setDividerVisible(boolean isShow) {
        if (isShow) {
            topDivider.setVisibility(VISIBLE);
        } else {
            // GONE removes the divider's space from the layout, not just its drawing.
            topDivider.setVisibility(GONE);
        }
    }

    /**
     * Both callbacks run after the arrow and state have already switched, so isExpand already
     * shows the new state inside them.
     */
    public interface OnTitleClickListener {
        void onViewShow();
        void onViewHide();
    }
}
