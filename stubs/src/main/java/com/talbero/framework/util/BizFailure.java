// Stand-in for the platform's business failure: an unchecked error with a message key and parameters.
package com.talbero.framework.util;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

import java.util.Arrays;

/**
 * A failure that ends the work.
 */
public class BizFailure extends RuntimeException {

    private BizFailure(PropertyKey inMessageKey, Throwable inCause, Object[] inParms) {
        super(inParms == null || inParms.length == 0 ? inMessageKey.getKey() : inMessageKey + Arrays.toString(inParms),
                inCause);
        _messageKey = inMessageKey;
        _parms = inParms == null ? new Object[0] : inParms;
    }

    public static BizFailure create(PropertyKey inMessageKey, Throwable inCause, Object... inParms) {
        return new BizFailure(inMessageKey, inCause, inParms);
    }

    /**
     * A failure whose message is a plain text.
     */
    public static BizFailure create(String inMessage) {
        return new BizFailure(PropertyKeyFactory.valueOf(String.valueOf(inMessage)), null, null);
    }

    public static BizFailure wrap(BizViolation inViolation) {
        return new BizFailure(inViolation.getMessageKey(), inViolation, inViolation.getParms());
    }

    /**
     * A failure of the throwable, with its text (a violation keeps its key and parameters).
     */
    public static BizFailure wrap(Throwable inThrowable) {
        if (inThrowable instanceof BizViolation) {
            return wrap((BizViolation) inThrowable);
        }
        return inThrowable instanceof BizFailure ? (BizFailure) inThrowable
                : new BizFailure(PropertyKeyFactory.valueOf(String.valueOf(inThrowable)), inThrowable, null);
    }

    public PropertyKey getMessageKey() {
        return _messageKey;
    }

    public Object[] getParms() {
        return _parms;
    }

    private final PropertyKey _messageKey;
    private final Object[] _parms;
}
