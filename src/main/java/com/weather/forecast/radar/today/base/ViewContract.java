/*
 * Contract implemented by frame views; it adds nothing to ActivityView.
 */
package com.weather.forecast.radar.today.base;

public interface ViewContract extends ActivityView {
}
