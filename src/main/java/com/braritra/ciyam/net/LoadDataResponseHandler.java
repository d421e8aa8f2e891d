/*
 * Base listener with empty defaults for every callback except onRequestSuccess, so a subclass
 * implements only the result and overrides the others as needed.
 */
package com.braritra.ciyam.net;

public abstract class LoadDataResponseHandler<T> implements ILoadDataHandler<T> {
    @Override
    public void onRequestStart() {

    }

    @Override
    public void onRequestCancel() {

    }

    @Override
    public void onRequestFinish() {

    }

    @Override
    public void onRequestFailure(int code, String message) {

    }

}
