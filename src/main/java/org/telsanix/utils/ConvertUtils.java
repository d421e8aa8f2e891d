/*
 * Converts degree-and-minute strings to decimal degrees, strips non-digits from text and turns
 * knots into km/h.
 */
package org.telsanix.utils;

public class ConvertUtils
{
    /**
     * Reads the first two characters as degrees and the rest, minus the last two, as minutes; e.g.
     * "3530.00xx" gives 35 + 30/60 = 35.5.
     */
    public static double convertDesimalDegreeStringToDegreeValue(String degree)
    {
        String sDeg = degree.substring(0, 2);
        String sMin = degree.substring(2, degree.length() - 2);
        double deg = Double.parseDouble(sDeg);
        double min = Double.parseDouble(sMin);
        deg += min / 60;
        return deg;
    }

    public static String splitNumbers(String longitude)
    {
        char arr[] = longitude.toCharArray();
        String result = "";
        for (char c : arr)
        {
            if (Character.isDigit(c))
                result += c;
        }
        return result;
    }

    public static double knotToKilometerPerHour(double knot)
    {
        return 1.852 * knot;
    }
}
