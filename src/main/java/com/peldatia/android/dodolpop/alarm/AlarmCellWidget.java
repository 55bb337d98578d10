package com.peldatia.android.dodolpop.alarm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.peldatia.android.dodolpop.R;

/**
 * One cell of the main screen's alarm strip: the alarm's time and am/pm on the enabled or disabled
 * box, or the add box when it holds no alarm.
 */
public class AlarmCellWidget extends FrameLayout implements View.OnClickListener {

    public interface OnAlarmCellClickListener {
        void onClick(AlarmCellWidget v);
    }

    private Alarm mAlarm;
    private OnAlarmCellClickListener mListener;
    private TextView mCell;
    private TextView mAmPm;

    private int mEnabledDrawable;
    private int mDisabledDrawable;
    private int mAddDrawable;
    private int mEnabledColor;
    private int mDisabledColor;

    public AlarmCellWidget(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.widget_alarm_cell, this);
        mCell = (TextView) findViewById(R.id.btn_cell);
        mAmPm = (TextView) findViewById(R.id.txt_ampm);
        mCell.setOnClickListener(this);
    }

    public void setImageDrawables(int enabledDrawable, int disabledDrawable, int addDrawable,
            int enabledColor, int disabledColor) {
        mEnabledDrawable = enabledDrawable;
        mDisabledDrawable = disabledDrawable;
        mAddDrawable = addDrawable;
        mEnabledColor = enabledColor;
        mDisabledColor = disabledColor;
    }

    public void setAlarm(Alarm alarm) {
        mAlarm = alarm;
        if (alarm == null) {
            mCell.setBackgroundResource(mAddDrawable);
            mCell.setText("");
            mAmPm.setVisibility(View.GONE);
            return;
        }
        int hour = alarm.hour % 12 == 0 ? 12 : alarm.hour % 12;
        int color = getResources().getColor(alarm.enabled ? mEnabledColor : mDisabledColor);
        mCell.setBackgroundResource(alarm.enabled ? mEnabledDrawable : mDisabledDrawable);
        mCell.setText(String.format("%02d:%02d", hour, alarm.minutes));
        mCell.setTextColor(color);
        mAmPm.setText(alarm.hour < 12 ? R.string.am : R.string.pm);
        mAmPm.setTextColor(color);
        mAmPm.setVisibility(View.VISIBLE);
    }

    public Alarm getAlarm() {
        return mAlarm;
    }

    public void setOnAlarmCellClickListener(OnAlarmCellClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onClick(this);
        }
    }
}
