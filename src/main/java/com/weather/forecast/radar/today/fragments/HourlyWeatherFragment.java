/*
 * Loads and shows the hourly forecast for one location and one day, fetching it when it is not
 * cached. newInstance packs the address, time zone, coordinates and time into the arguments.
 * onCreate unpacks them and creates a WeatherRequester bound to this fragment, and onCreateView
 * builds this screen only when an address was found. loadHourlyData first asks ApplicationModules
 * for a cached WeatherEntity and otherwise requests the data; onSuccess parses the reply, shows it
 * and caches it. showWeather and updateBanner share the loading flag and hourlyList to decide when
 * the empty-state banner appears.
 */
package com.weather.forecast.radar.today.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.forecast.radar.today.adapter.WeatherDetailAdapter;
import com.weather.forecast.radar.today.database.ApplicationModules;
import com.weather.forecast.radar.today.helpers.AdHelper;
import com.weather.forecast.radar.today.helpers.DateFormatter;
import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.models.weather.DataDay;
import com.weather.forecast.radar.today.models.weather.DataHour;
import com.weather.forecast.radar.today.models.weather.WeatherEntity;
import com.weather.forecast.radar.today.request.RequestType;
import com.weather.forecast.radar.today.request.WeatherRequester;
import com.weather.forecast.radar.today.weather.AppState;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.util.ArrayList;
import java.util.List;

public class HourlyWeatherFragment extends BaseFragment {

    /**
     * Created in onCreate only when arguments with an address exist; loadHourlyData uses it for
     * network requests.
     */
    private WeatherRequester presenter;
    private TextView addressText;
    private TextView titleTime;
    private ListView listHours;
    private ArrayList<Object> hourlyList = new ArrayList<>();
    private DataDay day;
    private View progressBar;
    /**
     * Location offset in milliseconds, computed by showWeather from the response; 0 until then.
     */
    private int offset = 0;
    private String timeZone;
    /**
     * Stays true until a cached or network result has been handled; while it is true, updateBanner
     * holds back the empty banner.
     */
    private boolean loading = true;
    private LinearLayout linearNativeAd;
    private LinearLayout emptyBanner;
    private double lat;
    private double lon;
    private long time;
    private String address;
    private WeatherDetailAdapter adapter;
    private Toolbar toolbar;
    private View view;
    private ImageView img_background;
    /**
     * Chooses the cache key; setCurrentLocation must be called before onCreateView runs
     * loadHourlyData for it to take effect.
     */
    private boolean isCurrentLocation = false;

    public void setCurrentLocation(boolean isCurrentLocation) {
        this.isCurrentLocation = isCurrentLocation;
    }

    /**
     * Optional day whose moon phase showWeather copies onto the adapter; if it is never set, no
     * moon phase is applied.
     */
    public void setDay(DataDay dataDay) {
        day = dataDay;
    }

    /**
     * The bundle keys must match the ones read back in onCreate(Bundle). time is in seconds; every use
     * multiplies it by 1000L.
     */
    public static HourlyWeatherFragment newInstance(String address, String timeZone, double lat, double lon, long time) {
        HourlyWeatherFragment fragment = new HourlyWeatherFragment();
        Bundle args = new Bundle();
        DebugLog.loge("address_name: " + address);
        args.putString("address_name", address);
        args.putString("timeZone", timeZone);
        args.putDouble("latitude", lat);
        args.putDouble("longitude", lon);
        args.putLong("time", time);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments or the address key, address stays null and onCreateView falls back to
        // the base view, so no presenter is needed.
        if (args == null) return;
        if (!args.containsKey("address_name")) return;
        address = args.getString("address_name");
        timeZone = args.getString("timeZone");
        lat = args.getDouble("latitude");
        lon = args.getDouble("longitude");
        time = args.getLong("time");
        presenter = new WeatherRequester(this);
        DebugLog.loge("address_name: " + address);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null address is the sign that onCreate found valid arguments and created the
        // presenter.
        if (address != null) {
            view = inflater.inflate(R.layout.fragment_list_hourly, container, false);
            initView();
            loadHourlyData();
            return view;
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    private void initView() {
        progressBar = view.findViewById(R.id.progressBar);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar_hourly);
        addressText = (TextView) view.findViewById(R.id.tv_address_name);
        titleTime = (TextView) view.findViewById(R.id.tv_hourly_time);
        listHours = (ListView) view.findViewById(R.id.lvHour);
        linearNativeAd = (LinearLayout) view.findViewById(R.id.ll_banner_bottom);
        emptyBanner = (LinearLayout) view.findViewById(R.id.ll_banner_empty);
        img_background = (ImageView) view.findViewById(R.id.iv_dark_background);


        updateBanner();
        // The progress bar stays visible until the cache hit in loadHourlyData, the no-network
        // branch, onSuccess or onError hides it.
        progressBar.setVisibility(View.VISIBLE);
        addressText.setText(address);

        String hour = getContext().getString(R.string.title_hourly_weather);
        // On first creation offset is still 0 here, so this title uses no location offset;
        // showWeather later rewrites it using the response's offset and formatSystemDate.
        titleTime.setText(hour + " " + DateFormatter.formatLocalizedDate(context, time * 1000L, offset, WeatherUtils.getDateFormat(getContext())));
        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        updateDarkBackground();
    }

    public void updateDarkBackground() {
        if (SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false) == false) {
            img_background.setVisibility(View.GONE);
        } else
            img_background.setVisibility(View.VISIBLE);
    }

