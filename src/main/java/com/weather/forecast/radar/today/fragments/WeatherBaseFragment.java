package com.weather.forecast.radar.today.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.a.a.p;
import com.a.a.u;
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

/**
 * Base fragment that subscribes to the five AppState dispatchers and provides empty callback
 * bodies. Subclasses override only the events they handle.
 */
public class WeatherBaseFragment extends Fragment implements p.a_2, RequestListener, StartListener, StopListener, LoadListener, RefreshListener, LifecycleListener {
    private FragmentHolder weatherPresenter;
    public Context context;
    /**
     * Read once, when the fragment object is constructed.
     */
    public MainActivity mainActivity = MainActivity.getInstance2();

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        this.context = n();
        this.weatherPresenter = new FragmentHolder(this);
        // Registration follows super.a. The same five dispatchers are unregistered in z().
        AppState.refreshDispatcher.register(this);
        AppState.startDispatcher.register(this);
        AppState.lifecycleDispatcher.register(this);
        AppState.loadDispatcher.register(this);
        AppState.stopDispatcher.register(this);
    }

    @Override
    public void z() {
        // This list must match the registrations in a(Bundle). A dispatcher added there but not
        // removed here stays subscribed after z().
        AppState.refreshDispatcher.unregister(this);
        AppState.startDispatcher.unregister(this);
        AppState.lifecycleDispatcher.unregister(this);
        AppState.loadDispatcher.unregister(this);
        AppState.stopDispatcher.unregister(this);
        super.z();
    }

    @Override
    public Context l() {
        // Returns the context stored in a(Bundle). It is null if called before that, unless the
        // public field was set directly.
        return this.context;
    }

    public boolean isTwelveHourFormat() {
        // parseBoolean returns true only for "true", ignoring case. A missing or any other stored
        // value gives false.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", l()));
    }

    public boolean isFahrenheit() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", l()));
    }

    public void showToast(String message) {
        // The "" + prefix turns a null message into the text "null" instead of passing null.
        Toast.makeText(MainActivity.getInstance2(), "" + message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onResumed() {
    }

    @Override
    public void onPaused() {
    }

    @Override
    public void onStopped() {
    }

    @Override
    public void onRefresh2() {
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onDestroyed() {
    }

    @Override
    public void onSuccess(RequestType requestType, String responseString, String apiUrl) {
    }

    @Override
    public void onError(RequestType requestType, int statusCode, String errorString) {
    }

    @Override
    public void a(u volleyError) {
    }
}
