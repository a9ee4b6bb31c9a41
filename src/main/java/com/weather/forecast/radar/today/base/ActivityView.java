/*
 * Marker interface for views that are backed by an activity; it adds nothing to BaseView.
 */
package com.weather.forecast.radar.today.base;

public interface ActivityView extends BaseView {

}
