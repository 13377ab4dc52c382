// Stand-in for the platform's persistence template that joins the running transaction: runs a callback in it.
package com.talbero.framework.persistence.hibernate;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorUtils;

/**
 * Runs a callback in the transaction bound to the thread (its user context stays in force), with a new message
 * collector bound for its length whose messages then join the transaction's; where none is bound, as a
 * PersistenceTemplate does with the template's user.
 */
public class PersistenceTemplatePropagationRequired extends PersistenceTemplate {

    public PersistenceTemplatePropagationRequired(UserContext inUserContext) {
        super(inUserContext);
    }

    @Override
    public MessageCollector invoke(CarinaPersistenceCallback inCallback) {
        if (!TransactionParms.isBound() || TransactionParms.getBoundParms().getUserContext() == null) {
            return super.invoke(inCallback);
        }
        TransactionParms parms = TransactionParms.getBoundParms();
        MessageCollector collector = new MessageCollector();
        MessageCollector priorCollector = parms.getMessageCollector();
        parms.setMessageCollector(collector);
        try {
            inCallback.doInTransaction();
        } catch (RuntimeException e) {
            collector.registerExceptions(e);
        } finally {
            parms.setMessageCollector(priorCollector);
        }
        if (priorCollector != null) {
            MessageCollectorUtils.appendMessages(priorCollector, collector);
        }
        return collector;
    }
}
