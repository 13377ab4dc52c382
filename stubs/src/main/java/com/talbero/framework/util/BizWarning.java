// Stand-in for the platform's business warning: a violation of severity WARNING, reported without failing the work.
package com.talbero.framework.util;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageLevel;

/**
 * A warning: a violation whose severity is WARNING.
 */
public class BizWarning extends BizViolation {

    public BizWarning(PropertyKey inMessageKey, Throwable inCause, BizViolation inPrior, MetafieldId inField,
                      Object[] inParms) {
        super(inMessageKey, inCause, inPrior, inField, inParms);
        setSeverity(MessageLevel.WARNING);
    }

    public static BizWarning create(PropertyKey inMessageKey, BizViolation inPrior, Object... inParms) {
        return new BizWarning(inMessageKey, null, inPrior, null, inParms);
    }
}
