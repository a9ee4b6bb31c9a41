/*
 * Feeds the guide pager one PagerWidgetGuideItem per GuideStep, creating each page fragment on
 * demand from its list position. The page count is the list size, and the list is held by
 * reference, not copied.
 */
package com.weather.forecast.radar.today.widget_guide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class WidgetGuidePagerAdapter extends FragmentStatePagerAdapter {

  List<GuideStep> items;
  public WidgetGuidePagerAdapter(FragmentManager fm, List<GuideStep> items) {
    super(fm);
    this.items = items;
  }

  @Override public Fragment getItem(int position) {
    return PagerWidgetGuideItem.newInstance(items.get(position));
  }

  @Override public int getCount() {
    return items.size();
  }
}
