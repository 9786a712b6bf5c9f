package com.xuexiang.xui.widget.edittext.verify;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.xuexiang.xui.R;

/**
 * Stand-in for XUI's VerifyCodeEditText: a numeric field of app:vcet_number digits (default 6) that
 * reports each change, the clearing, and the full code.
 */
public class VerifyCodeEditText extends EditText {

    private final int mNumber;
    private OnInputListener mListener;

    public VerifyCodeEditText(Context context) {
        this(context, null);
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only app:vcet_number is read, and the digits show as plain text in this one field,
        // unlike XUI's view, which draws a separate box for each digit.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VerifyCodeEditText);
        mNumber = a.getInt(R.styleable.VerifyCodeEditText_vcet_number, 6);
        a.recycle();
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(mNumber)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mListener == null) {
                    return;
                }
                String code = s.toString();
                mListener.onChange(code);
                if (code.isEmpty()) {
                    mListener.onClear();
                } else if (code.length() == mNumber) {
                    mListener.onComplete(code);
                }
            }
        });
    }

    public void setOnInputListener(OnInputListener listener) {
        mListener = listener;
    }

    public interface OnInputListener {
        void onComplete(String input);

        void onChange(String input);

        void onClear();
    }
}
