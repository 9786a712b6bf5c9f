/*
 * Reads the custom-theme flag from the "setting" preferences through one shared instance.
 */
package cn.mivarex.dnb51.utils;

import android.content.Context;

import com.xuexiang.xui.XUI;

/**
 * Settings kept in the "setting" preferences.
 */
public class SettingSPUtils {
    private static final SettingSPUtils INSTANCE = new SettingSPUtils();

    public static SettingSPUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the preferences on each call through XUI's context, so XUI.init must already have run;
     * an unset flag gives false.
     */
    public boolean isUseCustomTheme() {
        return XUI.getContext().getSharedPreferences("setting", Context.MODE_PRIVATE)
                .getBoolean("is_use_custom_theme", false);
    }
}
