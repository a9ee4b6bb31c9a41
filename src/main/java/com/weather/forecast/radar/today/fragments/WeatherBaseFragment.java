/*
 * Serves as a base for fragments that must hear app-wide events. onCreate stores the activity as
 * context and subscribes the fragment to five AppState dispatchers, and onDestroy drops those
 * subscriptions. Every event hook and request callback is empty here, so subclasses override only
 * the ones they need. Helpers read the stored clock and temperature flags and show long toasts.
 */
package com.weather.forecast.radar.today.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weather.forecast.radar.today.MainActivity;
import com.weather.forecast.radar.today.database.PreferenceHelper;
import com.weather.forecast.radar.today.request.RequestListener;
import com.weather.forecast.radar.today.request.RequestType;
import com.weather.forecast.radar.today.weather.AppState;
import com.weather.forecast.radar.today.weather.listener.FragmentHolder;
import com.weather.forecast.radar.today.weather.event.lifecycle.LifecycleListener;
import com.weather.forecast.radar.today.weather.event.load.LoadListener;
import com.weather.forecast.radar.today.weather.event.refresh.RefreshListener;
import com.weather.forecast.radar.today.weather.event.start.StartListener;
import com.weather.forecast.radar.today.weather.event.stop.StopListener;

public class WeatherBaseFragment extends Fragment implements Response.ErrorListener, RequestListener, StartListener, StopListener, LoadListener, RefreshListener, LifecycleListener {
    private FragmentHolder weatherPresenter;
    public Context context;
    /**
     * Taken from the static instance when the fragment object is constructed, so it holds whatever
     * MainActivity instance existed at that moment.
     */
    public MainActivity mainActivity = MainActivity.getMainInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getActivity();
        this.weatherPresenter = new FragmentHolder(this);
        // Registration follows super.onCreate. The same five dispatchers are unregistered in onDestroy().
        AppState.refreshDispatcher.addListener(this);
        AppState.startDispatcher.addListener(this);
        AppState.lifecycleDispatcher.addListener(this);
        AppState.loadDispatcher.addListener(this);
        AppState.stopDispatcher.addListener(this);
    }

    @Override
    public void onDestroy() {
        // This list must match the registrations in onCreate(Bundle). A dispatcher added there but not
        // removed here stays subscribed after onDestroy().
        AppState.refreshDispatcher.removeListener(this);
        AppState.startDispatcher.removeListener(this);
        AppState.lifecycleDispatcher.removeListener(this);
        AppState.loadDispatcher.removeListener(this);
        AppState.stopDispatcher.removeListener(this);
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        // Returns the context stored in onCreate(Bundle). It is null if called before that, unless the
        // public field was set directly.
        return this.context;
    }

    public boolean isTwelveHourFormat() {
        // Reads the same string keys that UnitSettingsDialogFragment writes. parseBoolean yields
        // true only for "true", so a missing value reads as false here and in isFahrenheit().
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getContext()));
    }

    public boolean isFahrenheit() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getContext()));
    }

    public void showToast(String message) {
        // Uses the static MainActivity instance rather than this fragment's context, and the "" +
        // message concatenation shows a null message as the text "null".
        Toast.makeText(MainActivity.getMainInstance(), "" + message, Toast.LENGTH_LONG).show();
    }

    /**
     * These StartListener, StopListener and LifecycleListener hooks do nothing here; a subclass
     * overrides the ones it reacts to.
     */
    @Override
    public void onStartEvent() {
    }

    @Override
    public void onResumeEvent() {
    }

    @Override
    public void onPauseEvent() {
    }

    @Override
    public void onStopEvent() {
    }

    @Override
    public void onRefreshEvent() {
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onDestroyEvent() {
    }

    /**
     * The RequestListener and Volley error callbacks below also do nothing by default.
     */
    @Override
    public void onSuccess(RequestType requestType, String responseString, String apiUrl) {
    }

    @Override
    public void onError(RequestType requestType, int statusCode, String errorString) {
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
    }
}
