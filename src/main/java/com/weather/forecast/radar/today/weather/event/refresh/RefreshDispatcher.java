package com.weather.forecast.radar.today.weather.event.refresh;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls RefreshListener.onRefreshEvent() on every listener in registration order (shared through AppState.refreshDispatcher).
 */
public class RefreshDispatcher {
    private List<RefreshListener> listeners = new ArrayList();

    public void addListener(RefreshListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(RefreshListener listener) {
        this.listeners.remove(listener);
    }

    public void dispatchRefresh() {
        // As in LifecycleDispatcher, an exception from a listener ends the loop and is swallowed.
        try {
            for (RefreshListener listener : this.listeners) {
                listener.onRefreshEvent();
            }
        } catch (Exception unused) {
        }
    }
}
