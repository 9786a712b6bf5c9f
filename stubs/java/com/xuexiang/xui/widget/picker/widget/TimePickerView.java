package com.xuexiang.xui.widget.picker.widget;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.xuexiang.xui.widget.picker.widget.configure.TimePickerType;
import com.xuexiang.xui.widget.picker.widget.listener.OnTimeSelectChangeListener;
import com.xuexiang.xui.widget.picker.widget.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * Stand-in for XUI's TimePickerView: a platform DatePickerDialog, followed for
 * {@link TimePickerType#ALL} by a 24-hour TimePickerDialog; the picked moment is reported and kept
 * as the start of the next show().
 */
public class TimePickerView {

    private final Context mContext;
    private final OnTimeSelectListener mSelectListener;
    private final OnTimeSelectChangeListener mChangeListener;
    private final TimePickerType mType;
    private final CharSequence mTitle;
    private final boolean mOutSideCancelable;
    private final Calendar mDate;

    public TimePickerView(Context context, OnTimeSelectListener selectListener,
                          OnTimeSelectChangeListener changeListener, TimePickerType type,
                          CharSequence title, boolean outSideCancelable, Calendar date) {
        mContext = context;
        mSelectListener = selectListener;
        mChangeListener = changeListener;
        mType = type;
        mTitle = title;
        mOutSideCancelable = outSideCancelable;
        mDate = (Calendar) date.clone();
    }

    /**
     * The date and, for ALL, the time are asked in two platform dialogs one after the other,
     * unlike XUI's picker, which shows all its wheels together in one view.
     */
    public void show() {
        DatePickerDialog dialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                mDate.set(year, month, dayOfMonth);
                if (mType == TimePickerType.ALL) {
                    showTime();
                } else {
                    mSelectListener.onTimeSelected(mDate.getTime(), view);
                }
            }
        }, mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH), mDate.get(Calendar.DAY_OF_MONTH)) {
            @Override
            public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
                super.onDateChanged(view, year, month, dayOfMonth);
                if (mChangeListener != null) {
                    Calendar changed = (Calendar) mDate.clone();
                    changed.set(year, month, dayOfMonth);
                    mChangeListener.onTimeSelectChanged(changed.getTime());
                }
            }
        };
        open(dialog);
    }

    private void showTime() {
        TimePickerDialog dialog = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                mDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                mDate.set(Calendar.MINUTE, minute);
                mSelectListener.onTimeSelected(mDate.getTime(), view);
            }
        }, mDate.get(Calendar.HOUR_OF_DAY), mDate.get(Calendar.MINUTE), true) {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                super.onTimeChanged(view, hourOfDay, minute);
                if (mChangeListener != null) {
                    Calendar changed = (Calendar) mDate.clone();
                    changed.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    changed.set(Calendar.MINUTE, minute);
                    mChangeListener.onTimeSelectChanged(changed.getTime());
                }
            }
        };
        open(dialog);
    }

    private void open(android.app.AlertDialog dialog) {
        if (mTitle != null) {
            dialog.setTitle(mTitle);
        }
        dialog.setCanceledOnTouchOutside(mOutSideCancelable);
        dialog.show();
    }
}
