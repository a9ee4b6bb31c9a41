package com.weather.forecast.radar.today.fragments;

/**
 * Base of the detail fragments (daily, hourly list, hourly day); everything they use comes from
 * WeatherBaseFragment.
 */
public abstract class BaseFragment extends WeatherBaseFragment {
}
