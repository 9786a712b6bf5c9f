package com.xuexiang.xui.widget.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Stand-in for XUI's LoadingDialog: a spinner with "加载中..." (a platform ProgressDialog).
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
        setIndeterminate(true);
        setMessage("加载中...");
        setCanceledOnTouchOutside(false);
    }
}
