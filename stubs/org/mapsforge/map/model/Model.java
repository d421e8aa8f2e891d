// Stand-in for mapsforge's Model: the parts of the map view's state.
package org.mapsforge.map.model;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.map.model.common.PreferencesFacade;

public class Model {
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String ZOOM_LEVEL = "zoomLevel";

    public final DisplayModel displayModel = new DisplayModel();
    public final FrameBufferModel frameBufferModel = new FrameBufferModel();
    public final MapViewDimension mapViewDimension = new MapViewDimension();
    public final MapViewPosition mapViewPosition = new MapViewPosition();

    /**
     * Restores the position when the preferences hold one.
     */
    public void init(PreferencesFacade preferencesFacade) {
        if (preferencesFacade.contains(LATITUDE) && preferencesFacade.contains(LONGITUDE) && preferencesFacade.contains(ZOOM_LEVEL))
            mapViewPosition.setMapPosition(new MapPosition(new LatLong(preferencesFacade.getDouble(LATITUDE, 0), preferencesFacade.getDouble(LONGITUDE, 0)),
                    preferencesFacade.getByte(ZOOM_LEVEL, (byte) 0)));
    }
}
