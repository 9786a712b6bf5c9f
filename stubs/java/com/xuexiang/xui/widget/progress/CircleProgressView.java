package com.xuexiang.xui.widget.progress;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.xuexiang.xui.R;

/**
 * Stand-in for XUI's CircleProgressView: draws the progress as an arc and animates it from 0 to 100
 * in 2 s, reporting the start, each update and the finish.
 */
public class CircleProgressView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private float mProgress;
    private CircleProgressUpdateListener mListener;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
        // Stroke width and colour are fixed here and no layout attribute is read, unlike XUI's
        // view, which takes them from its attributes.
        mPaint.setColor(context.getResources().getColor(R.color.xui_config_color_main_theme, null));
    }

    public void setProgressViewUpdateListener(CircleProgressUpdateListener listener) {
        mListener = listener;
    }

    public void startProgressAnimation() {
        // Always 0 to 100 over 2000 ms, whereas XUI's view takes its start, end and duration from
        // its attributes.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 100);
        animator.setDuration(2000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (float) animation.getAnimatedValue();
                invalidate();
                if (mListener != null) {
                    mListener.onCircleProgressUpdate(CircleProgressView.this, mProgress);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mListener != null) {
                    mListener.onCircleProgressStart(CircleProgressView.this);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mListener != null) {
                    mListener.onCircleProgressFinished(CircleProgressView.this);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = mPaint.getStrokeWidth() / 2;
        mBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(mBounds, -90, mProgress * 360 / 100, false, mPaint);
    }

    public interface CircleProgressUpdateListener {
        void onCircleProgressStart(View view);

        void onCircleProgressUpdate(View view, float progress);

        void onCircleProgressFinished(View view);
    }
}
