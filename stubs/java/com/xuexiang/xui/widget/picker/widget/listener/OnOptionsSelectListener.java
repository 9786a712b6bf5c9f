package com.xuexiang.xui.widget.picker.widget.listener;

import android.view.View;

/**
 * Stand-in for XUI's OnOptionsSelectListener: the indexes confirmed in an OptionsPickerView
 * (0 for absent columns). The picker closes whatever the answer.
 */
public interface OnOptionsSelectListener {
    boolean onOptionsSelect(View view, int options1, int options2, int options3);
}
