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

    /**
     * Runs the work as {@link #invoke} does; an exception it throws (checked ones too) is among the messages.
     */
    public InvokeResult invokeRunnable(Work inWork) {
        return invokeCallable(() -> {
            inWork.run();
            return null;
        });
    }

    /**
     * Runs the work as {@link #invoke} does and keeps what it returns.
     */
    public InvokeResult invokeCallable(java.util.concurrent.Callable<?> inWork) {
        Object[] result = new Object[1];
        MessageCollector messages = invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    result[0] = inWork.call();
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    TransactionParms.getBoundParms().getMessageCollector().registerExceptions(e);
                }
            }
        });
        return new InvokeResult(messages, result[0]);
    }

    /**
     * Work that may throw.
     */
    public interface Work {
        void run() throws Exception;
    }

    /**
     * The messages of the work and what it returned.
     */
    public static class InvokeResult extends MessageCollector {

        InvokeResult(MessageCollector inMessages, Object inResult) {
            super(inMessages);
            _result = inResult;
        }

        /**
         * @return this result
         * @throws com.talbero.framework.util.BizFailure where the work gave an error
         */
        public InvokeResult throwIfError() {
            if (hasError()) {
                throw com.talbero.framework.util.BizFailure.create("work failed: " + this);
            }
            return this;
        }

        public Object getResult() {
            return _result;
        }

        /**
         * @return the messages of the work (this result)
         */
        public MessageCollector getMessageCollector() {
            return this;
        }

        private final Object _result;
    }

    private final UserContext _userContext;
}
