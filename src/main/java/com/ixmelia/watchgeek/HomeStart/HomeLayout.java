/*
 * Two-page home screen: a ViewPager2 holds the home fragment and the post-list fragment, and the
 * navigation rail is the only way to change pages because swiping is turned off.
 */
package com.ixmelia.watchgeek.HomeStart;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigationrail.NavigationRailView;
import com.ixmelia.watchgeek.R;

import unnamed.ActivityHelper;
import unnamed.HomeFragment;
import unnamed.PostListFragment;

/**
 * Home screen of the non-watch UI: the home page and the post list, one page each, switched by
 * the navigation rail.
 */
public class HomeLayout extends AppCompatActivity {
    public ViewPager2 viewPager;
    public NavigationRailView navigationRail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.init(this);
        setContentView(R.layout.layout_home_layout);

        viewPager = findViewById(R.id.viewPager);
        navigationRail = findViewById(R.id.navigation_rail);

        // FragmentStateAdapter builds each page on demand and may destroy pages that are off
        // screen, so neither fragment can rely on being kept alive.
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                // Position 0 is the home page, and every other position (only 1, given the count
                // of 2) is the post list.
                return position == 0 ? new HomeFragment() : new PostListFragment();
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });
        // The pages hold their own horizontal sliders and lists, so only the rail switches pages.
        viewPager.setUserInputEnabled(false);

        navigationRail.setOnItemSelectedListener(item -> {
            // menu_item1 selects page 0 and any other rail item selects page 1. Passing false
            // jumps straight to the page without a scroll animation, and returning true marks the
            // item as selected.
            viewPager.setCurrentItem(item.getItemId() == R.id.menu_item1 ? 0 : 1, false);
            return true;
        });
    }
}
