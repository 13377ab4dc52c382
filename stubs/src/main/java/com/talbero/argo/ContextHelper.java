// Stand-in for the platform's context helper: reads what is bound to the running thread.
package com.talbero.argo;

import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;

import java.io.Serializable;
import java.util.TimeZone;

/**
 * The thread's user context and the scope it works in (operator, complex, facility, yard, loaded from the entity store
 * by the keys of the user context's scope coordinates), and the data source and EDI posting context of the running
 * transaction. The data source is USER_LCL until the transaction sets another.
 */
public class ContextHelper {

    private ContextHelper() {
    }

    public static UserContext getThreadUserContext() {
        return TransactionParms.isBound() ? TransactionParms.getBoundParms().getUserContext() : null;
    }

    /**
     * @return the message collector of the transaction bound to the thread; null where none is bound
     */
    public static MessageCollector getThreadMessageCollector() {
        return TransactionParms.isBound() ? TransactionParms.getBoundParms().getMessageCollector() : null;
    }

    /**
     * @return a user context of the system user working in the scope: the entity of the level at the key (operator,
     * complex, facility or yard) and the levels above it; GLOBAL, a null key or a key that loads nothing gives a context
     * with no scope keys
     */
    public static UserContext getSystemUserContextForScope(ScopeEnum inScope, Serializable inScopeKey) {
        Serializable operatorKey = null;
        Serializable complexKey = null;
        Serializable facilityKey = null;
        Serializable yardKey = null;
        Yard yard = ScopeEnum.YARD.equals(inScope) ? (Yard) load(Yard.class, inScopeKey) : null;
        if (yard != null) {
            yardKey = yard.getYrdGkey();
        }
        Facility facility = yard != null ? yard.getYrdFacility()
                : ScopeEnum.FACILITY.equals(inScope) ? (Facility) load(Facility.class, inScopeKey) : null;
        if (facility != null) {
            facilityKey = facility.getFcyGkey();
        }
        Complex complex = facility != null ? facility.getFcyComplex()
                : ScopeEnum.COMPLEX.equals(inScope) ? (Complex) load(Complex.class, inScopeKey) : null;
        if (complex != null) {
            complexKey = complex.getCpxGkey();
        }
        Operator operator = complex != null ? complex.getCpxOperator()
                : ScopeEnum.OPERATOR.equals(inScope) ? (Operator) load(Operator.class, inScopeKey) : null;
        if (operator != null) {
            operatorKey = operator.getOprGkey();
        }
        UserContext userContext = new UserContext(SYSTEM_USER_ID);
        userContext.setScopeCoordinate(new ScopeCoordinates(operatorKey, complexKey, facilityKey, yardKey));
        return userContext;
    }

    public static Operator getThreadOperator() {
        return (Operator) load(Operator.class, getThreadOperatorKey());
    }

    public static Complex getThreadComplex() {
        return (Complex) load(Complex.class, getComplexKey(getThreadUserContext()));
    }

    public static Facility getThreadFacility() {
        return (Facility) load(Facility.class, getThreadFacilityKey());
    }

    public static Yard getThreadYard() {
        return (Yard) load(Yard.class, getThreadYardKey());
    }

    public static Serializable getThreadOperatorKey() {
        ScopeCoordinates scope = scopeOf(getThreadUserContext());
        return scope == null ? null : scope.getOperatorKey();
    }

    public static Serializable getThreadFacilityKey() {
        return getFacilityKey(getThreadUserContext());
    }

    public static Serializable getThreadYardKey() {
        return getYardKey(getThreadUserContext());
    }

    public static Serializable getComplexKey(UserContext inUserContext) {
        ScopeCoordinates scope = scopeOf(inUserContext);
        return scope == null ? null : scope.getComplexKey();
    }

    public static Serializable getFacilityKey(com.talbero.framework.presentation.context.RequestContext inContext) {
        return getFacilityKey(inContext.getUserContext());
    }

    public static Serializable getFacilityKey(UserContext inUserContext) {
        ScopeCoordinates scope = scopeOf(inUserContext);
        return scope == null ? null : scope.getFacilityKey();
    }

    public static Serializable getYardKey(UserContext inUserContext) {
        ScopeCoordinates scope = scopeOf(inUserContext);
        return scope == null ? null : scope.getYardKey();
    }

    /**
     * @return where the running change comes from; USER_LCL unless the transaction set another
     */
    public static DataSourceEnum getThreadDataSource() {
        DataSourceEnum dataSource = current()._dataSource;
        return dataSource == null ? DataSourceEnum.USER_LCL : dataSource;
    }

    public static void setThreadDataSource(DataSourceEnum inDataSource) {
        current()._dataSource = inDataSource;
    }

    /**
     * Sets the external user (the user of another system, e.g. the planning system) the running change is made for.
     */
    public static void setThreadExternalUser(String inExternalUser) {
        current()._externalUser = inExternalUser;
    }

    /**
     * @return the time zone of the thread's user; the machine's where no user is bound
     */
    public static TimeZone getThreadUserTimezone() {
        UserContext userContext = getThreadUserContext();
        return userContext == null ? TimeZone.getDefault() : userContext.getTimeZone();
    }

    /**
     * @return the context of the EDI message the transaction posts; null outside EDI posting
     */
    public static EdiPostingContext getThreadEdiPostingContext() {
        return current()._ediPostingContext;
    }

    /**
     * Called by the EDI posting around the posting of a message.
     */
    public static void setThreadEdiPostingContext(EdiPostingContext inEdiPostingContext) {
        current()._ediPostingContext = inEdiPostingContext;
    }

    /**
     * @return true where a user context is bound and the data source is a user one (key USER_...)
     */
    public static boolean isUpdateFromHumanUser() {
        return getThreadUserContext() != null && getThreadDataSource().getKey().startsWith(USER_SOURCE_PREFIX);
    }

    private static ScopeCoordinates scopeOf(UserContext inUserContext) {
        return inUserContext == null ? null : inUserContext.getScopeCoordinate();
    }

    private static Object load(Class inClass, Serializable inKey) {
        return inKey == null ? null : HibernateApi.getInstance().get(inClass, inKey);
    }

    /**
     * @return the state of the transaction bound to the thread, new when another transaction was bound since
     */
    private static TransactionState current() {
        TransactionParms parms = TransactionParms.isBound() ? TransactionParms.getBoundParms() : null;
        TransactionState state = STATE.get();
        if (state == null || state._parms != parms) {
            state = new TransactionState(parms);
            STATE.set(state);
        }
        return state;
    }

    /**
     * What the running transaction set beyond its user context.
     */
    private static final class TransactionState {

        private TransactionState(TransactionParms inParms) {
            _parms = inParms;
        }

        private final TransactionParms _parms;
        private DataSourceEnum _dataSource;
        private EdiPostingContext _ediPostingContext;
        private String _externalUser;
    }

    private static final String USER_SOURCE_PREFIX = "USER";
    private static final String SYSTEM_USER_ID = "system";
    private static final ThreadLocal<TransactionState> STATE = new ThreadLocal<>();
}
