package com.weather.forecast.radar.today.request;

public interface RequestListener {


    /**
     * requestTag is the one given to sendTypedRequestWithTag, and an empty string otherwise.
     */
    void onSuccess(RequestType requestType, String response, String requestTag);

    void onError(RequestType requestType, int errCode, String errorMessage);

}
