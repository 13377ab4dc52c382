// Stand-in for the platform's test utilities: ids that no other test run uses.
package com.talbero.argo.test;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Helpers of the platform's tests.
 */
public class ArgoTestUtil {

    /**
     * @return the prefix followed by the number of digits given (at least one), unique in this run
     */
    public static String getUniqueId(String inPrefix, int inDigits) {
        int digits = Math.max(1, inDigits);
        long modulus = digits >= 18 ? Long.MAX_VALUE : (long) Math.pow(10, digits);
        long value = Math.floorMod(SEED + COUNTER.incrementAndGet(), modulus);
        return inPrefix + String.format("%0" + digits + "d", value);
    }

    /**
     * @return the prefix followed by seven digits, unique in this run
     */
    public static String getUniqueId(String inPrefix) {
        return getUniqueId(inPrefix, 7);
    }

    private static final long SEED = System.nanoTime();
    private static final AtomicLong COUNTER = new AtomicLong();
}
