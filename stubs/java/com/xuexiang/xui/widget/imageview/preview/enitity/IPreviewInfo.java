package com.xuexiang.xui.widget.imageview.preview.enitity;

/**
 * Stand-in for XUI's IPreviewInfo: an image that PreviewBuilder can show.
 */
public interface IPreviewInfo {
    String getUrl();
}
