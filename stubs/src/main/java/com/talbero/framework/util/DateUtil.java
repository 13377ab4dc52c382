// Stand-in for the platform's date utilities: a time as local date-time text of a time zone.
package com.talbero.framework.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date conversions.
 */
public class DateUtil {

    private DateUtil() {
    }

    /**
     * @return the time as the local date and time of the zone, in the EDI date-time form yyyy-MM-dd'T'HH:mm:ss
     */
    public static String convertDateToLocalTime(Date inDate, TimeZone inTimeZone) {
        SimpleDateFormat format = new SimpleDateFormat(EDI_DATE_TIME);
        format.setTimeZone(inTimeZone == null ? TimeZone.getDefault() : inTimeZone);
        return format.format(inDate);
    }

    /** The date-time form of EDI messages. */
    public static final String EDI_DATE_TIME = "yyyy-MM-dd'T'HH:mm:ss";
}