    public void loadHourlyData() {
        // The current location uses a fixed key, so its cache entry does not depend on the
        // resolved address text. It must match address_key in onSuccess.
        String address_key = isCurrentLocation ? "CURRENT_ADDRESS" : address;
        ApplicationModules applicationModules = ApplicationModules.getInstants();
        // Looked up by the day's time in seconds and the address key; a non-null entry skips the
        // network entirely.
        WeatherEntity weatherEntity = applicationModules.getHourlyWeatherData(getContext(), time, address_key);
        if (weatherEntity != null) {
            loading = false;
            progressBar.setVisibility(View.GONE);
            showWeather(weatherEntity);
        } else {
            // With no connection and no cached entry, a toast is shown and the spinner hidden,
            // leaving the list empty.
            if (!UtilsLib.isNetworkConnect(getContext())) {
                UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
                progressBar.setVisibility(View.GONE);
            } else
                presenter.requestHourlyWeather(lat, lon, time);
        }
    }


    /**
     * The bottom banner is always shown; the empty banner needs loading to be false and the list
     * empty. During initView loading is still true, so only the bottom banner appears; after
     * showWeather finds zero hours, both do.
     */
    public void updateBanner() {
        AdHelper.showAdView(linearNativeAd, AppState.bannerAdTop);

        if (!loading && hourlyList.isEmpty()) {
            AdHelper.showAdView(emptyBanner, AppState.bannerAdTop);
        }
    }

    private void setHourlyList(List<DataHour> dataHours) {
        // A null hour list keeps whatever hourlyList already holds instead of clearing it.
        if (dataHours == null) {
            return;
        }
        hourlyList.clear();
        hourlyList.addAll(dataHours);
    }


    public void showWeather(WeatherEntity response) {
        // loading is cleared even for a null response, so a later updateBanner call may show the
        // empty banner.
        loading = false;
        if (response == null) {
            return;
        }
        try {
            // The offset arrives as hours in a string: "-5" gives -5 × 3,600,000 = -18,000,000 ms
            // and "5.5" gives 19,800,000 ms. A string that Float.parseFloat rejects leaves offset
            // at its previous value.
            offset = (int) (Float.parseFloat(response.getOffset()) * 60f * 60f * 1000f);
        } catch (NumberFormatException ignored) {
        }

        titleTime.setText(getContext().getString(R.string.title_hourly_weather) + " " + DateFormatter.formatSystemDate(getActivity(), time * 1000L, offset));
        setHourlyList(response.getHourly().getData());
        timeZone = response.getTimezone();
        // The day-list position gets null; the hours go first, and the time zone comes straight
        // from the response.
        adapter = new WeatherDetailAdapter(getActivity(), hourlyList, null, response.getTimezone(), offset, AppState.hourFragmentTag, isFahrenheit(),  isTwelveHourFormat());
        if (day != null) {
            adapter.setMoonPhase(day.getMoonPhase());
        }
        listHours.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // An empty hour list hides the list, shows the search-location background and calls
        // updateBanner again, now with loading false, so the empty banner appears.
        if (hourlyList.size() == 0) {
            listHours.setVisibility(View.GONE);
            EmptyViewHelper.showBackground(R.drawable.bg_search_location);
            updateBanner();
        } else {
            listHours.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String timeMillis) {
        super.onSuccess(requestType, response, timeMillis);
        // The spinner is hidden and loading cleared before parsing, whatever the request type.
        progressBar.setVisibility(View.GONE);
        loading = false;
        switch (requestType) {
            case WEATHER_REQUEST_HOURLY:
                WeatherEntity weatherEntity = WeatherUtils.parseWeatherEntity(response);

                if (weatherEntity != null) {
                    try {
                        // Only entities with a currently block are shown and cached; otherwise the
                        // screen keeps its current list.
                        if (weatherEntity.getCurrently() != null) {
                            showWeather(weatherEntity);
                            String address_key = isCurrentLocation ? "CURRENT_ADDRESS" : address;
                            ApplicationModules applicationModules = ApplicationModules.getInstants();
                            // Stored under the timeMillis passed back by the requester and the
                            // same key form that loadHourlyData reads; an exception while showing
                            // or saving is logged and goes no further.
                            applicationModules.saveHourlyWeatherData(getContext(), timeMillis, address_key, weatherEntity);
                        }
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }
                break;
        }
    }

    @Override
    public void onError(RequestType requestType, int requestCode, String msg) {
        // On failure the spinner is hidden and nothing else changes, so the list stays as it was.
        super.onError(requestType, requestCode, msg);
        progressBar.setVisibility(View.GONE);
    }
}
