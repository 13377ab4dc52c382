// Stand-in for the platform's finder query: a query that a named finder API answers from its parameters.
package com.talbero.framework.portal.query;

import java.util.HashMap;
import java.util.Map;

/**
 * A finder API name with named parameters; the request carries it as its data query.
 */
public class FinderQuery {

    public String getFinderApiName() {
        return _finderApiName;
    }

    public void setFinderApiName(String inFinderApiName) {
        _finderApiName = inFinderApiName;
    }

    public void setQueryParameter(String inName, Object inValue) {
        _parameters.put(inName, inValue);
    }

    /**
     * @return the parameter's value; null where it was not set
     */
    public Object getQueryParameter(String inName) {
        return _parameters.get(inName);
    }

    @Override
    public String toString() {
        return "FinderQuery[" + _finderApiName + "]" + _parameters;
    }

    private String _finderApiName;
    private final Map<String, Object> _parameters = new HashMap<>();
}
