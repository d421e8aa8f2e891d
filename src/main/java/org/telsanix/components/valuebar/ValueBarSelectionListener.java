package org.telsanix.components.valuebar;

/**
 * Callback methods for the custom {@link ValueBar} class.
 */
public interface ValueBarSelectionListener {

    /**
     * Called when the value changes while the user is sliding the value bar selector.
     */
    public void onSelectionUpdate(float newValue, float newMinValue, float newMaxValue, ValueBar valueBar);

    /**
     * Called when the user has selected a value, or has slid the value bar selector and let go.
     */
    public void onValueSelected(float newValue, float newMinValue, float newMaxValue, ValueBar valueBar);
}
