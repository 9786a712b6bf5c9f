/*
 * Wraps a centred platform AlertDialog whose list shows the builder's items, left- or
 * centre-aligned by setIsCenter, and passes each tap to the listener with the item's index, row
 * view and text. Unlike XUI's sheet, it does not slide up from the bottom of the screen, and the
 * platform list dialog closes itself after every tap.
 */
package com.xuexiang.xui.widget.dialog.bottomsheet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for XUI's BottomSheet: a platform AlertDialog listing the items; a tap on an item is
 * reported to the OnSheetItemClickListener (with the item's text as its tag) and closes the dialog.
 */
public class BottomSheet {

    private AlertDialog mDialog;

    private BottomSheet() {
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public static class BottomListSheetBuilder {

        private final Context mContext;
        private final List<String> mItems = new ArrayList<>();
        private CharSequence mTitle;
        private boolean mIsCenter;
        private OnSheetItemClickListener mListener;

        public BottomListSheetBuilder(Context context) {
            mContext = context;
        }

        public BottomListSheetBuilder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public BottomListSheetBuilder addItem(String textAndTag) {
            mItems.add(textAndTag);
            return this;
        }

        public BottomListSheetBuilder setIsCenter(boolean isCenter) {
            mIsCenter = isCenter;
            return this;
        }

        public BottomListSheetBuilder setOnSheetItemClickListener(OnSheetItemClickListener listener) {
            mListener = listener;
            return this;
        }

        public BottomSheet build() {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
                    android.R.layout.simple_list_item_1, mItems) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView view = (TextView) super.getView(position, convertView, parent);
                    view.setGravity(mIsCenter ? Gravity.CENTER : Gravity.CENTER_VERTICAL | Gravity.START);
                    return view;
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            if (mTitle != null) {
                builder.setTitle(mTitle);
            }
            final BottomSheet sheet = new BottomSheet();
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mListener != null) {
                        ListView list = ((AlertDialog) dialog).getListView();
                        View itemView = list.getChildAt(which - list.getFirstVisiblePosition());
                        mListener.onClick(sheet, itemView, which, mItems.get(which));
                    }
                }
            });
            sheet.mDialog = builder.create();
            return sheet;
        }

        public interface OnSheetItemClickListener {
            void onClick(BottomSheet dialog, View itemView, int position, String tag);
        }
    }
}
