/*
 * Starts location updates from the enabled GPS and network providers, shows a wait message while a
 * fix is pending, and stops updates on pause. Fixes go to onLocationChanged, which this class
 * leaves to subclasses.
 */
package com.braritra.ciyam.fragments;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.braritra.ciyam.R;
import com.braritra.ciyam.core.DialogUtils;

import java.util.List;

public abstract class BaseLocationFragment extends BaseWaitableFragment implements LocationListener {

    protected boolean findMyLocation() {
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Passing true restricts the list to providers that are currently enabled.
        List<String> names = locationManager.getProviders(true);

        boolean isProviderEnable = false;
        for (String name : names) {
            if (LocationManager.GPS_PROVIDER.equals(name) || LocationManager.NETWORK_PROVIDER.equals(name)) {
                // Zero time and zero distance ask for every update the provider produces.
                long minTime = 0;
                float minDistance = 0;
                // Runs once per matching provider, so with both providers enabled the same message
                // is set twice.
                showWait(getString(R.string.determine_your_location));
                locationManager.requestLocationUpdates(name, minTime, minDistance, this);
                isProviderEnable = true;
            }
        }
        // Tells the user when neither provider is enabled; the false return lets the caller skip
        // waiting.
        if (!isProviderEnable)
            DialogUtils.showMessageDialog(getActivity(), getString(R.string.no_location_provider_available));
        return isProviderEnable;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            // Clearing the manager means updates do not restart by themselves; findMyLocation must
            // run again after the fragment comes back.
            locationManager = null;
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }


    /**
     * Both start at 0, and nothing in this class writes them.
     */
    protected double mLatitude = 0;
    protected double mLongitude = 0;
    protected LocationManager locationManager;
}
