// Stand-in for the platform's code timer: logs the time since it was made.
package com.talbero.framework.util.time;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Measures the time of a piece of work and logs it.
 */
public class CodeTimer {

    public CodeTimer(Logger inLogger, Level inLevel) {
        _logger = inLogger;
        _level = inLevel;
    }

    /**
     * Logs the text with the milliseconds since the timer was made.
     */
    public void report(String inText) {
        _logger.log(_level, inText + " took " + (System.currentTimeMillis() - _start) + " ms");
    }

    /**
     * Logs the text with the milliseconds since the last interval (or since the timer was made).
     */
    public void reportInterval(String inText) {
        long now = System.currentTimeMillis();
        _logger.log(_level, inText + " after " + (now - _intervalStart) + " ms");
        _intervalStart = now;
    }

    private final Logger _logger;
    private final Level _level;
    private final long _start = System.currentTimeMillis();
    private long _intervalStart = _start;
}
