/*
 * Turns a Location into a readable address with the platform Geocoder and returns it through a
 * ResultReceiver passed in the intent. The address lines of the first geocoder result give a full
 * form with all lines and a short form with the last two. The form sent depends on
 * WeatherUtils.isFullAddressEnabled, and both forms are stored in GeoPlaceStore under coordinates
 * rounded to four decimals. When geocoding gives no result or fails, a stored place with the same
 * rounded coordinates is sent instead. Result code 0 carries an address and 1 carries "No address
 * found".
 */
package com.weather.forecast.radar.today.service;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;

import com.weather.forecast.radar.today.helpers.GeoPlaceStore;
import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.models.GeoPlace;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends JobIntentService {
    protected ResultReceiver resultReceiver;

    /**
     * Enqueues work under job id 141. Exceptions are printed and swallowed.
     */
    public static void enqueueWork(Context context, Intent intent) {
        try {
            enqueueWork(context, FetchAddressIntentService.class, 141, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        try {
            // If the location extra is missing, the lookup below throws a NullPointerException.
            // That goes to the inner catch, and sendCachedAddress throws again. The outer catch
            // then replies with code 1, which works because resultReceiver was already set.
            Location location = intent.getParcelableExtra("com.weather.forecast.radar.today.live.forecast.LOCATION_DATA_EXTRA");
            Geocoder geocoder = null;
            List<Address> addressList = null;
            try {
                geocoder = new Geocoder(this, Locale.getDefault());
                resultReceiver = intent.getParcelableExtra("com.weather.forecast.radar.today.live.forecast.RECEIVER");
                try {
                    // Only one result is requested. I/O and argument errors leave addressList
                    // null, which leads to the cached lookup.
                    addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                } catch (IOException | IllegalArgumentException ignored) {
                }

                // "#.####" keeps at most four decimals and drops trailing zeros, so 21.028512
                // becomes 21.0285 and 10.50 becomes 10.5. Stored places only match coordinates
                // that format to the same strings.
                DecimalFormat df = new DecimalFormat("#.####");
                if (addressList != null && addressList.size() != 0) {
                    Address address = addressList.get(0);
                    ArrayList<String> addressFragments = new ArrayList<>();
                    ArrayList<String> shortFragments = new ArrayList<>();
                    try {
                        // getMaxAddressLineIndex is -1 when there are no lines, so the loop adds
                        // nothing and both strings end up empty.
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            addressFragments.add(address.getAddressLine(i));
                        }
                    } catch (Exception ignored) {
                    }

                    // Three lines such as street, city and country give the short form "city,
                    // country". With one or two lines the short form stays empty.
                    if (addressFragments.size() > 2) {
                        shortFragments.add(addressFragments.get(addressFragments.size() - 2));
                        shortFragments.add(addressFragments.get(addressFragments.size() - 1));
                    }

                    String fullAddressStr = TextUtils.join(", ", addressFragments);
                    String shortAddressStr = TextUtils.join(", ", shortFragments);

                    if (!WeatherUtils.isFullAddressEnabled(this)) {
                        // The reply is sent before the place is stored, so a failing save does not
                        // hold back the result. A failure in the save does reach the catch below,
                        // which sends the cached address as a second reply.
                        deliverResult(0, shortAddressStr);
                    } else {
                        deliverResult(0, fullAddressStr);
                    }

                    GeoPlace geoPlace = new GeoPlace();
                    geoPlace.latitude = df.format(location.getLatitude());
                    geoPlace.longitude = df.format(location.getLongitude());
                    geoPlace.full_address_name = fullAddressStr;
                    geoPlace.short_address_name = shortAddressStr;
                    GeoPlaceStore.save(this, geoPlace);

                } else {
                    sendCachedAddress(location);
                }
            } catch (Exception ignored) {
                sendCachedAddress(location);
            }
        } catch (Exception e) {
            deliverResult(1, "No address found");
        }
    }

    /**
     * Rounds the coordinates in the same "#.####" format used when saving, so only an earlier
     * lookup at the same rounded point matches.
     */
    private void sendCachedAddress(Location location) {
        DecimalFormat df = new DecimalFormat("#.####");
        String lat = df.format(location.getLatitude());
        String lng = df.format(location.getLongitude());
        GeoPlace cache = GeoPlaceStore.findGeoPlace(this, lat, lng);

        if (cache != null) {
            if (!WeatherUtils.isFullAddressEnabled(this)) {
                deliverResult(0, cache.short_address_name);
            } else {
                deliverResult(0, cache.full_address_name);
            }
        } else {
            deliverResult(1, "No address found");
        }
    }

    /**
     * Puts the message under the RESULT_DATA_KEY extra, which LocationResultReceiver reads, and
     * sends it with the given code.
     */
    private void deliverResult(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("com.weather.forecast.radar.today.live.forecast.RESULT_DATA_KEY", message);
        resultReceiver.send(resultCode, bundle);
    }

}
