// Stand-in for the platform's clock.
package com.talbero.framework.util.time;

/**
 * The current time.
 */
public class TimeUtils {

    private TimeUtils() {
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}
