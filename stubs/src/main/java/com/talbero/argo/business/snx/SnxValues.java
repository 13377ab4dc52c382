// Part of the SNX stand-in: the text form of values in SNX documents (the same for export and import).
package com.talbero.argo.business.snx;

import com.talbero.framework.persistence.Entity;
import com.talbero.framework.util.AtomizedEnum;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Booleans are Y and N, enumerations their key, dates yyyy-MM-dd'T'HH:mm:ss in the host's time zone, entities their
 * primary key, numbers and other values their text.
 */
public final class SnxValues {

    private SnxValues() {
    }

    /**
     * @return the text of the value, null for null
     */
    public static String format(Object inValue) {
        if (inValue == null) {
            return null;
        }
        if (inValue instanceof Boolean) {
            return (Boolean) inValue ? YES : NO;
        }
        if (inValue instanceof AtomizedEnum) {
            return ((AtomizedEnum) inValue).getKey();
        }
        if (inValue instanceof Date) {
            return new SimpleDateFormat(DATE_FORMAT).format((Date) inValue);
        }
        if (inValue instanceof Entity) {
            return String.valueOf(((Entity) inValue).getPrimaryKey());
        }
        return inValue.toString();
    }

    /**
     * @return the date of the text (a date and time, or a date alone), null where it is none
     */
    public static Date parseDate(String inText) {
        for (String format : new String[]{DATE_FORMAT, DAY_FORMAT}) {
            SimpleDateFormat parser = new SimpleDateFormat(format);
            parser.setLenient(false);
            try {
                return parser.parse(inText);
            } catch (ParseException e) {
                // try the next format
            }
        }
        return null;
    }

    public static final String YES = "Y";
    public static final String NO = "N";
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String DAY_FORMAT = "yyyy-MM-dd";
}
