/*
 * A listener for FeedbackJson replies whose five callbacks are all empty, so a request using it
 * runs and its outcome, success or failure, is discarded.
 */
package com.braritra.ciyam.net;

public class RegisterResponseHandler
        implements ILoadDataHandler<PostFeedbackResponseHandler.FeedbackJson> {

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
    public void onRequestSuccess(PostFeedbackResponseHandler.FeedbackJson result) {

    }

    @Override
    public void onRequestFailure(int code, String message) {

    }
}
