/*
 * Ties a waitable fragment to live connectivity reports and turns raw network error text into
 * localized messages. The fragment registers with LiveConnectivityManager in onResume and
 * unregisters in onPause, so it receives notifications only while resumed. Each notification is
 * recorded in isConnectionEnabled, and onConnectionAvailable fires when the connection is up.
 * showError routes every message through translateMessage before displaying it.
 */
package com.braritra.ciyam.fragments;

import android.content.Context;
import android.view.View;

import com.braritra.ciyam.R;

import org.telsanix.connectivity.ConnectivityObserver;
import org.telsanix.connectivity.LiveConnectivityManager;

public abstract class BaseConnectionRequiredFragment extends BaseWaitableFragment implements ConnectivityObserver {
    /**
     * Stays false until the first notification; a report of false clears it without any callback.
     */
    protected boolean isConnectionEnabled = false;

    @Override
    public void onResume() {
        super.onResume();
        LiveConnectivityManager.singleton(getActivity()).addObserver(this);
    }

    @Override
    public void manageNotification(boolean connectionEnabled) {
        isConnectionEnabled = connectionEnabled;
        if (connectionEnabled) {
            onConnectionAvailable();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LiveConnectivityManager.singleton(getActivity()).removeObserver(this);
    }

    /**
     * Lowercases msg and checks keywords in a fixed order, returning the string for the first
     * match. A null context, a null msg or no match returns msg unchanged. Because "connection" is
     * checked before "timed out", the text "Connection timed out" yields no_route_to_host, not
     * time_out.
     */
    public static String translateMessage(Context context, String msg) {
        if (context != null && msg != null) {
            if (msg.toLowerCase().contains("bad gateway")) {
                msg = context.getString(R.string.bad_gateway);
            } else if (msg.toLowerCase().contains("no route to host")) {
                msg = context.getString(R.string.no_route_to_host);
            } else if (msg.toLowerCase().contains("connection")) {
                msg = context.getString(R.string.no_route_to_host);
            } else if (msg.toLowerCase().contains("not found")) {
                msg = context.getString(R.string.no_route_to_host);
            } else if (msg.toLowerCase().contains("timed out")) {
                msg = context.getString(R.string.time_out);
            } else if (msg.toLowerCase().contains("internal")) {
                msg = context.getString(R.string.internal_server_error);
            }
        }
        return msg;
    }

    @Override
    protected void showError(String msg) {
        progressLayout.setVisibility(View.VISIBLE);
        spinner.stopSpinning();
        spinner.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);
        // Leaves the overlay in the same state as the base showError, but with the translated
        // text.
        messageView.setText(translateMessage(getActivity(), msg));
        percentView.setText("");
    }

    protected void setProgressPercent(String max, String current, int percent) {
        // current fills the first slot and max the second. For current "3", max "10" and percent
        // 30, the output is "(3)", the literal text between, "(10)", a newline and " 30 %".
        percentView.setText(String.format("(%s) از (%s) \n %d ", current, max, percent) + "%");
    }
}
