/*
 * Computes five sun-based times of the current day once, in the constructor, for a fixed longitude
 * and latitude, and stores them as hh:mm:ss strings that the getters only return. For each event,
 * sun() gives the local transit time and the sun's declination for a month, day and hour, and
 * loc2hor() turns a zenith angle into an hour angle in hours. Morning events are transit minus
 * that hour angle, evening events transit plus it. Each event is computed twice, the second pass
 * feeding the first estimate back in as the hour. hms() formats the result.
 */
package org.telsanix.farsi;

import java.util.Date;

public class OghatHelper {

    /**
     * Filled only by the constructor, so an instance holds the times of the day it was created.
     */
    private String azanSob;
    private String tolo;
    private String azanZohr;
    private String ghorob;
    private String azanMaghreb;

    private final Date currentDate;
    private int day;
    private int month;
    private int year;


    public OghatHelper() {
        // get the current date
        currentDate = new Date();

        // get the day
        day = currentDate.getDay();

        // the following line is quick and dirty way
        // to handle the error in the old Date class
        if (currentDate.getYear() == 0) {
            year = 2000;
        } else {
            year = currentDate.getYear();
        }
        if (year < 1000) {
            year += 2000;
        }


        // convert gregorian date to persian ####################

        year = (month < 3 || (month == 3 && day < 21)) ? year - 622 : year - 621;
        switch (month) {
            case 1: {
                if (day < 21) {
                    month = 10;
                    day += 10;
                } else {
                    month = 11;
                    day -= 20;
                }
            }
            break;
            case 2: {
                if (day < 20) {
                    month = 11;
                    day += 11;
                } else {
                    month = 12;
                    day -= 19;
                }
            }
            break;
            case 3: {
                if (day < 21) {
                    month = 12;
                    day += 9;
                } else {
                    month = 1;
                    day -= 20;
                }
            }
            break;
            case 4: {
                if (day < 21) {
                    month = 1;
                    day += 11;
                } else {
                    month = 2;
                    day -= 20;
                }
            }
            break;
            case 6: {
                if (day < 22) {
                    month = month - 3;
                    day += 10;
                } else {
                    month = month - 2;
                    day -= 21;
                }
            }
            break;
            case 9: {
                if (day < 23) {
                    month = month - 3;
                    day += 9;
                } else {
                    month = month - 2;
                    day -= 22;
                }
            }
            break;
            case 10: {
                if (day < 23) {
                    month = month - 3;
                    day += 8;
                } else {
                    month = month - 2;
                    day -= 22;
                }
            }
            break;
            case 12: {
                if (day < 22) {
                    month = month - 3;
                    day += 9;
                } else {
                    month = month - 2;
                    day -= 21;
                }
            }
            break;
        }

        month = currentDate.getMonth() + 1;


        // All the sun computations below take their month and day from SolarCalendar's getMonth
        // and getDate.
        SolarCalendar sc = new SolarCalendar();

        int m =sc.getMonth();
        int d =sc.getDate();

        // location coordinates
        double lg = 59.58;//east +
        double lat = 36.31;//north +
        double h0;
        double[] out;
        double zr;
        double ha;
        double t1, t2, t3, t4;

        // Fajr
        h0 = 4;
        // The first guess is hour 4; zenith 108 means the sun is 18° below the horizon, reached
        // before transit, so the hour angle is subtracted.
        out = sun(m, d, h0, lg);
        zr = out[0];
        double delta = out[1];
        ha = loc2hor(90 + 18, delta, lat);
        t1 = zr - ha;
        t1 = Round(t1, 24);
        // Second pass at the first estimate, because the declination and transit shift during the
        // day.
        out = sun(m, d, t1, lg);
        zr = out[0];
        delta = out[1];
        ha = loc2hor(90 + 18, delta, lat);
        // Adds 0.025 h, which is 90 seconds, before wrapping into 0–24.
        t1 = Round((zr - ha) + 0.025, 24);
        azanSob = hms(t1, m);

        // Toloo
        t1 = 6;
        // Zenith 90.833 puts the sun 0.833° below the horizon; the first guess is hour 6 and the
        // event is before transit.
        out = sun(m, d, t1, lg);
        zr = out[0];
        delta = out[1];
        ha = loc2hor(90 + 0.833, delta, lat);
        t2 = Round(zr - ha, 24);
        out = sun(m, d, t2, lg);
        zr = out[0];
        delta = out[1];
        ha = loc2hor(90 + 0.833, delta, lat);
        // The 0.008 h offset is about 29 seconds.
        t2 = Round((zr - ha) + 0.008, 24);
        tolo = hms(t2, m);

        // Azan Zohr
        t3 = 12;
        // Only the transit time is needed here; the second call evaluates at the first transit
        // estimate. The added 0.01 h is 36 seconds.
        out = sun(m, d, t3, lg);
        zr = out[0];
        out = sun(m, d, zr, lg);
        zr = out[0];
        double azanZohrDiff = 0.01;
        zr += azanZohrDiff;
        azanZohr = hms(zr, m);

        // Ghorob
        t3 = 18;
        // Same zenith as the morning case, but after transit, so the hour angle is added; the
        // first guess is hour 18 and 0.014 h (about 50 s) is subtracted.
        out = sun(m, d, t3, lg);
        zr = out[0];
        delta = out[1];
        ha = loc2hor(90 + 0.833, delta, lat);
        t3 = Round(zr + ha, 24);
        out = sun(m, d, t3, lg);
        zr = out[0];
        delta = out[1];
        ha = loc2hor(90 + 0.833, delta, lat);
        double ghorobDiff = 0.014;
        t3 = Round((zr + ha) - ghorobDiff, 24);
        ghorob = hms(t3, m);

        // Azan Maghreb
        h0 = 18.5;
        // Zenith 94.3 is 4.3° below the horizon after transit; the first guess is hour 18.5 and
        // 0.013 h (about 47 s) is added.
        out = sun(m, d, h0, lg);
        zr = out[0];
        delta = out[1];
        ha = loc2hor(90 + 4.3, delta, lat);
        t4 = Round(zr + ha, 24);
        out = sun(m, d, t4, lg);
        zr = out[0];
        delta = out[1];
        ha = loc2hor(90 + 4.3, delta, lat);
        double azanMaghrebDiff = 0.013;
        t4 = Round((zr + ha) + azanMaghrebDiff, 24);
        azanMaghreb = hms(t4, m);

    }

