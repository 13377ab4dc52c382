// Stand-in for the platform's user context: who is working, bound to the thread through TransactionParms.
package com.talbero.framework.portal;

import com.talbero.framework.util.scope.ScopeCoordinates;

import java.util.Locale;
import java.util.TimeZone;

/**
 * The user on whose behalf the module's code runs.
 */
public class UserContext {

    public UserContext(String inUserId) {
        _userId = inUserId;
    }

    public String getUserId() {
        return _userId;
    }

    /**
     * @return the operator, complex, facility and yard the user works in; null where none was given
     */
    public ScopeCoordinates getScopeCoordinate() {
        return _scopeCoordinates;
    }

    public void setScopeCoordinate(ScopeCoordinates inScopeCoordinates) {
        _scopeCoordinates = inScopeCoordinates;
    }

    /**
     * @return the id of the user's login session; null for a context that no user logged in to
     */
    public String getSecuritySessionId() {
        return _securitySessionId;
    }

    public void setSecuritySessionId(String inSecuritySessionId) {
        _securitySessionId = inSecuritySessionId;
    }

    public Locale getUserLocale() {
        return _userLocale;
    }

    /**
     * @return the time zone the user works in; the machine's until one is set
     */
    public TimeZone getTimeZone() {
        return _timeZone;
    }

    public void setTimeZone(TimeZone inTimeZone) {
        _timeZone = inTimeZone;
    }

    private final String _userId;
    private ScopeCoordinates _scopeCoordinates;
    private String _securitySessionId;
    private Locale _userLocale = Locale.getDefault();
    private TimeZone _timeZone = TimeZone.getDefault();
}
