package org.telsanix.farsi;

import java.util.Calendar;

/**
 * Today's month (1-12) and day of month in the Persian solar (Jalali) calendar. Leap years follow
 * the 33-year cycle, years whose remainder by 33 is 1, 5, 9, 13, 17, 22, 26 or 30.
 */
public class SolarCalendar {

    private static final int[] LEAP_REMAINDERS = {1, 5, 9, 13, 17, 22, 26, 30};

    private final int month;
    private final int date;

    public SolarCalendar() {
        Calendar now = Calendar.getInstance();
        long today = (now.getTimeInMillis() + now.get(Calendar.ZONE_OFFSET) + now.get(Calendar.DST_OFFSET)) / 86400000L;
        // 1 Farvardin 1349 fell on 21 March 1970, day 79 after 1 January 1970.
        long yearStart = 79;
        int year = 1349;
        while (today >= yearStart + yearLength(year)) {
            yearStart += yearLength(year);
            year++;
        }
        int dayOfYear = (int) (today - yearStart);
        // The first six months have 31 days, the next five 30 and the last 29 or 30.
        if (dayOfYear < 186) {
            month = dayOfYear / 31 + 1;
            date = dayOfYear % 31 + 1;
        } else {
            month = (dayOfYear - 186) / 30 + 7;
            date = (dayOfYear - 186) % 30 + 1;
        }
    }

    private static int yearLength(int year) {
        for (int remainder : LEAP_REMAINDERS) {
            if (year % 33 == remainder) {
                return 366;
            }
        }
        return 365;
    }

    public int getMonth() {
        return month;
    }

    public int getDate() {
        return date;
    }
}
