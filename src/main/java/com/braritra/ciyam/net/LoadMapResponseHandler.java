/*
 * Parses a map list response into MapListJsonResponse with Gson and hands it to the listener
 * through the base class's status mapping.
 */
package com.braritra.ciyam.net;

import com.google.gson.Gson;
import com.braritra.ciyam.models.app.MapModel;

public class LoadMapResponseHandler extends LoadJsonDataResponseHandler<LoadMapResponseHandler.MapListJsonResponse> {

    public LoadMapResponseHandler(ILoadDataHandler<MapListJsonResponse> loadDataHandler) {
        super(loadDataHandler);
    }

    @Override
    protected MapListJsonResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
        // isFailure is ignored, so error bodies are parsed the same way.
        return new Gson().fromJson(rawJsonData, MapListJsonResponse.class);
    }

    public class MapListJsonResponse extends JsonResponseModel<MapModel> {
    }
}
