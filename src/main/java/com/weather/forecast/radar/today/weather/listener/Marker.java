/*
 * An empty interface with no methods, so implementing it only marks a type.
 */
package com.weather.forecast.radar.today.weather.listener;

public interface Marker {
}
