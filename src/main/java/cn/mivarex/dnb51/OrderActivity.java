/*
 * Shows four order lists in a ViewPager with matching tabs. The adapter makes one fragment per
 * position and takes page titles from the same array. setupWithViewPager builds the tabs from
 * those titles, so the array length sets the tab count.
 */
package cn.mivarex.dnb51;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.xuexiang.xui.widget.actionbar.TitleBar;

/**
 * The orders by state, one tab each: waiting, received, in hand, done.
 */
public class OrderActivity extends AppCompatActivity {

    /**
     * Tab titles in page order; the switch in getItem must follow the same order.
     */
    private final String[] titles = {"待接单", "已接单", "进行中", "已完成"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        TitleBar titleBar = findViewById(R.id.titlebar);
        titleBar.setLeftClickListener(v -> finish());
        ViewPager viewPager = findViewById(R.id.viewPager);
        // Keeps every other page alive: with 4 titles the limit is 3, so no tab's fragment is
        // destroyed while switching.
        viewPager.setOffscreenPageLimit(titles.length - 1);
        // With this behavior only the page on screen is resumed, while the other pages stay
        // started.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 falls to default and gives OrderFragmentStay, matching the first
                // title; positions 1 to 3 follow the array order.
                switch (position) {
                    case 1:
                        return new OrderFragmentReceived();
                    case 2:
                        return new OrderFragmentHand();
                    case 3:
                        return new OrderFragmentComplete();
                    default:
                        return new OrderFragmentStay();
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
    }
}
