/*
 * Listens to a ViewPager whose adapter puts a copy page at each end. When a page is selected, it
 * posts a check that runs 300 ms later: if the selected page is a copy, the check jumps without
 * animation to the matching real page, then asks the adapter to bind the fragment at that
 * position. Selection and scroll callbacks also go straight to an optional second listener, with
 * positions shifted down by one so that it sees real page indices. As a Handler callback, it
 * prepares a fragment for messages with what 1 that carry a position.
 */
package com.weather.forecast.radar.today.weather.customview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;

import com.weather.forecast.radar.today.adapter.AddressPagerAdapter;
import com.weather.forecast.radar.today.models.location.Address;

import java.util.ArrayList;

public class LoopingPageChangeListener implements Handler.Callback, ViewPager.OnPageChangeListener {
    private AddressPagerAdapter adapter;
    private ViewPager.OnPageChangeListener pageListener;
    private ViewPager viewPager;

    public LoopingPageChangeListener(ViewPager viewPager, AddressPagerAdapter pagerAdapter, ArrayList<Address> addresses) {
        this.viewPager = viewPager;
        this.adapter = pagerAdapter;
    }

    public void setPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        this.pageListener = onPageChangeListener;
    }

    @Override
    public void onPageSelected(final int position) {
        // The jump is only posted here, so the forwarded listener hears about the copy page before
        // the pager moves off it.
        postLoopCheck(position);
        forwardPageSelected(position);
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what != 1) {
            return false;
        }
        Bundle data = message.getData();
        if (data == null || !data.containsKey("position") || this.adapter == null) {
            return false;
        }
        this.adapter.prepareFragment(data.getInt("position"));
        // Returning false even after preparing the fragment lets the Handler go on to run its own
        // handleMessage.
        return false;
    }

    private void postLoopCheck(final int position) {
        this.viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkLoopBounds(position);
            }
        }, 300);
    }

    // The first and last pages are copies used for looping; jump to the matching real page.
    private void checkLoopBounds(int position) {
        // With a count of 5, which is 3 real pages, position 0 jumps to 3 and position 4 jumps to
        // 1. bindFragmentAt still receives the position that was selected, not the page jumped to.
        int lastIndex = viewPager.getAdapter().getCount() - 1;
        if (position == 0) {
            viewPager.setCurrentItem(lastIndex - 1, false);
        } else if (position == lastIndex) {
            viewPager.setCurrentItem(1, false);
        }
        adapter.bindFragmentAt(position);
    }

    private void forwardPageSelected(int position) {
        if (this.pageListener != null) {
            // Raw position 1, the first real page, reaches the listener as 0, and the copy at
            // position 0 reaches it as -1.
            this.pageListener.onPageSelected(position - 1);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        forwardScrollState(state);
    }

    private void forwardScrollState(int state) {
        if (this.pageListener != null) {
            this.pageListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        forwardPageScrolled(position, offset, offsetPixels);
    }

    private void forwardPageScrolled(int position, float offset, int offsetPixels) {
        if (this.pageListener != null) {
            // Uses the same shift as onPageSelected; the offset and pixels pass through unchanged.
            this.pageListener.onPageScrolled(position - 1, offset, offsetPixels);
        }
    }
}
