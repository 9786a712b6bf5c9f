/*
 * Shows toasts in five styles: normal, error, success, info and warning. Each style can take text
 * or a string resource, with or without a duration. A static block runs once when the class loads,
 * before any of these methods can run. It sets a global style: alpha 200, XUI's default typeface,
 * and queueing off. Every method gets its context from XUI.getContext(), so XUI must be
 * initialized before any toast is shown.
 */
package cn.mivarex.dnb51.utils;

import androidx.annotation.StringRes;

import com.xuexiang.xui.XUI;
import com.xuexiang.xui.widget.toast.XToast;

/**
 * Toast工具类
 *
 */
public final class XToastUtils {

    static {
        //全局的样式风格设置，也可以单个弹框设置
        XToast.Config.get()
                .setAlpha(200)
                .setToastTypeface(XUI.getDefaultTypeface())
                .allowQueue(false);
    }

    /**
     * Throwing here blocks instantiation, including through reflection.
     */
    private XToastUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Forms without a duration leave the length to XToast's default.
     */
    public static void toast(CharSequence msg) {
        XToast.normal(XUI.getContext(), msg).show();
    }

    public static void toast(@StringRes int resId) {
        XToast.normal(XUI.getContext(), resId).show();
    }

    public static void toast(CharSequence msg, int duration) {
        XToast.normal(XUI.getContext(), msg, duration).show();
    }

    public static void toast(@StringRes int resId, int duration) {
        XToast.normal(XUI.getContext(), resId, duration).show();
    }

    public static void error(CharSequence msg) {
        XToast.error(XUI.getContext(), msg).show();
    }

    /**
     * Shows only the exception's message text, not its type or stack trace.
     */
    public static void error(Exception e) {
        XToast.error(XUI.getContext(), e.getMessage()).show();
    }

    public static void error(@StringRes int resId) {
        XToast.error(XUI.getContext(), resId).show();
    }

    public static void error(CharSequence msg, int duration) {
        XToast.error(XUI.getContext(), msg, duration).show();
    }

    public static void error(@StringRes int resId, int duration) {
        XToast.error(XUI.getContext(), resId, duration).show();
    }

    /**
     * Success, info and warning follow the same four-overload pattern as normal and error, each
     * differing only in the XToast style it calls.
     */
    public static void success(CharSequence msg) {
        XToast.success(XUI.getContext(), msg).show();
    }

    public static void success(@StringRes int resId) {
        XToast.success(XUI.getContext(), resId).show();
    }

    public static void success(CharSequence msg, int duration) {
        XToast.success(XUI.getContext(), msg, duration).show();
    }

    public static void success(@StringRes int resId, int duration) {
        XToast.success(XUI.getContext(), resId, duration).show();
    }


    public static void info(CharSequence msg) {
        XToast.info(XUI.getContext(), msg).show();
    }

    public static void info(@StringRes int resId) {
        XToast.info(XUI.getContext(), resId).show();
    }

    public static void info(CharSequence msg, int duration) {
        XToast.info(XUI.getContext(), msg, duration).show();
    }

    public static void info(@StringRes int resId, int duration) {
        XToast.info(XUI.getContext(), resId, duration).show();
    }

    public static void warning(CharSequence msg) {
        XToast.warning(XUI.getContext(), msg).show();
    }

    public static void warning(@StringRes int resId) {
        XToast.warning(XUI.getContext(), resId).show();
    }

    public static void warning(CharSequence msg, int duration) {
        XToast.warning(XUI.getContext(), msg, duration).show();
    }

    public static void warning(@StringRes int resId, int duration) {
        XToast.warning(XUI.getContext(), resId, duration).show();
    }

}
