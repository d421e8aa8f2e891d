// Stand-in for mapsforge 0.5.1's MyLocationOverlay (with the fork's listener): takes fixes from the LocationManager, shows the last one and reports them.
package org.mapsforge.map.android.layer;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.model.MapViewPosition;

/**
 * This stub draws only the bitmap centred on the last fix. mapsforge's overlay also draws a circle
 * for the fix's accuracy, using default paints when none are given.
 */
public class MyLocationOverlay extends Layer implements LocationListener {
    private final LocationManager locationManager;
    private final MapViewPosition mapViewPosition;
    private final Bitmap bitmap;
    private Location lastLocation;
    private boolean myLocationEnabled;
    private boolean centerAtNextFix;
    private boolean snapToLocationEnabled;
    private OnLocationOverlayListeners onLocationOverlayListeners;

    public MyLocationOverlay(Context context, MapViewPosition mapViewPosition, Bitmap bitmap) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.mapViewPosition = mapViewPosition;
        this.bitmap = bitmap;
    }

    public static LatLong locationToLatLong(Location location) {
        return new LatLong(location.getLatitude(), location.getLongitude());
    }

    /**
     * Asks every enabled provider for fixes and tells the listener whether there was one. The
     * passive provider is left out, as it only passes on the others' fixes.
     */
    public boolean enableMyLocation(boolean centerAtFirstFix) {
        synchronized (this) {
            if (myLocationEnabled)
                locationManager.removeUpdates(this);
            myLocationEnabled = false;
            centerAtNextFix = centerAtFirstFix;
            for (String provider : locationManager.getProviders(true)) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    locationManager.requestLocationUpdates(provider, 0, 0, this);
                    myLocationEnabled = true;
                }
            }
        }
        if (onLocationOverlayListeners != null)
            onLocationOverlayListeners.onStartLocate(myLocationEnabled);
        return myLocationEnabled;
    }

    public synchronized void disableMyLocation() {
        if (myLocationEnabled) {
            myLocationEnabled = false;
            locationManager.removeUpdates(this);
            requestRedraw();
        }
    }

    public synchronized boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public synchronized void setSnapToLocationEnabled(boolean snapToLocationEnabled) {
        this.snapToLocationEnabled = snapToLocationEnabled;
    }

    public void setOnLocationOverlayListeners(OnLocationOverlayListeners onLocationOverlayListeners) {
        this.onLocationOverlayListeners = onLocationOverlayListeners;
    }

    /**
     * The map is centred on the first fix when asked to, and on every fix while snapping.
     */
    @Override
    public void onLocationChanged(Location location) {
        synchronized (this) {
            lastLocation = location;
            if (centerAtNextFix || snapToLocationEnabled) {
                centerAtNextFix = false;
                mapViewPosition.setCenter(locationToLatLong(location));
            }
        }
        requestRedraw();
        if (onLocationOverlayListeners != null)
            onLocationOverlayListeners.onReceiveLocation(location);
    }

    @Override
    public synchronized void draw(BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point topLeftPoint) {
        if (myLocationEnabled && lastLocation != null) {
            Point point = MercatorProjection.getPixelRelative(locationToLatLong(lastLocation),
                    MercatorProjection.getMapSize(zoomLevel, displayModel.getTileSize()), topLeftPoint);
            canvas.drawBitmap(bitmap, (int) point.x - bitmap.getWidth() / 2, (int) point.y - bitmap.getHeight() / 2);
        }
    }

    public interface OnLocationOverlayListeners {
        /**
         * startLocation is false when no location provider is enabled.
         */
        void onStartLocate(boolean startLocation);

        void onReceiveLocation(Location location);
    }
}
