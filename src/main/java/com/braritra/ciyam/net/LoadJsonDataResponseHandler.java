/*
 * Bridges the HTTP library's JSON handler to an ILoadDataHandler. Subclasses supply parseResponse,
 * and this class forwards start, cancel and finish events and maps each response to either
 * onRequestSuccess or onRequestFailure. Listener exceptions thrown during success handling are
 * caught and printed, not rethrown.
 */
package com.braritra.ciyam.net;

import com.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class LoadJsonDataResponseHandler<T> extends BaseJsonHttpResponseHandler<T> {

    /**
     * Built from getClass(), so log entries carry the concrete subclass name.
     */
    protected final Logger LOGGER = LoggerFactory.getLogger(getClass());
    protected final ILoadDataHandler<T> loadDataHandler;

    public LoadJsonDataResponseHandler(ILoadDataHandler<T> loadDataHandler) {
        this.loadDataHandler = loadDataHandler;
    }

    @Override
    public void onCancel() {
        // Each lifecycle override runs the library's own handling before notifying the listener.
        super.onCancel();
        loadDataHandler.onRequestCancel();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        loadDataHandler.onRequestFinish();
    }

    @Override
    public void onStart() {
        super.onStart();
        loadDataHandler.onRequestStart();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, T response) {
        log("The return status code : " + statusCode);
        try {
            // Only 200 counts as success, and any other code reaching here is a failure. For
            // example, 204 gives onRequestFailure(204, raw body), since the default case passes
            // the unparsed JSON text as the message.
            switch (statusCode) {
                case 200:
                    loadDataHandler.onRequestSuccess(response);
                    break;
                case 404: // not found
                    loadDataHandler.onRequestFailure(404, "لینک مورد نظر موجود نیست");
                    break;
                case 403: // forbidden access
                    loadDataHandler.onRequestFailure(403, "دسترسی غیر مجاز");
                    break;
                case 401: // unauthorized
                    loadDataHandler.onRequestFailure(401, "دسترسی غیر مجاز");
                    break;
                default:
                    loadDataHandler.onRequestFailure(statusCode, rawJsonResponse);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, T errorResponse) {
        // The message falls back to a fixed text when there is no throwable or it has no message.
        loadDataHandler.onRequestFailure(statusCode, (throwable != null && throwable.getMessage() != null ? throwable.getMessage() : "خطا در برقراری ارتباط"));
        assert throwable != null;
        logError(throwable.getMessage());
        throwable.printStackTrace();
    }

    protected void log(String msg) {
        LOGGER.info(msg);
    }

    protected void logError(String error) {
        LOGGER.error(error);
    }
}
