package org.telsanix.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its observers whether the device has a connection. ConnectivityReceiver, registered in the
 * manifest for connectivity broadcasts, reports each change through notifyConnectionChange.
 */
public class LiveConnectivityManager {

    private static LiveConnectivityManager instance;

    private final Context context;
    private final List<ConnectivityObserver> observers = new ArrayList<ConnectivityObserver>();
    private boolean connectionEnabled;

    private LiveConnectivityManager(Context context) {
        this.context = context;
        connectionEnabled = isConnectionEnabled();
    }

    /**
     * One manager per application.
     */
    public static synchronized LiveConnectivityManager singleton(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new LiveConnectivityManager(appContext);
        }
        return instance;
    }

    public boolean isConnectionEnabled() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The observer is kept once, however often it is added, and is told the current state at once.
     */
    public void addObserver(ConnectivityObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
        observer.manageNotification(isConnectionEnabled());
    }

    public void removeObserver(ConnectivityObserver observer) {
        observers.remove(observer);
    }

    /**
     * Tells the observers when the state differs from the one the last broadcast found; an observer
     * may remove itself while it is told.
     */
    public void notifyConnectionChange() {
        boolean enabled = isConnectionEnabled();
        if (enabled != connectionEnabled) {
            connectionEnabled = enabled;
            for (ConnectivityObserver observer : new ArrayList<ConnectivityObserver>(observers)) {
                observer.manageNotification(enabled);
            }
        }
    }
}
