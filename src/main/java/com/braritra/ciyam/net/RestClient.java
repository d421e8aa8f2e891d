/*
 * Holds two shared HTTP clients, one async and one sync, each set up once with a 30-second timeout
 * and basic auth from AppSettings. Each get, post and cancel goes to one of them depending on
 * whether the calling thread has a looper, and relative paths are joined onto the configured API
 * base.
 */
package com.braritra.ciyam.net;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.braritra.ciyam.core.AppSettings;

import org.apache.http.auth.AuthScope;

public class RestClient {

    // The basic-auth credentials go with every request, so the server is reached over TLS only,
    // with its certificate checked against the trusted ones.
    private static final String PROTOCOL = "https";

    /**
     * Uses HTTP port 80 and the configured API port for HTTPS. AppSettings is read when the class
     * loads, so it must be ready first, and later credential or port changes don't reach these
     * clients.
     */
    private static AsyncHttpClient mAsyncClient = new AsyncHttpClient(80, AppSettings.apiPort());

    private static AsyncHttpClient mSyncClient = new SyncHttpClient(80, AppSettings.apiPort());

    static {
        mAsyncClient.setTimeout(30 * 1000);
        mAsyncClient.setBasicAuth(AppSettings.apiUKey(), AppSettings.apiPKey(), new AuthScope(AppSettings.apiDomain(), AppSettings.apiPort(), AuthScope.ANY_REALM));
        mSyncClient.setTimeout(30 * 1000);
        mSyncClient.setBasicAuth(AppSettings.apiUKey(), AppSettings.apiPKey(), new AuthScope(AppSettings.apiDomain(), AppSettings.apiPort(), AuthScope.ANY_REALM));
    }

    public static String getAbsoluteUrl(String relativeUrl) {
        return PROTOCOL + "://" + AppSettings.apiDomain() + '/' + AppSettings.apiUrl() + relativeUrl;
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        String fullUrl = getAbsoluteUrl(url);
        getClient().get(fullUrl, params, responseHandler);
    }

    public static void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        String fullUrl = getAbsoluteUrl(url);
        // Switches the caller's params to a JSON-streamed body, matching the application/json
        // content type.
        params.setUseJsonStreamer(true);
        getClient().post(context, fullUrl, null, params, "application/json", responseHandler);
    }

    public static void cancel(Context context) {
        // The client is also chosen by the calling thread, so a cancel from a looper thread
        // reaches only the async client's requests.
        getClient().cancelRequests(context, true);
    }

    public static void cancelAll() {
        getClient().cancelAllRequests(true);
    }

    private static AsyncHttpClient getClient() {
        if (Looper.myLooper() == null) {
            // A thread without a looper can't receive async callbacks, so use the sync client
            Log.d(RestClient.class.getSimpleName(), "looper is null");
            return mSyncClient;
        }
        Log.d(RestClient.class.getSimpleName(), "looper is NOT null");
        return mAsyncClient;
    }

    public static AsyncHttpClient newInstance() {
        // Each call builds a fresh client that cancel and cancelAll never reach, since those act
        // on the shared clients.
        AsyncHttpClient client = new SyncHttpClient(80, AppSettings.apiPort());
        client.setTimeout(30 * 1000);
        client.setBasicAuth(AppSettings.apiUKey(), AppSettings.apiPKey(), new AuthScope(AppSettings.apiDomain(), AppSettings.apiPort(), AuthScope.ANY_REALM));
        return client;
    }
}
