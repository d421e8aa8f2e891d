package org.telsanix.utils;

import android.util.Patterns;

public class ValidateUtils
{
    public static boolean isValidEmail(String email)
    {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * True for the hex forms Color.parseColor reads, #RRGGBB and #AARRGGBB; false for null.
     */
    public static boolean isValidHexColor(String color)
    {
        return color != null && color.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})");
    }
}
