/*
 * Shows an hourly forecast that the caller passes in, with no fetching of its own. onCreateView
 * adds one to AppState.clickCount and calls initViews, which sets up the toolbar and banner.
 * initViews then reads the hourly and daily lists, time zone, offset and address from the
 * arguments and binds them to a WeatherDetailAdapter tagged with AppState.hourFragmentTag. The
 * first day's moon phase is set on the adapter built in initViews. Refresh, start and pause events
 * each build a new adapter from the same stored lists.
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

import com.utility.SharedPreference;
import com.weather.forecast.radar.today.adapter.WeatherDetailAdapter;
import com.weather.forecast.radar.today.helpers.AdHelper;
import com.weather.forecast.radar.today.models.weather.DataDay;
import com.weather.forecast.radar.today.models.weather.DataHour;
import com.weather.forecast.radar.today.weather.AppState;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.util.ArrayList;

public class HourlyListFragment extends BaseFragment {
    private ListView listView;
    private WeatherDetailAdapter adapter;
    /**
     * Copy of hourlyData that the adapter displays; fillListItems clears and refills it.
     */
    private ArrayList<Object> listItems = new ArrayList<>();
    /**
     * Typed as Object so it can go to the adapter as is; initViews casts its first element to
     * DataDay.
     */
    private ArrayList<Object> days = new ArrayList<>();
    private ArrayList<DataHour> hourlyData = new ArrayList<>();
    private TextView addressView;
    private TextView timeView;
    private int offset = 0;
    private View rootView;
    private String timeZone;
    private String addressName;

    private Toolbar toolbar;
    private ImageView img_background;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
        AppState.clickCount++;
        initViews();
        return rootView;
    }

    private void fillListItems() {
        // A missing KEY_HOURLY leaves hourlyData null; returning early leaves listItems as it was,
        // empty on first creation, which leads to the empty-background path.
        if (hourlyData == null) return;
        listItems.clear();
        listItems.addAll(hourlyData);
    }

    /**
     * Bottom banner container that updateBanner fills.
     */
    private LinearLayout bannerBottom;

    private void initViews() {

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_hourly);
        addressView = (TextView) rootView.findViewById(R.id.tv_address_name);
        timeView = (TextView) rootView.findViewById(R.id.tv_hourly_time);
        listView = (ListView) rootView.findViewById(R.id.lvHour);
        bannerBottom = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
        img_background = (ImageView) rootView.findViewById(R.id.iv_dark_background);


        // The host must be an AppCompatActivity or this cast throws.
        AppCompatActivity activity = (AppCompatActivity) getContext();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        updateBanner();


        Bundle arguments = getArguments();
        // Both lists arrive as Serializable extras; fillListItems runs as soon as they are read,
        // since it needs neither the time zone nor the offset.
        hourlyData = (ArrayList<DataHour>) arguments.getSerializable("KEY_HOURLY");
        days = (ArrayList<Object>) arguments.getSerializable("KEY_DAY");
        fillListItems();
        timeZone = arguments.getString("KEY_TIMEZONE");
        offset = arguments.getInt("KEY_OFFSET");
        addressName = arguments.getString("KEY_ADDRESS_NAME");

        addressView.setText(addressName);
        timeView.setText(getContext().getString(R.string.title_hourly_weather));

        adapter = new WeatherDetailAdapter(getActivity(), listItems, days, timeZone, offset, AppState.hourFragmentTag, isFahrenheit(), isTwelveHourFormat());
        // KEY_DAY must hold at least one element and it must be a DataDay, or get(0) or the cast
        // throws.
        adapter.setMoonPhase(((DataDay) days.get(0)).getMoonPhase());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // With no hours the list is hidden and the search-location background is shown.
        if (listItems.size() == 0) {
            listView.setVisibility(View.GONE);
            EmptyViewHelper.showBackground(R.drawable.bg_search_location);

        } else {
            listView.setVisibility(View.VISIBLE);
        }
        updateDarkBackground();
    }

    public void updateDarkBackground() {
        // The dark overlay follows the stored preference and stays hidden when the key was never
        // written.
        if (SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false) == false) {
            img_background.setVisibility(View.GONE);
        } else
            img_background.setVisibility(View.VISIBLE);
    }


    public void updateBanner() {
        AdHelper.showAdView(bannerBottom, AppState.bannerAdTop);

    }

    @Override
    public void onRefreshEvent() {
        super.onRefreshEvent();
        adapter = new WeatherDetailAdapter(getActivity(), listItems, days, timeZone, offset, AppState.hourFragmentTag, isFahrenheit(), isTwelveHourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStartEvent() {
        super.onStartEvent();


        // refresh adapter
        adapter = new WeatherDetailAdapter(getActivity(), listItems, days, timeZone, offset, AppState.hourFragmentTag, isFahrenheit(), isTwelveHourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPauseEvent() {
        super.onPauseEvent();
        // refresh adapter
        adapter = new WeatherDetailAdapter(getActivity(), listItems, days, timeZone, offset, AppState.hourFragmentTag, isFahrenheit(), isTwelveHourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
