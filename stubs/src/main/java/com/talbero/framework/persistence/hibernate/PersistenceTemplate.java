// Stand-in for the platform's persistence template: runs a callback in its own transaction for a user.
package com.talbero.framework.persistence.hibernate;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;

/**
 * Runs a callback inline in the caller's thread, with the template's user context and a new message collector bound
 * for its length; the caller's binding comes back afterwards. The entity store needs no transaction: the work is
 * applied as it happens.
 */
public class PersistenceTemplate {

    public PersistenceTemplate(UserContext inUserContext) {
        _userContext = inUserContext;
    }

    /**
     * @return the messages of the work; a failure or violation it threw is among them
     */
    public MessageCollector invoke(CarinaPersistenceCallback inCallback) {
        MessageCollector collector = new MessageCollector();
        boolean wasBound = TransactionParms.isBound();
        if (!wasBound) {
            new TransactionParms().bind();
        }
        TransactionParms parms = TransactionParms.getBoundParms();
        UserContext priorUser = parms.getUserContext();
        MessageCollector priorCollector = parms.getMessageCollector();
        parms.setUserContext(_userContext);
        parms.setMessageCollector(collector);
        try {
            inCallback.doInTransaction();
        } catch (RuntimeException e) {
            collector.registerExceptions(e);
        } finally {
            parms.setUserContext(priorUser);
            parms.setMessageCollector(priorCollector);
            if (!wasBound) {
                TransactionParms.unbind();
            }
        }
        return collector;
    }

    private final UserContext _userContext;
}
