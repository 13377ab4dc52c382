// Stand-in for the platform's business violation: a checked, chainable message with a key, parameters and a field.
package com.talbero.framework.util;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A rule that a change breaks. Violations form a chain: each new one holds the one before it.
 */
public class BizViolation extends Exception {

    public BizViolation(PropertyKey inMessageKey, Throwable inCause, BizViolation inPrior, MetafieldId inField,
                        Object[] inParms) {
        super(inMessageKey == null ? null : inMessageKey.getKey(), inCause);
        _messageKey = inMessageKey;
        _next = inPrior;
        _field = inField;
        _parms = inParms == null ? new Object[0] : inParms;
    }

    public static BizViolation create(PropertyKey inMessageKey, BizViolation inPrior, Object... inParms) {
        return new BizViolation(inMessageKey, null, inPrior, null, inParms);
    }

    public static BizViolation create(BizFailure inFailure) {
        return new BizViolation(inFailure.getMessageKey(), inFailure, null, null, inFailure.getParms());
    }

    public static BizViolation createFieldViolation(PropertyKey inMessageKey, BizViolation inPrior, MetafieldId inField,
                                                    Object... inParms) {
        return new BizViolation(inMessageKey, null, inPrior, inField, inParms);
    }

    /**
     * Adds a violation chain at the end of this one.
     *
     * @return this chain
     */
    public BizViolation appendToChain(BizViolation inViolation) {
        BizViolation last = this;
        while (last._next != null) {
            last = last._next;
        }
        if (inViolation != this) {
            last._next = inViolation;
        }
        return this;
    }

    /**
     * @return this violation and the ones it chains, newest first
     */
    public Iterator iterator() {
        List<BizViolation> chain = new ArrayList<>();
        for (BizViolation bv = this; bv != null; bv = bv._next) {
            chain.add(bv);
        }
        return chain.iterator();
    }

    public PropertyKey getMessageKey() {
        return _messageKey;
    }

    public Object[] getParms() {
        return _parms;
    }

    public MetafieldId getField() {
        return _field;
    }

    public MessageLevel getSeverity() {
        return _severity;
    }

    public void setSeverity(MessageLevel inSeverity) {
        _severity = inSeverity;
    }

    @Override
    public String getMessage() {
        return _parms.length == 0 ? String.valueOf(_messageKey) : _messageKey + Arrays.toString(_parms);
    }

    private final PropertyKey _messageKey;
    private final Object[] _parms;
    private final MetafieldId _field;
    private BizViolation _next;
    private MessageLevel _severity = MessageLevel.SEVERE;
}
