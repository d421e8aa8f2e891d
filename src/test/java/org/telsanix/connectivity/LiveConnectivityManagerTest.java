/*
 * Drives the process-wide LiveConnectivityManager under Robolectric by faking a loss of network,
 * then checks what its ConnectivityObserver callbacks receive. loseConnection clears the shadow
 * ConnectivityManager's active network, broadcasts CONNECTIVITY_ACTION and runs the main looper,
 * so the manager has reacted before the assertions run. The tests expect each addObserver call to
 * report the current state at once, and a later change to be reported only when the state really
 * changes.
 */
package org.telsanix.connectivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LiveConnectivityManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void loseConnection() {
        // With no active network info the manager should treat the device as offline. Before this
        // call the tests expect it to report connected.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the work the broadcast queued on the main looper, so the manager's receiver has
        // handled it before this method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anAddedObserverIsToldTheStateAtOnceAndEachLaterChangeOnce() {
        final List<Boolean> told = new ArrayList<Boolean>();
        ConnectivityObserver observer = new ConnectivityObserver() {
            @Override
            public void manageNotification(boolean isConnectivityActive) {
                told.add(isConnectivityActive);
            }
        };
        LiveConnectivityManager.singleton(app).addObserver(observer);
        // The same observer is added twice. Each add reports the state again, but the observer
        // must be held only once, so it gets a single false below.
        LiveConnectivityManager.singleton(app).addObserver(observer);

        loseConnection();
        // The second loss is no change of state, so it must report nothing.
        loseConnection();

        // The trace: true from the first add, true from the second add, false from the first loss,
        // and nothing from the second loss.
        assertEquals(Arrays.asList(true, true, false), told);
    }

    @Test
    public void anObserverRemovingItselfWhileToldLeavesTheOthersTold() {
        final List<String> told = new ArrayList<String>();
        final LiveConnectivityManager manager = LiveConnectivityManager.singleton(app);
        manager.addObserver(new ConnectivityObserver() {
            @Override
            public void manageNotification(boolean isConnectivityActive) {
                told.add("first " + isConnectivityActive);
                if (!isConnectivityActive) {
                    // Removing itself inside the callback must not cut the notification loop
                    // short: the second observer must still get false.
                    manager.removeObserver(this);
                }
            }
        });
        manager.addObserver(new ConnectivityObserver() {
            @Override
            public void manageNotification(boolean isConnectivityActive) {
                told.add("second " + isConnectivityActive);
            }
        });

        loseConnection();

        // Each add gives one true. The loss then reaches the observers in the order they were
        // added.
        assertEquals(Arrays.asList("first true", "second true", "first false", "second false"), told);
    }
}
