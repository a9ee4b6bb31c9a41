package com.weather.forecast.radar.today.weather.indicator;

import android.support.v4.view.ViewPager;

/**
 * A page indicator follows its pager as the pager's page-change listener.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager viewPager);

    void setCurrentItem(int item);
}
