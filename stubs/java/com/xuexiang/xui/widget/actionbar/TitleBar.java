/*
 * Builds a horizontal row with a tappable "返回" text and a weighted, centred title read from
 * tb_titleText. No other TitleBar attribute is read, unlike XUI's TitleBar, which takes many more.
 */
package com.xuexiang.xui.widget.actionbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xuexiang.xui.R;

/**
 * Stand-in for XUI's TitleBar: a row with a left "返回" text and the title from app:tb_titleText.
 */
public class TitleBar extends LinearLayout {

    private final TextView mLeftText;
    private final TextView mTitleText;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());

        mLeftText = new TextView(context);
        mLeftText.setText("返回");
        mLeftText.setPadding(padding, padding, padding, padding);
        addView(mLeftText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mTitleText = new TextView(context);
        mTitleText.setGravity(Gravity.CENTER);
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitleText.setPadding(padding, padding, padding, padding);
        addView(mTitleText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        mTitleText.setText(a.getString(R.styleable.TitleBar_tb_titleText));
        a.recycle();
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        mLeftText.setOnClickListener(listener);
    }

    public void disableLeftView() {
        mLeftText.setVisibility(View.GONE);
    }

    public void setTitle(CharSequence title) {
        mTitleText.setText(title);
    }
}
