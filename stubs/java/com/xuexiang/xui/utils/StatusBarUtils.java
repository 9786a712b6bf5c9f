package com.xuexiang.xui.utils;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Stand-in for XUI's StatusBarUtils: sets the window's status bar colour and icon shade.
 */
public final class StatusBarUtils {

    private StatusBarUtils() {
    }

    /**
     * isDark: dark status bar icons (for a light colour).
     */
    public static void initStatusBarStyle(Activity activity, boolean isDark, int color) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (isDark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
