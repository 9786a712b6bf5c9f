package com.xuexiang.xui.widget.picker.widget.builder;

import android.content.Context;

import com.xuexiang.xui.widget.picker.widget.OptionsPickerView;
import com.xuexiang.xui.widget.picker.widget.listener.OnOptionsSelectListener;

/**
 * Stand-in for XUI's OptionsPickerBuilder: collects the settings of an {@link OptionsPickerView}.
 */
public class OptionsPickerBuilder {

    private final Context mContext;
    private final OnOptionsSelectListener mListener;
    private CharSequence mTitle;
    private int[] mSelectOptions = new int[0];
    private boolean mRestoreItem;
    private int mTextColorCenter;
    private int mContentTextSize;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        mContext = context;
        mListener = listener;
    }

    public OptionsPickerBuilder setTitleText(CharSequence title) {
        mTitle = title;
        return this;
    }

    /**
     * The indexes first shown, one per column (missing ones: 0).
     */
    public OptionsPickerBuilder setSelectOptions(int... options) {
        mSelectOptions = options;
        return this;
    }

    /**
     * Accepted for the callers' chain: the platform NumberPicker has no divider colour.
     */
    public OptionsPickerBuilder setDividerColor(int color) {
        return this;
    }

    /**
     * true: a refilled column starts again at its first item.
     */
    public OptionsPickerBuilder isRestoreItem(boolean restoreItem) {
        mRestoreItem = restoreItem;
        return this;
    }

    public OptionsPickerBuilder setTextColorCenter(int color) {
        mTextColorCenter = color;
        return this;
    }

    /**
     * size in sp.
     */
    public OptionsPickerBuilder setContentTextSize(int size) {
        mContentTextSize = size;
        return this;
    }

    /**
     * Accepted for the callers' chain: the picker is always a dialog here.
     */
    public OptionsPickerBuilder isDialog(boolean isDialog) {
        return this;
    }

    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(mContext, mListener, mTitle, mSelectOptions, mRestoreItem,
                mTextColorCenter, mContentTextSize);
    }
}
