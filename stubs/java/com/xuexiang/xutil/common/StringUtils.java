package com.xuexiang.xutil.common;

/**
 * Stand-in for XUtil's StringUtils: the one check the app calls.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * true for null, empty, or only whitespace.
     */
    public static boolean isEmptyTrim(String s) {
        return s == null || s.trim().isEmpty();
    }
}
