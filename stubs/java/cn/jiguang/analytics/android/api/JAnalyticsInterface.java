package cn.jiguang.analytics.android.api;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Jiguang analytics SDK: page start and end are logged, not sent. */
public class JAnalyticsInterface {
    private static final String TAG = "JAnalytics";

    public static void onPageStart(Context context, String page) {
        Log.i(TAG, "page start " + page);
    }

    public static void onPageEnd(Context context, String page) {
        Log.i(TAG, "page end " + page);
    }
}
