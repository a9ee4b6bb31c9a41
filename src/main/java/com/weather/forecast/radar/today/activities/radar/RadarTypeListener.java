/*
 * Callback that receives the RadarType picked from the layer menu.
 */
package com.weather.forecast.radar.today.activities.radar;

import com.weather.forecast.radar.today.models.radar.RadarType;

public interface RadarTypeListener {

    void onRadarTypeSelected(RadarType radarType);
}
