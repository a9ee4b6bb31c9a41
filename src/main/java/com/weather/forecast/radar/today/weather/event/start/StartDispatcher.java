package com.weather.forecast.radar.today.weather.event.start;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls StartListener.onStartEvent() on every listener in registration order (shared through AppState.startDispatcher).
 */
public class StartDispatcher {
    private List<StartListener> listeners = new ArrayList();

    public void addListener(StartListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(StartListener listener) {
        this.listeners.remove(listener);
    }

    public void dispatchStart() {
        // As in LifecycleDispatcher, an exception from a listener ends the loop and is swallowed.
        try {
            for (StartListener listener : this.listeners) {
                listener.onStartEvent();
            }
        } catch (Exception unused) {
        }
    }
}