    public String getAzanSob() {
        return azanSob;
    }

    public String getTolo() {
        return tolo;
    }

    public String getAzanZohr() {
        return azanZohr;
    }

    public String getGhorob() {
        return ghorob;
    }

    public String getAzanMaghreb() {
        return azanMaghreb;
    }

    /**
     * Degree-based trig helpers: the inputs of the forward functions and the results of the
     * inverse functions are in degrees.
     */
    private double sind(double x) {
        return Math.sin(Math.PI / 180 * x);
    }

    private double cosd(double x) {
        return Math.cos(Math.PI / 180 * x);
    }

    private double tand(double x) {
        return Math.tan(Math.PI / 180 * x);
    }

    private double atand(double x) {
        return (Math.atan(x) * 180 / Math.PI);
    }

    private double asind(double x) {
        return (Math.asin(x) * 180 / Math.PI);
    }

    private double acosd(double x) {
        return (Math.acos(x) * 180 / Math.PI);
    }

    /**
     * Solves cos z = sin d·sin p + cos d·cos p·cos H for H and divides by 15° per hour; e.g. z 90,
     * d 0 gives 90°, i.e. 6 hours. If the ratio leaves [−1, 1], Math.acos returns NaN and that
     * propagates.
     */
    private double loc2hor(double z, double d, double p) {
        double ha = cosd(z) - sind(d) * sind(p);
        ha = acosd(ha / cosd(d) / cosd(p));
        return (ha / 15);
    }

