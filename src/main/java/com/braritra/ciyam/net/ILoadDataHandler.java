/*
 * Lifecycle and outcome callbacks that response handlers forward a request's events to.
 */
package com.braritra.ciyam.net;

public interface ILoadDataHandler<T> {

    void onRequestStart();

    void onRequestCancel();

    void onRequestFinish();

    void onRequestSuccess(T result);

    void onRequestFailure(int code, String message);

}
