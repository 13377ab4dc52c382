// Stand-in for the platform's REST API request base: a module's handler of REST API resources, with request helpers.
package com.talbero.external.framework.request;

import com.google.common.collect.ImmutableList;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.framework.data.exchange.json.IN4ApiPayload;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;

import java.util.Map;

/**
 * Handles the requests of a REST API (see N4RestApiDispatcher). The parameters hold the request's parameters and
 * "resource" (the resource path below the API) and "http_method".
 */
public abstract class AbstractN4RestApiRequest {

    public abstract IN4ApiPayload handleRestApiRequest(UserContext inUserContext, MessageCollector inOutMessageCollector,
                                                       Map inParameters);

    /**
     * @return the parameter's value; null where it is absent (an error in the collector where it is required)
     */
    protected <T> T getRequestParam(MessageCollector inOutMessageCollector, Map inParameters, String inName,
                                    Class<T> inClass, boolean inRequired) {
        Object value = inParameters.get(inName);
        if (value == null || "".equals(value)) {
            if (inRequired) {
                inOutMessageCollector.appendMessage(MessageLevel.SEVERE, ArgoPropertyKeys.VALIDATION_REQUIRED_FIELD,
                        null, new Object[]{inName});
            }
            return null;
        }
        return inClass.cast(value);
    }

    /**
     * @return a row for each entity the query finds, with the primary key and the query's fields
     */
    protected ImmutableList<ValueHolder> doScalarQuery(UserContext inUserContext, MessageCollector inOutMessageCollector,
                                                       DomainQuery inDomainQuery) {
        QueryResult result = HibernateApi.getInstance().findValuesByDomainQuery(inDomainQuery);
        ImmutableList.Builder<ValueHolder> rows = ImmutableList.builder();
        for (int i = 0; i < result.getCurrentResultCount(); i++) {
            rows.add(result.getValueHolder(i));
        }
        return rows.build();
    }

    protected static final PropertyKey INVALID_REQUEST_MSG_KEY = PropertyKeyFactory.valueOf("INVALID_REST_API_REQUEST");
}
