package com.xuexiang.xui.widget.dialog.materialdialog;

/**
 * Stand-in for XUI's DialogAction: which button of a MaterialDialog was pressed.
 */
public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
