package com.xuexiang.xui.utils;

import android.content.Context;

import com.xuexiang.xui.widget.dialog.LoadingDialog;

/**
 * Stand-in for XUI's WidgetUtils: makes the loading dialog.
 */
public final class WidgetUtils {

    private WidgetUtils() {
    }

    public static LoadingDialog getLoadingDialog(Context context) {
        return new LoadingDialog(context);
    }
}
