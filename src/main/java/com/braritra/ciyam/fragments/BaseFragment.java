/*
 * Common base for the app's fragments. It supplies defaults for IFragmentDetail, enables the
 * options menu and hides the item ids a subclass lists. It also reads an optional instance-type
 * argument and reports itself to the hosting MainActivity each time it resumes. Logging goes to an
 * SLF4J logger named after the concrete subclass.
 */
package com.braritra.ciyam.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.braritra.ciyam.MainActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseFragment extends Fragment implements IFragmentDetail {

    public static final String ARG_INSTANCE_TYPE_PARAM = "instance_type";

    Logger LOG = LoggerFactory.getLogger(this.getClass());

    /**
     * Stays -1 when there are no arguments or the key is absent.
     */
    protected Integer mInstanceType = -1;

    public MainActivity getSuperActivity() {
        // Casts the host, so a fragment hosted by another activity type throws ClassCastException
        // here; before attach, getActivity() is null and this returns null.
        return (MainActivity) getActivity();
    }

    @Override
    public boolean getShowHomeAsUp() {
        return false;
    }

    @Override
    public boolean needConnection() {
        return false;
    }

    @Override
    public void onConnectionAvailable() {

    }

    @Override
    public int[] getHiddenMenuItems() {
        return new int[]{};
    }

    @Override
    public void onResume() {
        super.onResume();
        log("Resume fragment");
        // Lets the activity update itself for this fragment on every resume, including a return
        // from the back stack.
        getSuperActivity().updateFragment(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Ids absent from the menu are skipped.
        for (int i : getHiddenMenuItems()) {
            MenuItem item = menu.findItem(i);
            if (item != null) {
                item.setVisible(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never invoked and the listed items stay
        // visible.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mInstanceType = getArguments().getInt(ARG_INSTANCE_TYPE_PARAM, -1);
        }
    }

    protected void log(String msg) {
        LOG.info(msg);
    }

    /**
     * msg is a String.format pattern; a call with exactly two Strings binds to log(String, String)
     * instead, because that overload is more specific.
     */
    protected void log(String msg, Object... params) {
        LOG.info(String.format(msg,params));
    }


    protected void log(String key, String msg) {
        // SLF4J treats key as the pattern and msg as its argument, so msg appears only where key
        // contains {}.
        LOG.info(key, msg);
    }

}
