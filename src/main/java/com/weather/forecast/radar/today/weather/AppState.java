/*
 * Holds app-wide mutable state in static fields that any class can read or write: the ad views and
 * interstitial, one shared instance of each event dispatcher created when the class loads, the two
 * fragment tag strings, a contact string and a few flags and counters.
 */
package com.weather.forecast.radar.today.weather;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.weather.forecast.radar.today.weather.event.lifecycle.LifecycleDispatcher;
import com.weather.forecast.radar.today.weather.event.load.LoadDispatcher;
import com.weather.forecast.radar.today.weather.event.refresh.RefreshDispatcher;
import com.weather.forecast.radar.today.weather.event.start.StartDispatcher;
import com.weather.forecast.radar.today.weather.event.stop.StopDispatcher;

public class AppState {
    public static AdView bannerAdTop;
    public static AdView bannerAdMiddle;
    public static AdView bannerAdBottom;
    public static InterstitialAd interstitialAd;
    /**
     * Each dispatcher is a single shared instance, so a listener added through it from one screen
     * receives events dispatched from any other.
     */
    public static LifecycleDispatcher lifecycleDispatcher = new LifecycleDispatcher();
    public static RefreshDispatcher refreshDispatcher = new RefreshDispatcher();
    public static StartDispatcher startDispatcher = new StartDispatcher();
    public static LoadDispatcher loadDispatcher = new LoadDispatcher();
    public static StopDispatcher stopDispatcher = new StopDispatcher();
    public static String dayFragmentTag = "WeatherListDayFragment";
    public static String hourFragmentTag = "WeatherListHourFragment";
    public static String contactEmail = "contact@mail.example";
    /**
     * Starts false, and clickCount starts at 0; no code here changes either value.
     */
    public static boolean adsEnabled = false;
    public static int clickCount = 0;
    public static boolean lockScreenRequested;
}
