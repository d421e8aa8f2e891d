/*
 * Parses a state list response into StateListJsonResponse with Gson for delivery through the base
 * class's callbacks.
 */
package com.braritra.ciyam.net;

import com.google.gson.Gson;
import com.braritra.ciyam.models.app.StateModel;

public class LoadStateResponseHandler extends LoadJsonDataResponseHandler<LoadStateResponseHandler.StateListJsonResponse> {

    public LoadStateResponseHandler(ILoadDataHandler<StateListJsonResponse> loadDataHandler) {
        super(loadDataHandler);
    }

    @Override
    protected StateListJsonResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
        // Success and failure bodies both go through this same parse, since isFailure is not
        // checked.
        return new Gson().fromJson(rawJsonData, StateListJsonResponse.class);
    }

    public class StateListJsonResponse extends JsonResponseModel<StateModel> {
    }
}
