/*
 * Uses the same HSV scheme as the green-to-red formatter with the hue reversed, so the minimum is
 * red and the maximum green.
 */
package org.telsanix.components.valuebar.colors;

import android.graphics.Color;

public class RedToGreenFormatter implements BarColorFormatter {
    @Override
    public int getColor(float currentValue, float maxValue, float minValue) {
        // Hue is 120 minus the green-to-red hue; e.g. min 0, max 100, current 25 gives 30.
        float H = 120 - 120 * (maxValue-minValue-(currentValue-minValue)) / (maxValue-minValue); //hue
        float S = 1.0f; //saturation
        float B = 1.0f; //brightness

        float[] hsv = new float[3];
        hsv[0] = H;
        hsv[1] = S;
        hsv[2] = B;
        return Color.HSVToColor(hsv);
    }
}
