package com.weather.forecast.radar.today;

import com.weather.forecast.radar.today.models.location.Address;
import com.weather.forecast.radar.today.models.location.Geometry;
import com.weather.forecast.radar.today.models.location.Location;
import java.util.function.BooleanSupplier;
import org.robolectric.shadows.ShadowLooper;
import standin.server.WeatherServer;

/**
 * Starts the weather stand-in server once for the test JVM, for the city London, and points the
 * app at it through the "weather.server" system property.
 */
public final class TestServer {
    private static WeatherServer server;

    public static synchronized WeatherServer start() throws Exception {
        if (server == null) {
            server = WeatherServer.start(0, "London");
            System.setProperty("weather.server", server.getUrl());
        }
        return server;
    }

    /**
     * Runs the main looper while background work (Volley, Rx, threads) goes on, until the
     * condition holds or ten seconds pass; returns the condition.
     */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }

    /** A saved place as the search saves it: a formatted address and its coordinates. */
    public static Address place(String name, double lat, double lng) {
        Address address = new Address(name, false);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    private TestServer() {
    }
}
