/*
 * Shows a class's punch-in record as a month calendar. The fragment reads a PunchInfo from its
 * arguments and fills the open-day and check-in counts. It then builds a MonthPager on a
 * CalendarViewAdapter whose mark data tags each day of the class period "0" and each check-in day
 * "1". The year-month title follows currentDate, which is set when the views are built, when a
 * page is selected and when a date is tapped. refreshUI swaps the PunchInfo and reruns the whole
 * view setup.
 */
package com.welnolor.shark.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnolor.shark.R;
import com.welnolor.shark.bean.PunchInfo;
import com.welnolor.shark.util.DateUtil;
import com.welnolor.shark.view.CustomDayView;
import com.ldf.calendar.component.CalendarAttr;
import com.ldf.calendar.component.CalendarViewAdapter;
import com.ldf.calendar.interf.OnSelectDateListener;
import com.ldf.calendar.model.CalendarDate;
import com.ldf.calendar.view.Calendar;
import com.ldf.calendar.view.MonthPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CalendarFragment extends Fragment {

    private static final String TAG = "CalendarFragment";

    private Context context;
    private View view;
    private TextView curDateTv, openDaysTv, punchInDaysTv; //当前日期 年月
    private ImageView preMonthIv, nextMonthIv; //下个月、上个月的切换按钮
    private MonthPager monthPager; //显示日历的自定义控件
    private OnSelectDateListener onSelectDateListener; //日历上日期被选中时的回调接口
    private CalendarViewAdapter calendarViewAdapter; //日历状态适配器
    private CalendarDate currentDate;
    private ArrayList<Calendar> currentCalendars = new ArrayList<>();
    /**
     * Source of the counts and the mark data. It stays null when the fragment has no arguments,
     * and initView reads it without a check.
     */
    private PunchInfo punchInfo;

    /**
     * The PunchInfo goes under the key "punch_info", which onCreate reads back.
     */
    public static Fragment newInstance(PunchInfo punchInfo) {

        CalendarFragment calendarFragment = new CalendarFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("punch_info", punchInfo);
        calendarFragment.setArguments(bundle);
        return calendarFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            punchInfo = bundle.getParcelable("punch_info");
        }else {
            Log.e(TAG, "onCreate: punchInfo == null");
        }
    }

    /**
     * This rebuilds every binding and a new adapter on the inflated view, so it needs onCreateView
     * to have run; before that, view is null.
     */
    public void refreshUI(PunchInfo info){
        punchInfo = info;
        initView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_calendar, container, false);
        initView();

        return view;
    }

    private void initView() {
        curDateTv = (TextView) view.findViewById(R.id.cur_date_tv);
        preMonthIv = (ImageView) view.findViewById(R.id.pre_month_iv);
        nextMonthIv = (ImageView) view.findViewById(R.id.next_month_iv);
        monthPager = (MonthPager) view.findViewById(R.id.calendar_view);
        openDaysTv = (TextView) view.findViewById(R.id.calendar_open_days_tv);
        punchInDaysTv = (TextView) view.findViewById(R.id.calendar_punch_in_days_tv);
        openDaysTv.setText(punchInfo.getOpenDays());
        punchInDaysTv.setText(punchInfo.getCheckinCount());

        // The title is set here first, so it shows a month before the pager selects any page.
        initCurrentDate();
        initCalendarView();

        preMonthIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthPager.setCurrentItem(monthPager.getCurrentItem() - 1);
            }
        });
        nextMonthIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthPager.setCurrentItem(monthPager.getCurrentItem() + 1);
            }
        });
    }

    /**
     * 设置日历控件的信息
     */
    private void initCalendarView() {
        // The listener must exist before the adapter is built, because the constructor receives
        // it.
        initListener();
        CustomDayView customDayView = new CustomDayView(context, R.layout.custom_day);
        calendarViewAdapter = new CalendarViewAdapter(context, onSelectDateListener, CalendarAttr.CalendayType.MONTH, customDayView);
        // Marks are set after the adapter exists and before the pager gets it, so the first pages
        // are drawn with them.
        initMarkData();
        initMonthPager();
    }

    /**
     * Keys are year-month-day with no leading zeros, for example month "03" and day "05" become
     * "3" and "5". Check-in days overwrite a class day's "0" with "1". Check-ins outside the class
     * period are added as "1" as well.
     */
    private void initMarkData() {
        try {
            HashMap<String, String> markData = new HashMap<>();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String startDateStr = punchInfo.getClazz().getStartDate();
            String endDateStr = punchInfo.getClazz().getEndDate();
            Date startDate = formatter.parse(startDateStr);
            Date endDate = formatter.parse(endDateStr);
            List<Date> dateList = DateUtil.getDatesBetweenTwoDate(startDate, endDate);
            for (Date date : dateList) {
                String dayStr = formatter.format(date);
                String[]days = dayStr.split("-");
                if (days.length==3) {
                    // Integer.valueOf strips the leading zero that the "yyyy-MM-dd" pattern adds.
                    markData.put(days[0]+"-"+Integer.valueOf(days[1]).toString()+"-"+Integer.valueOf(days[2]).toString(), "0");
                }
            }
            for (PunchInfo.CheckinsBean checkinfo : punchInfo.getCheckins()) {
                // Read as the class days are, so a time of day after the date is dropped.
                String dayStr = formatter.format(formatter.parse(checkinfo.getCheckinTime()));
                String[]days = dayStr.split("-");
                if (days.length==3) {
                    markData.put(days[0]+"-"+Integer.valueOf(days[1]).toString()+"-"+Integer.valueOf(days[2]).toString(), "1");
                }
            }

            // The map is handed over only once both loops finish, so any failure above leaves this
            // adapter without marks.
            calendarViewAdapter.setMarkData(markData);
        } catch (Exception e) {
            // A null or unparseable date aborts all marking, but the calendar is still shown.
            e.printStackTrace();
        }
    }


    private void initMonthPager() {

        monthPager.setAdapter(calendarViewAdapter);
        // The pager starts on the library's index for the current month; the arrow buttons step
        // one page either way from there.
        monthPager.setCurrentItem(MonthPager.CURRENT_DAY_INDEX);
        monthPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Alpha is sqrt(1 - |position|), floored at 0. The centred page has alpha 1, a
                // page half off-screen about 0.71, and one a full page away or further 0.
                page.setAlpha((float) Math.sqrt(Math.max(0, 1 - Math.abs(position))));
            }
        });
        // A refresh replaces the listener of the earlier adapter.
        monthPager.clearOnPageChangeListeners();
        monthPager.addOnPageChangeListener(new MonthPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d(TAG, "onPageScrolled: ");
            }

            @Override
            public void onPageSelected(int position) {
                Log.e(TAG, "onPageSelected: ");
                // The adapter reuses a small set of Calendar pages. The page index is reduced
                // modulo their count; with 3 pagers, position 1000 maps to 1000 % 3 = 1.
                currentCalendars = calendarViewAdapter.getPagers();
                if (currentCalendars.get(position % currentCalendars.size()) instanceof Calendar) {
                    CalendarDate date = currentCalendars.get(position % currentCalendars.size()).getSeedDate();
                    currentDate = date;
                    // The title takes the seed date of the selected month page.
                    curDateTv.setText(date.getYear() + "年" + date.getMonth() + "月");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d(TAG, "onPageScrollStateChanged: state = " + state);
            }
        });
        monthPager.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化状态监听
     */
    private void initListener() {
        // Tapping a day retitles to that day's month. Tapping a day of the neighbouring month
        // moves the pager by the given offset.
        onSelectDateListener = new OnSelectDateListener() {
            @Override
            public void onSelectDate(CalendarDate date) {
                Log.d(TAG, "onSelectDate: ");
                refreshClickDate(date);
            }

            @Override
            public void onSelectOtherMonth(int offset) {
                //偏移量 -1表示刷新成上一个月数据 ， 1表示刷新成下一个月数据
                Log.d(TAG, "onSelectOtherMonth: offert = " + offset);
                monthPager.selectOtherMonth(offset);
            }
        };
    }

    /**
     * 刷新界面
     */
    private void refreshClickDate(CalendarDate date) {
        Log.d(TAG, "refreshClickDate: ");
        currentDate = date;
        curDateTv.setText(date.getYear() + "年" + date.getMonth() + "月");
    }

    /**
     * 初始化当前日期
     */
    private void initCurrentDate() {
        // A default-constructed CalendarDate supplies the first title until a page or date is
        // chosen.
        currentDate = new CalendarDate();
        curDateTv.setText(currentDate.getYear() + "年" + currentDate.getMonth() + "月");
    }
}
