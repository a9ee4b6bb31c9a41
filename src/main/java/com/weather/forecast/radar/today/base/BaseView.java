/*
 * Root marker type for all views that presenters attach to.
 */
package com.weather.forecast.radar.today.base;

public interface BaseView {
}
