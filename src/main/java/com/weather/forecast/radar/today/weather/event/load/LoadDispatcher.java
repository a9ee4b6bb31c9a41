package com.weather.forecast.radar.today.weather.event.load;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls LoadListener.onLoad() on every listener in registration order (shared through AppState.loadDispatcher).
 */
public class LoadDispatcher {
    private List<LoadListener> listeners = new ArrayList();

    public void addListener(LoadListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(LoadListener listener) {
        this.listeners.remove(listener);
    }

    public void dispatchLoad() {
        // As in LifecycleDispatcher, an exception from a listener ends the loop and is swallowed.
        try {
            for (LoadListener listener : this.listeners) {
                listener.onLoad();
            }
        } catch (Exception unused) {
        }
    }
}
