/*
 * Every overload ends in make, which reads Config on each call, so a Config change affects only
 * toasts made after it; no toast is shown here, and the caller shows the one returned.
 */
package com.xuexiang.xui.widget.toast;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Toast;

/**
 * Stand-in for XUI's XToast: plain platform text toasts (the five kinds look alike here), with the
 * gravity set in {@link Config} applied and, when the queue is not allowed, the previous toast
 * cancelled.
 */
public final class XToast {

    private static Toast sLastToast;

    private XToast() {
    }

    public static Toast normal(Context context, CharSequence message) {
        return make(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast normal(Context context, int message) {
        return make(context, context.getText(message), Toast.LENGTH_SHORT);
    }

    public static Toast normal(Context context, CharSequence message, int duration) {
        return make(context, message, duration);
    }

    public static Toast normal(Context context, int message, int duration) {
        return make(context, context.getText(message), duration);
    }

    public static Toast error(Context context, CharSequence message) {
        return make(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast error(Context context, int message) {
        return make(context, context.getText(message), Toast.LENGTH_SHORT);
    }

    public static Toast error(Context context, CharSequence message, int duration) {
        return make(context, message, duration);
    }

    public static Toast error(Context context, int message, int duration) {
        return make(context, context.getText(message), duration);
    }

    public static Toast success(Context context, CharSequence message) {
        return make(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast success(Context context, int message) {
        return make(context, context.getText(message), Toast.LENGTH_SHORT);
    }

    public static Toast success(Context context, CharSequence message, int duration) {
        return make(context, message, duration);
    }

    public static Toast success(Context context, int message, int duration) {
        return make(context, context.getText(message), duration);
    }

    public static Toast info(Context context, CharSequence message) {
        return make(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast info(Context context, int message) {
        return make(context, context.getText(message), Toast.LENGTH_SHORT);
    }

    public static Toast info(Context context, CharSequence message, int duration) {
        return make(context, message, duration);
    }

    public static Toast info(Context context, int message, int duration) {
        return make(context, context.getText(message), duration);
    }

    public static Toast warning(Context context, CharSequence message) {
        return make(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast warning(Context context, int message) {
        return make(context, context.getText(message), Toast.LENGTH_SHORT);
    }

    public static Toast warning(Context context, CharSequence message, int duration) {
        return make(context, message, duration);
    }

    public static Toast warning(Context context, int message, int duration) {
        return make(context, context.getText(message), duration);
    }

    private static Toast make(Context context, CharSequence message, int duration) {
        Config config = Config.get();
        // The cancel reaches only the toast from the previous make call, whether or not the caller
        // showed it.
        if (!config.allowQueue && sLastToast != null) {
            sLastToast.cancel();
        }
        Toast toast = Toast.makeText(context, message, duration);
        if (config.gravity != -1) {
            toast.setGravity(config.gravity, 0, 0);
        }
        sLastToast = toast;
        return toast;
    }

    /**
     * The global toast settings.
     */
    public static final class Config {

        private static final Config INSTANCE = new Config();

        private boolean allowQueue = true;
        private int gravity = -1;

        private Config() {
        }

        public static Config get() {
            return INSTANCE;
        }

        /**
         * Accepted for the callers' chain: platform text toasts take no alpha.
         */
        public Config setAlpha(int alpha) {
            return this;
        }

        /**
         * Accepted for the callers' chain: platform text toasts take no typeface.
         */
        public Config setToastTypeface(Typeface typeface) {
            return this;
        }

        public Config allowQueue(boolean allowQueue) {
            this.allowQueue = allowQueue;
            return this;
        }

        public Config setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }
    }
}
