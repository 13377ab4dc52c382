// Stand-in for the platform's test base: a JUnit 3 test case.
package com.talbero.framework.test;

import junit.framework.TestCase;

/**
 * Base of the platform's JUnit 3 tests.
 */
public abstract class BaseTestCase extends TestCase {

    protected BaseTestCase() {
    }

    protected BaseTestCase(String inName) {
        super(inName);
    }

    /**
     * Waits the milliseconds.
     */
    protected void sleep(int inMillis) {
        try {
            Thread.sleep(inMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
