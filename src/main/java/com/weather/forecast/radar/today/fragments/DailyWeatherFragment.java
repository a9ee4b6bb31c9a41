/*
 * Shows a location's daily forecast as a list under a toolbar. onCreateView inflates the layout,
 * adds one to AppState.clickCount and calls initViews. initViews reads the day list, offset, time
 * zone and address from the fragment arguments, copies the days into listItems and binds them
 * through a WeatherDetailAdapter. Refresh and start events rebuild the adapter from the stored
 * fields without reading the arguments again.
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
import com.weather.forecast.radar.today.BuildFlags;
import com.weather.forecast.radar.today.adapter.WeatherDetailAdapter;
import com.weather.forecast.radar.today.helpers.AdHelper;
import com.weather.forecast.radar.today.models.weather.DataDay;
import com.weather.forecast.radar.today.weather.AppState;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

import java.util.ArrayList;

public class DailyWeatherFragment extends BaseFragment {
    private ListView listView;
    private WeatherDetailAdapter adapter;
    /**
     * Backing list handed to every adapter built here; fillItems refills this same instance from
     * days.
     */
    private ArrayList<Object> listItems = new ArrayList<>();
    private ArrayList<DataDay> days = new ArrayList<>();
    private TextView addressView;
    /**
     * Read from KEY_OFFSET and passed to the adapter unchanged; Bundle.getInt yields 0 when the
     * key is absent.
     */
    private int offset = 0;
    private View rootView;
    private String timeZone;
    private String addressName;
    private LinearLayout linearNativeAd;
    private Toolbar toolbar;
    private ImageView img_background;

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_day, container, false);
        AppState.clickCount++;
        initViews();


        return rootView;
    }

    /**
     * Clearing first keeps repeated calls from duplicating the days.
     */
    private void fillItems() {
        listItems.clear();
        listItems.addAll(days);
        if (BuildFlags.isProduction) {
        }

    }

    private void initViews() {

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_daily);
        addressView = (TextView) rootView.findViewById(R.id.tv_address_name);
        listView = (ListView) rootView.findViewById(R.id.lvDay);
        linearNativeAd = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
        img_background = (ImageView) rootView.findViewById(R.id.iv_dark_background);


        // The host must be an AppCompatActivity or this cast throws; once the toolbar is the
        // support action bar, the up arrow is enabled on it.
        AppCompatActivity activity = (AppCompatActivity) getContext();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        updateBanner();


        Bundle agruments = getArguments();
        // Arguments must be set before the view is created, with KEY_DAY holding a serialized
        // ArrayList of DataDay.
        days = (ArrayList<DataDay>) agruments.getSerializable("KEY_DAY");
        offset = agruments.getInt("KEY_OFFSET");
        timeZone = agruments.getString("KEY_TIMEZONE");
        addressName = agruments.getString("KEY_ADDRESS_NAME");
        addressView.setText(addressName);

        fillItems();
        // The hourly list position gets null and the days go where the hourly screens pass their
        // day list, tagged with AppState.dayFragmentTag.
        adapter = new WeatherDetailAdapter(getActivity(), null, listItems, timeZone, offset, AppState.dayFragmentTag, isFahrenheit(), isTwelveHourFormat());
        listView.setAdapter(adapter);

        // With zero days the list is hidden and EmptyViewHelper shows the search-location
        // background instead.
        if (listItems.size() == 0) {
            listView.setVisibility(View.GONE);
            EmptyViewHelper.showBackground(R.drawable.bg_search_location);
        } else {
            listView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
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
        AdHelper.showAdView(linearNativeAd, AppState.bannerAdTop);

    }

    @Override
    public void onRefreshEvent() {
        super.onRefreshEvent();
        adapter = new WeatherDetailAdapter(getActivity(), null, listItems, timeZone, offset, AppState.dayFragmentTag, isFahrenheit(), isTwelveHourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStartEvent() {
        super.onStartEvent();

        // refresh adapter
        adapter = new WeatherDetailAdapter(getActivity(), null, listItems, timeZone, offset, AppState.dayFragmentTag, isFahrenheit(), isTwelveHourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
