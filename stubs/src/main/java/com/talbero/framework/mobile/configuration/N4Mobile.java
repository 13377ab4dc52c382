// Stand-in for the platform's mobile application: the request in progress, queries, entity values and lists of values.
package com.talbero.framework.mobile.configuration;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.lovs.Lov;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.query.presentation.QueryUtils;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.web.context.WebRequestContext;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;

/**
 * The mobile application.
 */
public class N4Mobile {

    public static N4Mobile getInstance() {
        return INSTANCE;
    }

    /**
     * @return the context of the thread's mobile request; a new one where no request is in progress
     */
    public WebRequestContext getRequestContext() {
        WebRequestContext context = CURRENT.get();
        return context == null ? new WebRequestContext() : context;
    }

    /**
     * Makes the context the one of the thread's request in progress; null ends it.
     */
    public void setRequestContext(WebRequestContext inContext) {
        CURRENT.set(inContext);
    }

    /**
     * @return a row for each entity found: its key and the query's fields
     */
    public QueryResult processQuery(DomainQuery inQuery) {
        return HibernateApi.getInstance().findValuesByDomainQuery(inQuery);
    }

    /**
     * @return the values of the fields of the entity of this name and key; an empty value object where none
     */
    public ValueObject getEntityFieldValues(String inEntityName, Serializable inKey, MetafieldIdList inFields, boolean inLock) {
        ValueObject values = QueryUtils.retrieveValueObjectForEntity(getRequestContext(), inEntityName, inKey, inFields);
        return values == null ? new ValueObject(inEntityName, inKey) : values;
    }

    /**
     * @return the query's fields of the first entity found; an empty value object where none is found
     */
    public ValueObject getEntityFieldValues(String inEntityName, DomainQuery inQuery) {
        QueryResult result = processQuery(inQuery);
        ValueObject values = new ValueObject(inEntityName);
        if (result.getTotalResultCount() > 0) {
            ValueHolder row = result.getValueHolder(0);
            for (MetafieldId field : inQuery.getFields()) {
                values.setFieldValue(field, row.getFieldValue(field));
            }
        }
        return values;
    }

    /**
     * @return the entries of the list of this key; none where the key is not known
     */
    public Collection<LovValue> getLovValues(String inLovKey, String inFieldId) {
        WebRequestContext context = getRequestContext();
        Lov lov = context.getLovFactory().fetchLov(LovKeyFactory.valueOf(inLovKey), context);
        return lov == null ? Collections.<LovValue>emptyList() : lov.getCollection(context, null);
    }

    private static final N4Mobile INSTANCE = new N4Mobile();
    private static final ThreadLocal<WebRequestContext> CURRENT = new ThreadLocal<>();
}
