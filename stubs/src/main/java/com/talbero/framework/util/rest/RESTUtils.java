// Stand-in for the platform's REST helpers: the form a client posts.
package com.talbero.framework.util.rest;

import com.sun.jersey.api.representation.Form;

import java.util.Map;

/**
 * Helpers of REST clients.
 */
public class RESTUtils {

    /**
     * @return a form of the parameters, each value as text
     */
    public static Form preparePostData(Map<String, Object> inParameters) {
        Form form = new Form();
        for (Map.Entry<String, Object> parameter : inParameters.entrySet()) {
            form.add(parameter.getKey(), parameter.getValue() == null ? null : String.valueOf(parameter.getValue()));
        }
        return form;
    }
}
