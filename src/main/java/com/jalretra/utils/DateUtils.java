package com.jalretra.utils;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * @return midnight at the start of d's day
     */
    public static Date normalize(Date d) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * @return the number of whole days between the two dates' days, never negative
     */
    public static int dayDiffAbsolute(Date d1, Date d2) {
        long diff = Math.abs(normalize(d1).getTime() - normalize(d2).getTime());
        // round, so a daylight-saving hour does not lose a day
        return (int) Math.round(diff / (24.0 * 60 * 60 * 1000));
    }
}
