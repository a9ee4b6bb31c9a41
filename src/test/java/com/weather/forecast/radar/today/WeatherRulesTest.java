package com.weather.forecast.radar.today;

import static org.junit.Assert.assertEquals;

import com.weather.forecast.radar.today.adapter.AddressPagerAdapter;
import com.weather.forecast.radar.today.models.location.Address;
import com.weather.forecast.radar.today.request.RequestListener;
import com.weather.forecast.radar.today.request.RequestType;
import com.weather.forecast.radar.today.request.WeatherRequester;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WeatherRulesTest {

    // The looping pager: with several places two mirror pages wrap around the ends; with one
    // place there is no mirror.
    @Test
    public void pagerMirrorsWrapToTheOtherEnd() {
        ArrayList<Address> places = new ArrayList<>();
        for (String name : new String[] {"A", "B", "Ad"}) {
            places.add(new Address(name, false));
        }
        AddressPagerAdapter adapter = new AddressPagerAdapter(null, places);
        assertEquals(5, adapter.getCount());
        assertEquals(2, adapter.getRealPosition(0));
        assertEquals(0, adapter.getRealPosition(1));
        assertEquals(2, adapter.getRealPosition(3));
        assertEquals(0, adapter.getRealPosition(4));

        ArrayList<Address> one = new ArrayList<>();
        one.add(new Address("Ad", true));
        AddressPagerAdapter single = new AddressPagerAdapter(null, one);
        assertEquals(1, single.getCount());
        assertEquals(0, single.getRealPosition(0));
    }

    // The request age rules: a fetch within 15 minutes (30 for the stale check) is refused with
    // -101, and so is a second request while one is in flight.
    @Test
    public void weatherRequestsAreRefusedWhenTooRecentOrInFlight() throws Exception {
        TestServer.start();
        List<Integer> errors = new ArrayList<>();
        WeatherRequester requester = requester(errors);
        long now = System.currentTimeMillis();
        requester.requestWeather(51.5, -0.12, now - 14 * 60 * 1000);
        requester.requestWeatherIfStale(51.5, -0.12, now - 29 * 60 * 1000);
        assertEquals(2, errors.size());
        requester.requestWeatherIfStale(51.5, -0.12, now - 31 * 60 * 1000);
        requester.requestWeather(51.5, -0.12, 0);
        assertEquals(3, errors.size());
        assertEquals(-101, (int) errors.get(2));
    }

    // A reply that outlives the ten-second timeout is cancelled: each request reports its timeout
    // once and nothing after it.
    @Test
    public void weatherRequestsThatTimeOutAreCancelled() throws Exception {
        String server = TestServer.start().getUrl();
        List<Integer> errors = new ArrayList<>();
        WeatherRequester requester = requester(errors);
        // a server that takes the requests and never answers
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            System.setProperty("weather.server", "http://127.0.0.1:" + silent.getLocalPort());
            requester.requestWeather(51.5, -0.12, 0);
            requester.requestHourlyWeather(51.5, -0.12, System.currentTimeMillis());
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            assertEquals(2, errors.size());
            TestServer.idleUntil(() -> errors.size() > 2);
            assertEquals(2, errors.size());
        } finally {
            System.setProperty("weather.server", server);
        }
    }

    // A requester that records the error codes it reports.
    private static WeatherRequester requester(List<Integer> errors) {
        return new WeatherRequester(new RequestListener() {
            @Override
            public void onSuccess(RequestType requestType, String response, String code) {
            }

            @Override
            public void onError(RequestType requestType, int errCode, String errorMessage) {
                errors.add(errCode);
            }
        });
    }
}
