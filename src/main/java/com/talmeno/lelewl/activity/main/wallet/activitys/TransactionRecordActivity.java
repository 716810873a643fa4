/*
 * Record list screen whose title is picked from an int type in the intent, which is also passed to
 * the record fragment. A right-hand icon opens a year-month picker; when a month is chosen, its
 * start and the start of the following month are formatted as strings and posted as a
 * DateSelectInfo on the default EventBus for any subscriber.
 */
package com.talmeno.lelewl.activity.main.wallet.activitys;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.bigkoo.pickerview.TimePickerView;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.activity.main.wallet.bean.DateSelectInfo;
import com.talmeno.lelewl.activity.main.wallet.fragments.TransactionRecordFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * 交易记录界面
 *
 */

public class TransactionRecordActivity extends BaseActivity {
    public static final String TYPE = "TYPE";
    private int type;
    private TimePickerView pvCustomLunar, pvCustomTime, pvTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        type = getIntent().getIntExtra(TYPE, 0);
        // Codes 0 to 4 pick the title; the balance, points and transfer screens launch with 1, 2
        // and 3, and any other value leaves the title unset.
        switch (type){
            case 0: setTitle("交易记录"); break;
            case 1: setTitle("余额明细"); break;
            case 2: setTitle("积分明细"); break;
            case 3: setTitle("转账记录"); break;
            case 4: setTitle("红包记录"); break;
            default:break;
        }
        // The picker is built before the icon listener is registered, so pvTime is non-null
        // whenever the icon can be tapped.
        initTimePicker();
        setTitleCenter();
        showRightView(R.drawable.ri_qi_shai_xuan, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pvTime.show();
            }
        });

        TransactionRecordFragment transactionRecordFragment = (TransactionRecordFragment)
                getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        if(null == transactionRecordFragment){
            transactionRecordFragment = new TransactionRecordFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(TYPE, type);
            transactionRecordFragment.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.contentFrame, transactionRecordFragment);
            transaction.commit();
        }

    }

    /**
     * Keeps only year and month, so a date in month index 2 of year Y gives "Y-03"; the day and
     * time are appended by the caller.
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        return format.format(date);
    }

    //获取具体某年某月的月初日期
    public Date getSupportBeginDayofMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        // Stepping back a day leaves month index month for the one before it, so the argument
        // works as a 1-based month: month 3 goes from day 1 of index 3 to the last day of index 2.
        cal.add(Calendar.DATE, -1);
        //这个时间就是日期往后推一天的结果
        //强制设定月初日
        Date time = cal.getTime();
        // Forcing day 1 then yields the first day of that month at 00:00:00.
        cal.set(Calendar.DATE, 1);
        time = cal.getTime();
        return time;
    }

    //获取具体某年某月的月末日期
    public Date getSupportEndDayofMonth(int year, int month) {
        // Same 1-based reading as above: month 3 gives day 1 of index 3 at 23:59:59, and going
        // back one day gives the last day of index 2 at 23:59:59, whatever that month's length.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        //月末时间取当天23:59:59
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.add(Calendar.DATE, -1);
        //这个时间就是日期往后推一天的结果
        Date time = cal.getTime();
        return time;
    }
    /**
     * Builds the picker once; pvTime is reused on every tap of the icon.
     */
    private void initTimePicker(){
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        // Months are 0-based here too: the range runs from 23 January 2013 to today.
        startDate.set(2013,0,23);
        // Both the preselected value and the range end are the current time when the activity is
        // created.
        Calendar endDate = Calendar.getInstance();
        //时间选择器
        pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                //日设为1，时分秒设为0
                date.setDate(1);
                date.setHours(0);
                date.setMinutes(0);
                date.setSeconds(0);
                String startDate = getTime(date);
                // Because the day is already 1, adding a month cannot overshoot (a day 31 would
                // roll two months on), and index 11 rolls over to index 0 of the next year.
                date.setMonth(date.getMonth() + 1);
                String endDate = getTime(date);

                // Both strings become full timestamps: month index 11 of year Y gives start
                // "Y-12-01 00:00:00" and end "(Y+1)-01-01 00:00:00", so the next month's start
                // bounds the chosen month.
                startDate += "-01 00:00:00";
                endDate += "-01 00:00:00";

                DateSelectInfo dateSelectInfo = new DateSelectInfo();
                dateSelectInfo.startDate = startDate;
                dateSelectInfo.endDate = endDate;
                // The activity keeps no copy of the chosen range; it reaches other code only
                // through this post.
                EventBus.getDefault().post(dateSelectInfo);
            }
        })
                .setType(new boolean[]{true, true, false, false, false, false})
                .setLabel("","","","","","")
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setDividerColor(Color.DKGRAY)
                .setContentSize(21)
                .setDate(selectedDate)
                .setRangDate(startDate,endDate)
                .setDecorView(null)
                .build();
    }

}
