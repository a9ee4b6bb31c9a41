/*
 * Callback through which RadarTypeAdapter reports the radar type a user tapped.
 */
package com.weather.forecast.radar.today.activities.radar.dropmenu;

import com.weather.forecast.radar.today.models.radar.RadarType;

public interface RadarTypeListener {
    void onRadarTypeSelected(RadarType radarType);
}
