// Stand-in for the platform's supplier helpers.
package com.talbero.framework.util;

import java.util.function.Supplier;

/**
 * Makes suppliers.
 */
public class Suppliers {

    private Suppliers() {
    }

    /**
     * @return a supplier of new instances made with the class's no-argument constructor
     */
    public static <T> Supplier<T> fromConstructor(Class<T> inClass) {
        return () -> {
            try {
                return inClass.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot make " + inClass, e);
            }
        };
    }
}
