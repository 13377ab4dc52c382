// Stand-in for the planning server's message context factory: only its class, whose logger a test tunes.
package com.talbero.xpscache.xpsmessage;

/**
 * The base of the planning server's message context factories; its class names the logger of their messages.
 */
public abstract class AbstractXpsMessageContextFactory {
}