    /**
     * Wraps x into [0, modulus); Java's % keeps the sign of x, so −1.5 becomes 22.5 and 25.5
     * becomes 1.5.
     */
    private double Round(double x, double modulus) {
        double tmp = x % modulus;
        if (tmp < 0)
            tmp += modulus;
        return tmp;
    }

    private double[] sun(double m, double d, double h, double lg)
            // this function returns right ascension and declination of sun in
            // local coordinate system.

            // m and d are current month and day number respectively.
            // h is solar local time , ie for mean sun we compute lt rather than
            // lst.
            // lg is your location longitude in deg. east is +, west is -.
            // -- output:
            // zr returns apparent sun right ascension in hours (rounded to 24)
            // delta returns apparent sun declination in degrees.

    {
        double[] out = new double[2];

        // Day count of the year plus the fraction of the day, with the first six months at 31 days
        // and later ones at 30; e.g. m 7, d 1, h 12 gives 186 + 1 + 0.5 = 187.5.
        double d1;
        if (m < 7)
            d1 = (m - 1) * 31 + d + (h) / 24;
        else
            d1 = (6 + (m - 1) * 30) + d + h / 24;


        double M = 74.2023 + .98560026 * d1;
        double L = -2.75043 + .98564735 * d1;

        // Whole days and the day fraction advance at different rates, so d1 is split with floor
        // and %1; the longitude is added in hours.
        double lst = 8.3162159
                + .065709824 * Math.floor(d1)
                + 24.06570984 * ((d1) % 1) + (lg) / 15;

        double e = 0.01670650;
        double omega = 4.85131 - .052954 * d1;

        //  oblquity of ecliptic, ring computation of nutation are neglected.
        //  Also secular variation in oblquity is neglected.
        // See meeus book, Astronomical Algorithms for details.

        double ep = 23.4384717 + .00256 * cosd(omega);

        // Find sun's true anomaly v, through Kepler eq.
        // u is found by iteration.
        double ed = e * 180 / Math.PI;
        // Newton iteration on Kepler's equation u − e·sin u = M, run four times; ed is e converted
        // to degrees because u is in degrees.
        double u = M;
        for (double i = 1; i < 5; i++)
            u = u - (u - ed * sind(u) - M) / (1 - e * cosd(u));

        // True anomaly from the eccentric anomaly via the half-angle tangent relation.
        double v = 2 * atand(Math.sqrt((1 + e) / (1 - e)) * (tand(u / 2)));
        double theta = L + v - M - .00569 - .00479 * sind(omega);

        // Declination from the obliquity ep and the longitude theta.
        double delta = asind(sind(ep) * sind(theta));
        // right ascension in degrees
        double alpha = (180 / Math.PI)
                * Math.atan2(cosd(ep) * sind(theta), cosd(theta));
        if (alpha >= 360)
            alpha = alpha - 360;
        // ha is the sun's hour angle at hour h, so h − ha is the local time at which it is zero,
        // i.e. transit, wrapped into 0–24.
        double ha = lst - alpha / 15;
        double zr = Round(h - ha, 24);

        // output

        out[0] = zr;
        out[1] = delta;

        return out;
    }

    private String hms(double x, int cMonth)
            // this function returns the time as a string
            // in form of hh:mm:ss
    {
        // Adds one hour when the month value is 6 or less.
        if (cMonth <= 6) {
            x++;
        }
        // Truncates to whole seconds; e.g. x 5.5 in month 8 gives 19800 s, h 5, m 30, s 0, printed
        // as 05:30:00.
        x = Math.floor(3600 * x); // conversion of time to second

        // hour
        double h = Math.floor(x / 3600);

        // minutes
        double mp = x - 3600 * h;
        double m = Math.floor(mp / 60);

        // second
        double s = Math.floor(mp - 60 * m);

        return (h < 10 ? "0" : "") + ((int) h) + ":" + (m < 10 ? "0" : "")
                + ((int) m) + ":" + (s < 10 ? "0" : "") + ((int) s);
    }


}
