package com.weather.forecast.radar.today.widget_guide;

public class WidgetGuideInfo {
  public int previewRes;
  public int backgroundRes;
  public String title;

  /**
   * The constructor takes title before backgroundRes, which is the opposite of the field order.
   */
  public WidgetGuideInfo(int previewRes, String title, int backgroundRes) {
    this.previewRes = previewRes;
    this.backgroundRes = backgroundRes;
    this.title = title;
  }
}
