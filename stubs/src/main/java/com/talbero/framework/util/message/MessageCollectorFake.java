// Stand-in for the platform's test message collector: a plain message collector a test creates by itself.
package com.talbero.framework.util.message;

/**
 * A message collector for tests.
 */
public class MessageCollectorFake extends MessageCollector {
}
