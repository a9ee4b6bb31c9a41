/*
 * Keeps a list of LifecycleListener objects and calls the matching method on each, in the order
 * they were added, for resume, pause and destroy events. A listener added twice is called twice,
 * and remove drops only its first entry.
 */
package com.weather.forecast.radar.today.weather.event.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class LifecycleDispatcher {
    private List<LifecycleListener> listeners = new ArrayList();

    public void addListener(LifecycleListener lifecycleListener) {
        this.listeners.add(lifecycleListener);
    }

    public void removeListener(LifecycleListener lifecycleListener) {
        this.listeners.remove(lifecycleListener);
    }

    public void dispatchResume() {
        // Any exception, including a ConcurrentModificationException from a listener that adds or
        // removes one during the loop, is swallowed and ends the loop, so later listeners miss
        // that event.
        try {
            for (LifecycleListener listener : this.listeners) {
                listener.onResumeEvent();
            }
        } catch (Exception unused) {
        }
    }

    public void dispatchPause() {
        try {
            for (LifecycleListener listener : this.listeners) {
                listener.onPauseEvent();
            }
        } catch (Exception unused) {
        }
    }

    public void dispatchDestroy() {
        try {
            for (LifecycleListener listener : this.listeners) {
                listener.onDestroyEvent();
            }
        } catch (Exception unused) {
        }
    }
}
