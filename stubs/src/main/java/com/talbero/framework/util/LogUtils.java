// Stand-in for the platform's logging utilities: sets log4j levels by logger name, forces a message out.
package com.talbero.framework.util;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Sets the level of log4j loggers.
 */
public class LogUtils {

    private LogUtils() {
    }

    /**
     * Sets the logger's level.
     *
     * @return the level it had (null where it inherited its level)
     */
    public static Level pushLogLevel(String inLoggerName, Level inLevel) {
        Logger logger = Logger.getLogger(inLoggerName);
        Level prior = logger.getLevel();
        logger.setLevel(inLevel);
        return prior;
    }

    public static void setLogLevel(String inLoggerName, Level inLevel) {
        Logger.getLogger(inLoggerName).setLevel(inLevel);
    }

    /**
     * Sets the level of the platform's own loggers.
     */
    public static void setFrameworkLogLevel(Level inLevel) {
        Logger.getLogger("com.talbero.framework").setLevel(inLevel);
    }

    public static void setLogLevel(Class inClass, Level inLevel) {
        Logger.getLogger(inClass).setLevel(inLevel);
    }

    /**
     * Logs the message at INFO on the logger whatever the logger's level.
     */
    public static void forceLogAtInfo(Logger inLogger, String inMessage) {
        inLogger.callAppenders(new LoggingEvent(Logger.class.getName(), inLogger, Level.INFO, inMessage, null));
    }
}
