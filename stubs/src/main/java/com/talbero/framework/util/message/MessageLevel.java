// Stand-in for the platform's message severities.
package com.talbero.framework.util.message;

/**
 * How severe a message is.
 */
public enum MessageLevel {
    INFO, WARNING, SEVERE
}
