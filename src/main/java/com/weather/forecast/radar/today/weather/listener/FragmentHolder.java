/*
 * Wraps one WeatherBaseFragment, given at construction, in a private field.
 */
package com.weather.forecast.radar.today.weather.listener;

import com.weather.forecast.radar.today.fragments.WeatherBaseFragment;

public class FragmentHolder {
    private WeatherBaseFragment fragment;

    public FragmentHolder(WeatherBaseFragment weatherBaseFragment) {
        this.fragment = weatherBaseFragment;
    }
}
