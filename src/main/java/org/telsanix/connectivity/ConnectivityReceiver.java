/*
 * Forwards every broadcast it receives, without reading the intent, to the shared
 * LiveConnectivityManager so that it notifies about a connection change.
 */
package org.telsanix.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectivityReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        LiveConnectivityManager.singleton(context).notifyConnectionChange();
    }
}
