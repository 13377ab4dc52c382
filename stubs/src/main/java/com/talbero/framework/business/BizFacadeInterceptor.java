// Stand-in for the platform's business-facade call wrapper: each facade call runs for the user context it is given,
// with the message collector it is given bound as the thread's collector.
package com.talbero.framework.business;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;
import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * Binds the call's user context and message collector for the length of a facade call, then restores the caller's; a
 * call that returns commits, as its transaction ends.
 */
public class BizFacadeInterceptor implements MethodInterceptor {

    @Override
    public Object invoke(MethodInvocation inInvocation) throws Throwable {
        UserContext user = null;
        MessageCollector collector = null;
        for (Object arg : inInvocation.getArguments()) {
            if (arg instanceof UserContext && user == null) {
                user = (UserContext) arg;
            } else if (arg instanceof MessageCollector && collector == null) {
                collector = (MessageCollector) arg;
            }
        }
        boolean wasBound = TransactionParms.isBound();
        if (!wasBound) {
            new TransactionParms().bind();
        }
        TransactionParms parms = TransactionParms.getBoundParms();
        UserContext priorUser = parms.getUserContext();
        MessageCollector priorCollector = parms.getMessageCollector();
        if (user != null) {
            parms.setUserContext(user);
        }
        if (collector != null) {
            parms.setMessageCollector(collector);
        }
        try {
            Object result = inInvocation.proceed();
            HibernateApi.getInstance().commit();
            return result;
        } finally {
            parms.setUserContext(priorUser);
            parms.setMessageCollector(priorCollector);
            if (!wasBound) {
                TransactionParms.unbind();
            }
        }
    }
}
