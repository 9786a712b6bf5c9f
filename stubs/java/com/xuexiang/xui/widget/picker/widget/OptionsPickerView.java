package com.xuexiang.xui.widget.picker.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.xuexiang.xui.widget.picker.wheelview.interfaces.IPickerViewData;
import com.xuexiang.xui.widget.picker.widget.listener.OnOptionsSelectListener;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for XUI's OptionsPickerView: a platform AlertDialog whose view is a horizontal
 * LinearLayout of one to three NumberPickers (in column order). The columns are linked: a change
 * in the first refills the second and third, a change in the second refills the third. The
 * positive button reports the chosen indexes (0 for absent columns).
 */
public class OptionsPickerView<T> {

    private final Context mContext;
    private final OnOptionsSelectListener mListener;
    private final CharSequence mTitle;
    private final int[] mSelectOptions;
    private final boolean mRestoreItem;
    private final int mTextColorCenter;
    private final int mContentTextSize;
    private final NumberPicker[] mPickers = new NumberPicker[3];
    private List<T> mOptions1;
    private List<List<T>> mOptions2;
    private List<List<List<T>>> mOptions3;

    /**
     * textColorCenter and contentTextSize (sp): 0 keeps the platform's.
     */
    public OptionsPickerView(Context context, OnOptionsSelectListener listener, CharSequence title,
                             int[] selectOptions, boolean restoreItem, int textColorCenter,
                             int contentTextSize) {
        mContext = context;
        mListener = listener;
        mTitle = title;
        mSelectOptions = selectOptions;
        mRestoreItem = restoreItem;
        mTextColorCenter = textColorCenter;
        mContentTextSize = contentTextSize;
    }

    public void setPicker(T[] items) {
        setPicker(Arrays.asList(items), null, null);
    }

    public void setPicker(List<T> options1, List<List<T>> options2) {
        setPicker(options1, options2, null);
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        mOptions1 = options1;
        mOptions2 = options2;
        mOptions3 = options3;
    }

    public void show() {
        final LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        int columns = mOptions3 != null ? 3 : mOptions2 != null ? 2 : 1;
        for (int i = 0; i < columns; i++) {
            NumberPicker picker = new NumberPicker(mContext);
            picker.setWrapSelectorWheel(false);
            picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            // Below Android Q the text colour and size are dropped, since NumberPicker only has
            // these setters from API 29; XUI's own wheel applies them on every version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (mTextColorCenter != 0) {
                    picker.setTextColor(mTextColorCenter);
                }
                if (mContentTextSize != 0) {
                    picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                            mContentTextSize, mContext.getResources().getDisplayMetrics()));
                }
            }
            mPickers[i] = picker;
            layout.addView(picker, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        fill(mPickers[0], mOptions1, selectOption(0));
        if (columns > 1) {
            fill(mPickers[1], mOptions2.get(mPickers[0].getValue()), selectOption(1));
            mPickers[0].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    refillSecond();
                }
            });
        }
        if (columns > 2) {
            refillThird(selectOption(2));
            mPickers[1].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    refillThird(nextIndex(mPickers[2]));
                }
            });
        }
        // The picker is always a centred platform AlertDialog of NumberPickers, unlike XUI's,
        // which by default is a wheel panel at the bottom of the screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onOptionsSelect(layout, value(0), value(1), value(2));
                    }
                })
                .setNegativeButton("取消", null);
        if (mTitle != null) {
            builder.setTitle(mTitle);
        }
        builder.show();
    }

    private void refillSecond() {
        fill(mPickers[1], mOptions2.get(mPickers[0].getValue()), nextIndex(mPickers[1]));
        if (mOptions3 != null) {
            refillThird(nextIndex(mPickers[2]));
        }
    }

    private void refillThird(int index) {
        fill(mPickers[2], mOptions3.get(mPickers[0].getValue()).get(mPickers[1].getValue()), index);
    }

    /**
     * The index a refilled column starts at: the first item when restoring, else the current one.
     */
    private int nextIndex(NumberPicker picker) {
        return mRestoreItem ? 0 : picker.getValue();
    }

    private int selectOption(int column) {
        return column < mSelectOptions.length ? mSelectOptions[column] : 0;
    }

    private int value(int column) {
        return mPickers[column] != null ? mPickers[column].getValue() : 0;
    }

    private static void fill(NumberPicker picker, List<?> items, int index) {
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            Object item = items.get(i);
            texts[i] = item instanceof IPickerViewData
                    ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(texts.length - 1);
        picker.setDisplayedValues(texts);
        picker.setValue(Math.min(index, texts.length - 1));
    }
}
