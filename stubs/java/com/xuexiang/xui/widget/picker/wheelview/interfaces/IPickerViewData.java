package com.xuexiang.xui.widget.picker.wheelview.interfaces;

/**
 * Stand-in for XUI's IPickerViewData: the text an OptionsPickerView shows for an item.
 */
public interface IPickerViewData {
    String getPickerViewText();
}
