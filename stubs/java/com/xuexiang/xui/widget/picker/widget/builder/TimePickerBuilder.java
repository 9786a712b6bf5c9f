/*
 * The settings are held until build, which passes all of them to the TimePickerView constructor;
 * unset ones stay at ALL, cancelable outside and the time the builder was made.
 */
package com.xuexiang.xui.widget.picker.widget.builder;

import android.content.Context;

import com.xuexiang.xui.widget.picker.widget.TimePickerView;
import com.xuexiang.xui.widget.picker.widget.configure.TimePickerType;
import com.xuexiang.xui.widget.picker.widget.listener.OnTimeSelectChangeListener;
import com.xuexiang.xui.widget.picker.widget.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * Stand-in for XUI's TimePickerBuilder: collects the settings of a {@link TimePickerView}.
 */
public class TimePickerBuilder {

    private final Context mContext;
    private final OnTimeSelectListener mSelectListener;
    private OnTimeSelectChangeListener mChangeListener;
    private TimePickerType mType = TimePickerType.ALL;
    private CharSequence mTitle;
    private boolean mOutSideCancelable = true;
    private Calendar mDate = Calendar.getInstance();

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        mContext = context;
        mSelectListener = listener;
    }

    public TimePickerBuilder setTimeSelectChangeListener(OnTimeSelectChangeListener listener) {
        mChangeListener = listener;
        return this;
    }

    public TimePickerBuilder setType(TimePickerType type) {
        mType = type;
        return this;
    }

    public TimePickerBuilder setTitleText(CharSequence title) {
        mTitle = title;
        return this;
    }

    /**
     * Accepted for the callers' chain: the picker is always a dialog here.
     */
    public TimePickerBuilder isDialog(boolean isDialog) {
        return this;
    }

    public TimePickerBuilder setOutSideCancelable(boolean cancelable) {
        mOutSideCancelable = cancelable;
        return this;
    }

    public TimePickerBuilder setDate(Calendar date) {
        mDate = date;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(mContext, mSelectListener, mChangeListener, mType, mTitle,
                mOutSideCancelable, mDate);
    }
}
