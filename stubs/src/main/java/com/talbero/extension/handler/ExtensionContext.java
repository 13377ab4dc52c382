// Stand-in for the platform's extension context: the user, the extension's name and entry, and named parameters.
package com.talbero.extension.handler;

import com.talbero.framework.portal.UserContext;

import java.util.HashMap;
import java.util.Map;

/**
 * What an extension handler is asked to run, and with which parameters.
 */
public class ExtensionContext {

    public ExtensionContext(UserContext inUserContext, String inClassName, String inMethodName) {
        _userContext = inUserContext;
        _className = inClassName;
    }

    public UserContext getUserContext() {
        return _userContext;
    }

    /**
     * @return the name of the extension to run
     */
    public String getClassName() {
        return _className;
    }

    /**
     * @return the parameters, by name; the map itself, so a handler may add to it
     */
    public Map getParameters() {
        return _parameters;
    }

    /**
     * @param inName the parameter's key: a name, or another key object (a field id)
     */
    public void setParameter(Object inName, Object inValue) {
        _parameters.put(inName, inValue);
    }

    private final UserContext _userContext;
    private final String _className;
    private final Map<Object, Object> _parameters = new HashMap<>();
}
