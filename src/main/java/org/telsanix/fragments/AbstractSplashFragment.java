/*
 * Shows the splash layout and, once its view exists, posts a delayed task that calls the host
 * activity's onSplashTimedOut after splashTime milliseconds. onAttach requires the host to
 * implement OnSplashTimedOutListener, and onDetach clears the listener, so a task that fires after
 * detaching only marks itself executed. onDestroy removes the task if it has not run yet.
 */
package org.telsanix.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.telsanix.R;

public class AbstractSplashFragment extends Fragment {
    /**
     * Subclasses must set this before onViewCreated, because the delay is read when the task is
     * posted.
     */
    protected int splashTime = 3000;
    private OnSplashTimedOutListener mOnSplashTimedOutListener;
    private Handler handler;
    private Runnable startNextActivity;
    private boolean isExecuted = false;

    public AbstractSplashFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        handler = new Handler();
        startNextActivity = new Runnable() {

            @Override
            public void run() {
                // The listener is null after detaching, so the callback is skipped then.
                if (mOnSplashTimedOutListener != null)
                    mOnSplashTimedOutListener.onSplashTimedOut();
                isExecuted = true;
            }
        };

        handler.postDelayed(startNextActivity, splashTime);


    }

    public static AbstractSplashFragment newInstance() {
        AbstractSplashFragment abstractSplashFragment = new AbstractSplashFragment();

        Bundle args = new Bundle();
        abstractSplashFragment.setArguments(args);

        return abstractSplashFragment;
    }

    public interface OnSplashTimedOutListener {
        public void onSplashTimedOut();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mOnSplashTimedOutListener = (OnSplashTimedOutListener) activity;

        } catch (ClassCastException e) {
            // Rethrows with a message naming the listener interface the host activity must
            // implement.
            throw new ClassCastException(activity.toString()
                    + " must implement OnSplashTimedOutListener");
        }


    }
    @Override
    public void onDetach() {
        super.onDetach();

        mOnSplashTimedOutListener = null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a still-pending task from firing after the fragment is destroyed.
        if (!isExecuted) {
            handler.removeCallbacks(startNextActivity);
        }
    }
}
