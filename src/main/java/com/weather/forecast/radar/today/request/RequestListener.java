package com.weather.forecast.radar.today.request;

public interface RequestListener {


    /**
     * code carries the requestTag from sendTypedRequestWithTag, and an empty string otherwise.
     */
    void onSuccess(RequestType requestType, String response, String code);

    void onError(RequestType requestType, int errCode, String errorMessage);

}
