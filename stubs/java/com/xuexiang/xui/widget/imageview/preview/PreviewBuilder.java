package com.xuexiang.xui.widget.imageview.preview;

import android.app.Activity;
import android.content.Intent;

import com.xuexiang.xui.widget.imageview.preview.enitity.IPreviewInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for XUI's PreviewBuilder: starts {@link PreviewActivity} with the images' URLs, the
 * current index, the progress colour and the indicator type.
 */
public final class PreviewBuilder {

    static final String KEY_URLS = "xui_preview_urls";
    static final String KEY_INDEX = "xui_preview_index";
    static final String KEY_PROGRESS_COLOR = "xui_preview_progress_color";
    static final String KEY_TYPE = "xui_preview_type";

    private final Activity mActivity;
    private final Intent mIntent;

    private PreviewBuilder(Activity activity) {
        mActivity = activity;
        mIntent = new Intent(activity, PreviewActivity.class);
    }

    public static PreviewBuilder from(Activity activity) {
        return new PreviewBuilder(activity);
    }

    public PreviewBuilder setImgs(List<? extends IPreviewInfo> images) {
        ArrayList<String> urls = new ArrayList<>();
        for (IPreviewInfo image : images) {
            urls.add(image.getUrl());
        }
        mIntent.putStringArrayListExtra(KEY_URLS, urls);
        return this;
    }

    public PreviewBuilder setCurrentIndex(int index) {
        mIntent.putExtra(KEY_INDEX, index);
        return this;
    }

    /**
     * colorRes: a colour resource, used for the loading spinner.
     */
    public PreviewBuilder setProgressColor(int colorRes) {
        mIntent.putExtra(KEY_PROGRESS_COLOR, colorRes);
        return this;
    }

    public PreviewBuilder setType(IndicatorType type) {
        mIntent.putExtra(KEY_TYPE, type.name());
        return this;
    }

    public void start() {
        mActivity.startActivity(mIntent);
    }

    /**
     * How the position among the images is shown: dots or "n/total".
     */
    public enum IndicatorType {
        Dot,
        Number
    }
}
