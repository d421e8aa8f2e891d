/*
 * Drives a progress overlay inside the fragment's layout, made of a spinner, a message line and a
 * percent line. onViewCreated finds these views under progress_layout and hides the overlay, so
 * every subclass layout needs those ids or the lookups throw. The show and hide methods then
 * switch the overlay between waiting, error and hidden states.
 */
package com.braritra.ciyam.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.braritra.ciyam.R;

import org.telsanix.components.PersianTextView;

public abstract class BaseWaitableFragment extends BaseFragment {
    protected boolean isRunning = false;
    protected ProgressWheel spinner;
    protected RelativeLayout progressLayout;
    protected PersianTextView messageView, percentView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressLayout = (RelativeLayout) view.findViewById(R.id.progress_layout);
        // Looked up under progressLayout, so these ids must sit inside it.
        spinner = (ProgressWheel) progressLayout.findViewById(R.id.spinner);
        messageView = (PersianTextView) progressLayout.findViewById(R.id.message);
        percentView = (PersianTextView) progressLayout.findViewById(R.id.percent);
        percentView.setText("");
        progressLayout.setVisibility(View.GONE);
    }

    protected void showWait(String msg) {
        progressLayout.setVisibility(View.VISIBLE);
        // Restores the spinner that showError sets to GONE, so waiting works again after an error.
        spinner.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.VISIBLE);
        spinner.spin();
        messageView.setText(msg);
        percentView.setText("");
    }

    protected void hideWait() {
        // Leaves the spinner's own visibility unchanged; hiding progressLayout is enough to hide
        // it.
        spinner.stopSpinning();
        percentView.setText("");
        messageView.setText("");
        progressLayout.setVisibility(View.GONE);
    }

    protected void showError(String msg) {
        progressLayout.setVisibility(View.VISIBLE);
        spinner.stopSpinning();
        // Removes the spinner from the layout so only the message shows.
        spinner.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(msg);
        percentView.setText("");
    }

    protected void showMessage(String msg){
        // Changes text only; the message is seen only if the overlay is already visible.
        messageView.setText(msg);
        percentView.setText("");
    }
}
