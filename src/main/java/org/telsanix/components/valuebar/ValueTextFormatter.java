package org.telsanix.components.valuebar;

/**
 * An interface for formatting values as text.
 */
public interface ValueTextFormatter {

    public String getMinVal(float f_val);
	public String getMaxVal(float f_val);
	/**
	 * Builds the label for val within the current range bounds.
	 */
	public String getValueText(float min_val, float max_val, float val);
}
