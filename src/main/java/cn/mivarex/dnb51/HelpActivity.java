/*
 * Shows a help screen of seven collapsible sections, each opened or closed by tapping its header
 * text. onCreate binds the views in initView, collapses every section in initData, then attaches
 * listeners in initEvent. That order matters because initData and initEvent use the fields that
 * initView fills, and calling them first would throw a NullPointerException. Each header TextView
 * is paired by its number suffix with one UMExpandLayout, and its click handler reads that
 * layout's isExpand state to choose between collapsing and expanding. Both the title bar's left
 * button and the hardware back key finish the activity.
 */
package cn.mivarex.dnb51;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.mivarex.dnb51.utils.UMExpandLayout;

import com.xuexiang.xui.widget.actionbar.TitleBar;

public class HelpActivity extends AppCompatActivity {

    private TitleBar titleBar;
    /**
     * Header views that are tapped to toggle a section. The name without a suffix is section 1,
     * and tv_more2 through tv_more7 are sections 2 to 7.
     */
    private TextView tv_more,tv_more2,tv_more3,tv_more4,tv_more5,tv_more6,tv_more7;
    /**
     * Collapsible bodies matched to the headers by suffix, so setting_about_content4 is driven
     * only by tv_more4.
     */
    private UMExpandLayout setting_about_content,setting_about_content2,setting_about_content3,setting_about_content4,setting_about_content5,setting_about_content6,setting_about_content7;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        // initView must run before initData and initEvent, because both use the fields it assigns.
        initView();
        initData();
        //事件
        initEvent();

    }

    private void initEvent() {

        // The left action of the title bar closes the screen and does not wait for any result.
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout's current state decides the branch. When it is open, the header gets
                // the ic_top_32 arrow and the section collapses. Otherwise the header gets
                // ic_lower_32 and the section expands. The drawable goes in the right-hand slot of
                // setCompoundDrawablesWithIntrinsicBounds (left, top, right, bottom).
                if (setting_about_content.isExpand()) {
                    tv_more.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_top_32), null);
                    //收起
                    setting_about_content.collapse();
                } else {
                    //展开
                    tv_more.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_lower_32), null);
                    setting_about_content.expand();

                }

            }
        });

        // Same toggle as section 1, applied to pair 2. Each listener must reference its own
        // numbered header and layout, or a tap would flip the wrong section's arrow or body.
        tv_more2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (setting_about_content2.isExpand()) {
                    tv_more2.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_top_32), null);
                    //收起
                    setting_about_content2.collapse();
                } else {
                    //展开
                    tv_more2.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_lower_32), null);
                    setting_about_content2.expand();

                }

            }
        });
        // Toggle for pair 3, following the same open/closed branching.
        tv_more3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (setting_about_content3.isExpand()) {
                    tv_more3.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_top_32), null);
                    //收起
                    setting_about_content3.collapse();
                } else {
                    //展开
                    tv_more3.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_lower_32), null);
                    setting_about_content3.expand();

                }

            }
        });
        // Toggle for pair 4.
        tv_more4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (setting_about_content4.isExpand()) {
                    tv_more4.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_top_32), null);
                    //收起
                    setting_about_content4.collapse();
                } else {
                    //展开
                    tv_more4.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_lower_32), null);
                    setting_about_content4.expand();

                }

            }
        });
        // Toggle for pair 5.
        tv_more5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (setting_about_content5.isExpand()) {
                    tv_more5.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_top_32), null);
                    //收起
                    setting_about_content5.collapse();
                } else {
                    //展开
                    tv_more5.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_lower_32), null);
                    setting_about_content5.expand();

                }

            }
        });
        // Toggle for pair 6.
        tv_more6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (setting_about_content6.isExpand()) {
                    tv_more6.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_top_32), null);
                    //收起
                    setting_about_content6.collapse();
                } else {
                    //展开
                    tv_more6.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_lower_32), null);
                    setting_about_content6.expand();

                }

            }
        });
        // Toggle for pair 7, the last section.
        tv_more7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (setting_about_content7.isExpand()) {
                    tv_more7.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_top_32), null);
                    //收起
                    setting_about_content7.collapse();
                } else {
                    //展开
                    tv_more7.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_lower_32), null);
                    setting_about_content7.expand();

                }

            }
        });
    }

    /**
     * Starts every section closed, so the first tap on any header takes the expand branch. No
     * arrow drawable is set here, so each header shows whatever the layout XML gives it until its
     * first tap.
     */
    private void initData() {

        setting_about_content.collapse();
        setting_about_content2.collapse();
        setting_about_content3.collapse();
        setting_about_content4.collapse();
        setting_about_content5.collapse();
        setting_about_content6.collapse();
        setting_about_content7.collapse();
    }

    /**
     * Looks up every view in activity_help by id. If an id is missing from that layout, the field
     * stays null and the later collapse or listener setup fails on it.
     */
    private void initView() {

        titleBar = findViewById(R.id.titleBar);
        tv_more = findViewById(R.id.tv_more);
        tv_more2 = findViewById(R.id.tv_more2);
        tv_more3 = findViewById(R.id.tv_more3);
        tv_more4 = findViewById(R.id.tv_more4);
        tv_more5 = findViewById(R.id.tv_more5);
        tv_more6 = findViewById(R.id.tv_more6);
        tv_more7 = findViewById(R.id.tv_more7);
        setting_about_content = findViewById(R.id.setting_about_content);
        setting_about_content2 = findViewById(R.id.setting_about_content2);
        setting_about_content3 = findViewById(R.id.setting_about_content3);
        setting_about_content4 = findViewById(R.id.setting_about_content4);
        setting_about_content5 = findViewById(R.id.setting_about_content5);
        setting_about_content6 = findViewById(R.id.setting_about_content6);
        setting_about_content7 = findViewById(R.id.setting_about_content7);

    }

    //物理返回键点击
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key, the activity finishes and the event is still handed to the superclass,
        // whose return value is passed back. Other keys go straight to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK)//确定按键代码
            finish();
        return super.onKeyDown(keyCode, event);
    }
}
