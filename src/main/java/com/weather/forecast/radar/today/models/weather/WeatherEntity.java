/*
 * Carries one place's forecast and whether it is still fresh. Only addressFormatted and
 * updatedTime have setters, and the app stamps them before saving. The freshness checks elsewhere
 * compare updatedTime with the clock. GetDataNewsService treats data as fresh for 15 minutes,
 * while the widgets refresh it after 30.
 */
package com.weather.forecast.radar.today.models.weather;

import java.util.ArrayList;

/**
 * A forecast reply (latitude, longitude, timezone, offset in hours, currently, hourly, daily) plus
 * the app's addressFormatted and updatedTime (epoch ms of the last save).
 */
public class WeatherEntity {
    private String latitude;
    private String longitude;
    private String timezone;
    /**
     * Hours as text. BaseWidgetProvider parses it as a float and multiplies by 3,600,000, so
     * "-5.5" becomes -19,800,000 ms, and text it cannot parse leaves an offset of 0.
     */
    private String offset;
    private Currently currently;
    private Hourly hourly;
    private Daily daily;
    private String addressFormatted;
    /**
     * Stays 0 until setUpdatedTime runs, so a never-stamped entity always counts as stale.
     */
    private long updatedTime;

    public WeatherEntity() {
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getOffset() {
        return offset;
    }

    public Currently getCurrently() {
        return currently;
    }

    public Hourly getHourly() {
        return hourly;
    }

    public Daily getDaily() {
        return daily;
    }

    public String getAddressFormatted() {
        return addressFormatted;
    }

    public void setAddressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    /**
     * The hourly block.
     */
    public static class Hourly {
        private ArrayList<DataHour> data;

        public ArrayList<DataHour> getData() {
            return data;
        }
    }

    /**
     * The daily block; data[0] is today.
     */
    public static class Daily {
        /**
         * May be null or empty; readers check both before taking data[0].
         */
        private ArrayList<DataDay> data;

        public ArrayList<DataDay> getData() {
            return data;
        }
    }
}
