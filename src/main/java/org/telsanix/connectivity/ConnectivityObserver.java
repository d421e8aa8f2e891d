/*
 * Callback that is told whether connectivity is currently active.
 */
package org.telsanix.connectivity;

public interface ConnectivityObserver {

    public void manageNotification(boolean isConnectivityActive);
}
