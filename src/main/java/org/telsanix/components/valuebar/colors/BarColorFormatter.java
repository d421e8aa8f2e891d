/*
 * Contract for choosing a color int for a value within a minimum-to-maximum range.
 */
package org.telsanix.components.valuebar.colors;

public interface BarColorFormatter {
    public int getColor(float currentValue, float maxValue, float minValue);
}
