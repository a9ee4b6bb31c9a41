/*
 * Combines the layer-choice, base-view and navigation-menu callbacks with address selection and
 * the visibility of the next and previous arrows.
 */
package com.weather.forecast.radar.today.activities.radar;

import com.weather.forecast.radar.today.base.BaseView;
import com.weather.forecast.radar.today.fragments.NavigationMenuRadar;
import com.weather.forecast.radar.today.models.location.Address;

public interface RadarView extends RadarTypeListener, BaseView, NavigationMenuRadar.NavigationListener {
    
    void onAddressSelected(Address address);

    void setNavigationArrowsVisible(boolean isVisible);
}
