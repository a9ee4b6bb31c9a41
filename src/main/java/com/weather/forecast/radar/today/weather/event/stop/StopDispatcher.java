package com.weather.forecast.radar.today.weather.event.stop;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls StopListener.onStopEvent() on every listener in registration order (shared through AppState.stopDispatcher).
 */
public class StopDispatcher {
    private List<StopListener> listeners = new ArrayList();

    public void addListener(StopListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(StopListener listener) {
        this.listeners.remove(listener);
    }

    public void dispatchStop() {
        // As in LifecycleDispatcher, an exception from a listener ends the loop and is swallowed.
        try {
            for (StopListener listener : this.listeners) {
                listener.onStopEvent();
            }
        } catch (Exception unused) {
        }
    }
}
