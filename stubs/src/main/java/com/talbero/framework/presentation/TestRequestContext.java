// Stand-in for the platform's test request context: a UI request context for tests, run as the host's web request.
package com.talbero.framework.presentation;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.web.context.WebRequestContext;

/**
 * A request context for tests: the user the test sets (else the bound one), the host's beans, forms and lists of values.
 */
public class TestRequestContext extends WebRequestContext {

    @Override
    public UserContext getUserContext() {
        return _userContext != null ? _userContext : super.getUserContext();
    }

    public void setUserContext(UserContext inUserContext) {
        _userContext = inUserContext;
    }

    private UserContext _userContext;
}
