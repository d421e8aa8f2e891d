package org.telsanix.activities;

import org.telsanix.fragments.AbstractSplashFragment;

/**
 * To be subclassed by activities that show a splash fragment and need to be
 * notified when its time is out.
 */
public abstract class BaseFragmentSplashActivity extends BaseFragmentActivity
		implements AbstractSplashFragment.OnSplashTimedOutListener {

}
