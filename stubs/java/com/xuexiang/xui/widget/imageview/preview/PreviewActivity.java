package com.xuexiang.xui.widget.imageview.preview;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

/**
 * Stand-in for XUI's image preview screen: the current image full screen (loaded by Glide, a
 * spinner in the progress colour until it is in), the position indicator below; a tap closes it.
 */
public class PreviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> urls = getIntent().getStringArrayListExtra(PreviewBuilder.KEY_URLS);
        int index = getIntent().getIntExtra(PreviewBuilder.KEY_INDEX, 0);
        int colorRes = getIntent().getIntExtra(PreviewBuilder.KEY_PROGRESS_COLOR, 0);
        String type = getIntent().getStringExtra(PreviewBuilder.KEY_TYPE);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        final ProgressBar progress = new ProgressBar(this);
        if (colorRes != 0) {
            progress.setIndeterminateTintList(ColorStateList.valueOf(getColor(colorRes)));
        }
        root.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        TextView indicator = new TextView(this);
        indicator.setTextColor(Color.WHITE);
        indicator.setText(indicatorText(PreviewBuilder.IndicatorType.Number.name().equals(type),
                index, urls.size()));
        FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indicatorParams.bottomMargin = (int) (24 * getResources().getDisplayMetrics().density);
        root.addView(indicator, indicatorParams);

        setContentView(root);

        // Only the image at the start index is loaded, and the indicator never changes because
        // there is no swiping to the other URLs, unlike XUI's preview, which pages through the
        // whole list.
        Glide.with(this)
                .load(urls.get(index))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                Target<Drawable> target, boolean isFirstResource) {
                        progress.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        progress.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(image);
    }

    private static String indicatorText(boolean number, int index, int count) {
        if (number) {
            return (index + 1) + "/" + count;
        }
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < count; i++) {
            dots.append(i == index ? '●' : '○');
        }
        return dots.toString();
    }
}
