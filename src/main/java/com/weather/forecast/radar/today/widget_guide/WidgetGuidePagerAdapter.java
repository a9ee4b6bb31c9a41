package com.weather.forecast.radar.today.widget_guide;

import android.support.v4.app.g;
import android.support.v4.app.l;
import android.support.v4.app.q;

import java.util.List;

public class WidgetGuidePagerAdapter extends q {

  /**
   * Holds the caller's list, not a copy, so the page count follows its current size.
   */
  List<GuideStep> items;
  public WidgetGuidePagerAdapter(l fm, List<GuideStep> items) {
    super(fm);
    this.items = items;
  }

  @Override public g a(int position) {
    return PagerWidgetGuideItem.newInstance(items.get(position));
  }

  @Override public int b() {
    return items.size();
  }
}
