/*
 * Keeps the Builder and reads it twice: once in the constructor to lay out the platform
 * AlertDialog, and again on each button press, when the click handlers look up the callbacks on
 * that same Builder. No neutral button can be set, although DialogAction has NEUTRAL and the
 * library's builder offers neutralText.
 */
package com.xuexiang.xui.widget.dialog.materialdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for XUI's MaterialDialog: a platform android.app.AlertDialog built from the Builder's
 * title, content, single-choice items, input field or progress spinner, and positive/negative
 * buttons. A button press runs the callbacks (positive: the list or input callback first, then
 * onPositive) and then dismisses the dialog.
 */
public class MaterialDialog {

    private final AlertDialog mDialog;
    private final EditText mInputEditText;

    private MaterialDialog(final Builder builder) {
        Context context = builder.context;
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setCancelable(builder.cancelable);
        if (builder.title != null) {
            b.setTitle(builder.title);
        }
        if (builder.progress) {
            b.setView(progressView(context, builder));
        } else if (builder.content != null) {
            b.setMessage(builder.content);
        }
        if (builder.items != null) {
            b.setSingleChoiceItems(builder.items, builder.selectedIndex,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // the choice is read from the list when the positive button is pressed
                        }
                    });
        }
        if (builder.inputCallback != null) {
            mInputEditText = new EditText(context);
            mInputEditText.setHint(builder.inputHint);
            mInputEditText.setText(builder.inputPrefill);
            if (builder.inputType != -1) {
                mInputEditText.setInputType(builder.inputType);
            }
            b.setView(mInputEditText);
        } else {
            mInputEditText = null;
        }
        // Buttons appear only when their text is set. The library's autoDismiss(false) is absent
        // here, so the AlertDialog always closes after a press.
        if (builder.positiveText != null) {
            b.setPositiveButton(builder.positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onPositivePressed(builder);
                }
            });
        }
        if (builder.negativeText != null) {
            b.setNegativeButton(builder.negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (builder.onNegative != null) {
                        builder.onNegative.onClick(MaterialDialog.this, DialogAction.NEGATIVE);
                    }
                }
            });
        }
        mDialog = b.create();
        if (builder.showListener != null) {
            // The listener is handed the AlertDialog. In the library, MaterialDialog is itself a
            // Dialog, so casting the listener's argument to MaterialDialog works there but throws
            // ClassCastException here.
            mDialog.setOnShowListener(builder.showListener);
        }
    }

    private static View progressView(Context context, Builder builder) {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                context.getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        ProgressBar bar;
        if (builder.progressIndeterminate && !builder.progressHorizontal) {
            bar = new ProgressBar(context);
        } else {
            bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            bar.setIndeterminate(builder.progressIndeterminate);
            bar.setMax(builder.progressMax);
        }
        LinearLayout.LayoutParams barParams = builder.progressHorizontal
                ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1)
                : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(bar, barParams);
        if (builder.content != null) {
            TextView text = new TextView(context);
            text.setText(builder.content);
            text.setPadding(padding, 0, 0, 0);
            layout.addView(text);
        }
        return layout;
    }

    private void onPositivePressed(Builder builder) {
        if (builder.listCallback != null) {
            ListView list = mDialog.getListView();
            int which = list.getCheckedItemPosition();
            CharSequence text = which >= 0 ? builder.items[which] : null;
            builder.listCallback.onSelection(this, which >= 0 ? list.getChildAt(which
                    - list.getFirstVisiblePosition()) : null, which, text);
        }
        if (builder.inputCallback != null) {
            builder.inputCallback.onInput(this, mInputEditText.getText());
        }
        if (builder.onPositive != null) {
            builder.onPositive.onClick(this, DialogAction.POSITIVE);
        }
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    /**
     * The input field of an input dialog (the AlertDialog's custom view), else null.
     */
    public EditText getInputEditText() {
        return mInputEditText;
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public interface ListCallbackSingleChoice {
        /**
         * which is -1 (and text null) when nothing is chosen.
         */
        boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    public interface InputCallback {
        void onInput(MaterialDialog dialog, CharSequence input);
    }

    public static class Builder {

        private final Context context;
        private CharSequence title;
        private CharSequence content;
        private CharSequence[] items;
        private int selectedIndex = -1;
        private ListCallbackSingleChoice listCallback;
        private CharSequence inputHint;
        private CharSequence inputPrefill;
        private InputCallback inputCallback;
        private int inputType = -1;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private SingleButtonCallback onPositive;
        private SingleButtonCallback onNegative;
        private boolean cancelable = true;
        private boolean progress;
        private boolean progressIndeterminate;
        private int progressMax;
        private boolean progressHorizontal;
        private DialogInterface.OnShowListener showListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder items(CharSequence... items) {
            this.items = items;
            return this;
        }

        public Builder items(int arrayRes) {
            this.items = context.getResources().getTextArray(arrayRes);
            return this;
        }

        /**
         * The callback runs when the positive button is pressed, with the chosen index or -1.
         */
        public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallbackSingleChoice callback) {
            this.selectedIndex = selectedIndex;
            this.listCallback = callback;
            return this;
        }

        /**
         * The callback gets the field's text when the positive button is pressed, even when it is
         * empty (allowEmptyInput is left to the caller).
         */
        public Builder input(CharSequence hint, CharSequence prefill, boolean allowEmptyInput,
                             InputCallback callback) {
            // allowEmptyInput is dropped. In the material-dialogs library, false keeps the
            // positive button disabled while the field is empty.
            this.inputHint = hint;
            this.inputPrefill = prefill;
            this.inputCallback = callback;
            return this;
        }

        public Builder inputType(int type) {
            this.inputType = type;
            return this;
        }

        public Builder positiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder positiveText(int textRes) {
            return positiveText(context.getText(textRes));
        }

        public Builder negativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder negativeText(int textRes) {
            return negativeText(context.getText(textRes));
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder progress(boolean indeterminate, int max) {
            this.progress = true;
            this.progressIndeterminate = indeterminate;
            this.progressMax = max;
            return this;
        }

        /**
         * true: a horizontal bar; false: a spinner.
         */
        public Builder progressIndeterminateStyle(boolean horizontal) {
            this.progressHorizontal = horizontal;
            return this;
        }

        /**
         * The listener receives the underlying AlertDialog once it is on screen.
         */
        public Builder showListener(DialogInterface.OnShowListener listener) {
            this.showListener = listener;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
