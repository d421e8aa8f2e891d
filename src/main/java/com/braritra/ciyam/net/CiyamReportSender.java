/*
 * Crash-report sender that turns each collected report into JSON and posts it through the shared
 * REST client. The reply is ignored, so a failed delivery is not reported back.
 */
package com.braritra.ciyam.net;

import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

public class CiyamReportSender implements ReportSender {
    @Override
    public void send(Context context, CrashReportData errorContent) throws ReportSenderException {
        RequestParams params = new RequestParams();
        // Gson serializes the whole report into one string under the data key.
        params.put("data", new Gson().toJson(errorContent));
        RestClient.post(context, "crash-report", params, new JsonHttpResponseHandler() {
            @Override
            public boolean getUseSynchronousMode() {
                return false;
            }
        });

    }
}
