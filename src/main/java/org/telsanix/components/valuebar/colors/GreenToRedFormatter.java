/*
 * Colors a value by HSV hue at full saturation and brightness, moving from green at the minimum to
 * red at the maximum.
 */
package org.telsanix.components.valuebar.colors;

import android.graphics.Color;

public class GreenToRedFormatter implements BarColorFormatter {
    @Override
    public int getColor(float currentValue, float maxValue, float minValue) {
        // Hue is 120 times the remaining fraction (max−current)/(max−min); e.g. min 0, max 100,
        // current 25 gives 90.
        float H = 120 * (maxValue-minValue-(currentValue-minValue)) / (maxValue-minValue); //hue
        float S = 1.0f; //saturation
        float B = 1.0f; //brightness

        float[] hsv = new float[3];
        hsv[0] = H;
        hsv[1] = S;
        hsv[2] = B;
        return Color.HSVToColor(hsv);

    }
}
