// Stand-in for the platform's thread-bound transaction parameters: user context, messages and scope of the running work.
package com.talbero.framework.util;

import com.talbero.framework.persistence.Scope;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;

/**
 * The parameters of the work running on this thread.
 */
public class TransactionParms {

    public static TransactionParms getBoundParms() {
        return BOUND.get();
    }

    public static boolean isBound() {
        return BOUND.get() != null;
    }

    public void bind() {
        BOUND.set(this);
    }

    /**
     * Leaves the thread without bound parameters.
     */
    public static void unbind() {
        BOUND.remove();
    }

    public UserContext getUserContext() {
        return _userContext;
    }

    public void setUserContext(UserContext inUserContext) {
        _userContext = inUserContext;
    }

    public MessageCollector getMessageCollector() {
        return _messageCollector;
    }

    public void setMessageCollector(MessageCollector inMessageCollector) {
        _messageCollector = inMessageCollector;
    }

    /**
     * @return the scope that new reference data is put in
     */
    public Scope getScope() {
        return _scope;
    }

    public void setScope(Scope inScope) {
        _scope = inScope;
    }

    private UserContext _userContext;
    private MessageCollector _messageCollector = new MessageCollector();
    private Scope _scope;
    private static final ThreadLocal<TransactionParms> BOUND = new InheritableThreadLocal<>();
}
