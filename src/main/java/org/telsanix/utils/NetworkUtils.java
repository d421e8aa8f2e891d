/*
 * Answers whether Wi-Fi or mobile data can be used, each check asking the connectivity service
 * again for that transport's NetworkInfo.
 */
package org.telsanix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils
{
    public static boolean isWifiAvailable(Context context)
    {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi != null && mWifi.isAvailable();
    }

    /**
     * Available only means a connection is possible; connected means it can carry data now. A
     * device without the transport has no info for it, which reads as neither.
     */
    public static boolean isWifiConnected(Context context)
    {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi != null && mWifi.isConnected();
    }

    /**
     * Mirrors the Wi-Fi pair for TYPE_MOBILE, so a device with no mobile radio reports false from
     * both.
     */
    public static boolean isMobileDataAvailable(Context context)
    {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mMobile = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return mMobile != null && mMobile.isAvailable();
    }

    public static boolean isMobileDataConnected(Context context)
    {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mMobile = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return mMobile != null && mMobile.isConnected();
    }

    /**
     * True when either transport is both available and connected; Wi-Fi is checked first, so
     * mobile is queried only when Wi-Fi fails. The checks run one after another, so the network
     * state can change between them.
     */
    public static boolean checkInternetAvailableAndConnected(Context context)
    {
        if ((isWifiAvailable(context) && isWifiConnected(context))
                || (isMobileDataAvailable(context) && isMobileDataConnected(context)))
            return true;
        return false;
    }
}
