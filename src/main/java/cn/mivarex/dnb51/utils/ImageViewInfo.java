/*
 * Wraps an image URL so the XUI preview can read it through getUrl.
 */
package cn.mivarex.dnb51.utils;

import com.xuexiang.xui.widget.imageview.preview.enitity.IPreviewInfo;

/**
 * One image of the full-screen preview.
 */
public class ImageViewInfo implements IPreviewInfo {
    /**
     * Set once in the constructor and never changed.
     */
    private final String url;

    public ImageViewInfo(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
