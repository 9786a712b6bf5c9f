package com.xuexiang.xui.widget.textview.supertextview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xuexiang.xui.R;

/**
 * Stand-in for XUI's SuperTextView: a row of a left text (app:stv_leftText), a centre EditText
 * when app:stv_centerHint is given, and a right text (app:stv_rightText); a click on the row is
 * reported to the OnSuperTextViewClickListener.
 */
public class SuperTextView extends LinearLayout {

    private final TextView mLeftText;
    private final EditText mCenterEditText;
    private final TextView mRightText;

    public SuperTextView(Context context) {
        this(context, null);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        // Only these three attributes are read; the many others XUI's SuperTextView takes, such as
        // top and bottom texts, icons and switches, have no effect here.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SuperTextView);
        String left = a.getString(R.styleable.SuperTextView_stv_leftText);
        String right = a.getString(R.styleable.SuperTextView_stv_rightText);
        String centerHint = a.getString(R.styleable.SuperTextView_stv_centerHint);
        a.recycle();

        mLeftText = new TextView(context);
        mLeftText.setText(left);
        addView(mLeftText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        LayoutParams middle = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        if (centerHint != null) {
            mCenterEditText = new EditText(context);
            mCenterEditText.setHint(centerHint);
            addView(mCenterEditText, middle);
        } else {
            mCenterEditText = null;
            addView(new View(context), middle);
        }

        mRightText = new TextView(context);
        mRightText.setText(right);
        addView(mRightText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public String getLeftString() {
        return mLeftText.getText().toString();
    }

    public void setLeftString(CharSequence text) {
        mLeftText.setText(text);
    }

    public String getRightString() {
        return mRightText.getText().toString();
    }

    public void setRightString(CharSequence text) {
        mRightText.setText(text);
    }

    /**
     * The centre field, or null when the layout gave no app:stv_centerHint.
     */
    public EditText getCenterEditText() {
        return mCenterEditText;
    }

    public void setOnSuperTextViewClickListener(final OnSuperTextViewClickListener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(SuperTextView.this);
            }
        });
    }

    public interface OnSuperTextViewClickListener {
        void onClick(SuperTextView superTextView);
    }
}
