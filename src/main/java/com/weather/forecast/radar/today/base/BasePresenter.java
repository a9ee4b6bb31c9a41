/*
 * Holds the presenter's view between attachView and detachView. getView returns null after a
 * detach, so callers check it before use.
 */
package com.weather.forecast.radar.today.base;

public abstract class BasePresenter<V extends BaseView> {
    private V view;

    public void attachView(V mvpView) {
        view = mvpView;
    }

    public void detachView() {
        view = null;
    }

    public V getView() {
        return view;
    }
}
