package com.weather.forecast.radar.today.models;

/**
 * Choices made on the first-run settings screen.
 */
public class Settings {
    public boolean isTemperatureF;
    public boolean isTimeFormat12;
    public boolean isLockScreen;
    public boolean isDailyNotification;
    public boolean isOngoingNotification;

    public Settings() {
    }
}
