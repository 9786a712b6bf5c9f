package com.xuexiang.xui.widget.picker.widget.configure;

/**
 * Stand-in for XUI's TimePickerType: ALL asks a date then a time, DATE a date only.
 */
public enum TimePickerType {
    ALL,
    DATE
}
