// Stand-in for the platform's API mapping: the handler (bean and method) of an API name.
package com.talbero.framework.portal;

/**
 * The handler of an API name.
 */
public class ApiMapping {

    ApiMapping(String inApiName, String inHandler) {
        _apiName = inApiName;
        _handler = inHandler;
    }

    public String getApiName() {
        return _apiName;
    }

    /**
     * @return the handler's bean name
     */
    public String getHandlerClass() {
        return _handler.substring(0, _handler.indexOf('.'));
    }

    public String getHandlerMethod() {
        return _handler.substring(_handler.indexOf('.') + 1);
    }

    private final String _apiName;
    private final String _handler;
}
