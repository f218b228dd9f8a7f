/*
 * Draws one day cell of the calendar library from a custom layout. refreshContent reads the cell's
 * date and state and renders today, then selection, then marker, before the base refresh runs. The
 * order matters: renderSelect sets the text color after renderToday sets the text, and
 * renderMarker may then override that color with white. copy builds new cells with the same layout
 * for the library to fill.
 */
package com.welnolor.shark.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnolor.shark.R;
import com.ldf.calendar.Utils;
import com.ldf.calendar.component.State;
import com.ldf.calendar.interf.IDayRenderer;
import com.ldf.calendar.model.CalendarDate;
import com.ldf.calendar.view.DayView;

/**
 * 自定义Day，加载自定义布局
 *
 */
public class CustomDayView extends DayView {


	private static final String TAG = "CustomDayView";

	/**
	 * Created once per view, and each view made by copy gets its own; renderToday compares every
	 * date against it.
	 */
	private final CalendarDate today = new CalendarDate();
	private Context mContext;

	//定义控件
	private TextView dateTv;
	private ImageView markerIv;
	private ImageView selectedView;
	private View todayView;

	/**
	 *
	 * @param context
	 * @param resource
     */
	public CustomDayView(Context context, int resource) {
		super(context, resource);
		this.mContext = context;
		dateTv = (TextView) findViewById(R.id.calendar_date_tv);
		markerIv = (ImageView) findViewById(R.id.calendar_maker_iv);
		selectedView = (ImageView) findViewById(R.id.calendar_date_selected_view);
		todayView = findViewById(R.id.calendar_today_view);
	}

	/**
	 * 刷新数据
	 */
	@Override
	public void refreshContent() {

		renderToday(day.getDate());
		renderSelect(day.getState());
		// This must come after renderSelect, because an enabled marker overrides the text color
		// that renderSelect chose.
		renderMarker(day.getDate(), day.getState());

		super.refreshContent();
	}

	/**
	 * 渲染今日
	 * @param date
     */
	private void renderToday(CalendarDate date) {

		// A null date leaves the text and today indicator as they were.
		if (date != null) {

			if (date.equals(today)) {
				dateTv.setText("今");
				todayView.setVisibility(VISIBLE);
			} else {
				// A date that is not today shows its day number, e.g. a date with day 7 shows "7",
				// and the today indicator is removed.
				dateTv.setText("" + date.day);
				todayView.setVisibility(GONE);
			}
		}

	}

	/**
	 * 渲染选择
	 * @param state
     */
	private void renderSelect(State state) {
		if (state == State.SELECT) {
			selectedView.setVisibility(VISIBLE);
			dateTv.setTextColor(Color.WHITE);

		} else if (state == State.NEXT_MONTH || state == State.PAST_MONTH) {

			selectedView.setVisibility(GONE);
			dateTv.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextGray));

		} else {

			selectedView.setVisibility(GONE);
			dateTv.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextBlack));

		}
	}

	/**
	 * 渲染标记
	 * @param date
	 * @param state
     */
	private void renderMarker(CalendarDate date, State state) {

		// Mark data is looked up by the date's toString form, so its keys must use the same string
		// form.
		String dateStr = date.toString();

		if (Utils.loadMarkData().containsKey(dateStr)) {

			markerIv.setVisibility(VISIBLE);

			/*
				标记值为"0"：标记置为不可用
				其他值：标记置为可用，日期文字为白色
			 */
			if (Utils.loadMarkData().get(dateStr).equals("0")) {
				markerIv.setEnabled(false);
			} else {
				markerIv.setEnabled(true);
				dateTv.setTextColor(Color.WHITE);
			}

		} else {
			// Only visibility changes here; the marker's enabled flag keeps whatever it was last
			// set to.
			markerIv.setVisibility(GONE);
		}
	}

	@Override
	public IDayRenderer copy() {
		// context and layoutResource are inherited from DayView, so the copy inflates the same
		// layout.
		return new CustomDayView(context, layoutResource);
	}
}
