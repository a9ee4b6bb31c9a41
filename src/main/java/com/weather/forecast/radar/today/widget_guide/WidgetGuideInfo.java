package com.weather.forecast.radar.today.widget_guide;

public class WidgetGuideInfo {
  public int index;
  public int resId;
  public String title;

  /**
   * The constructor takes title before resId, which is the opposite of the field order.
   */
  public WidgetGuideInfo(int index, String title, int resId) {
    this.index = index;
    this.resId = resId;
    this.title = title;
  }
}
