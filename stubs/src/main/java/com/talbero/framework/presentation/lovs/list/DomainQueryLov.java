// Stand-in for the platform's query list of values: the rows a domain query finds, labelled by its fields.
package com.talbero.framework.presentation.lovs.list;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.lovs.Style;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The entities a query finds, each an entry: its key the value, its query fields the label.
 */
public class DomainQueryLov extends ValueHolderBackedLov {

    public DomainQueryLov(DomainQuery inDomainQuery, Style inStyle) {
        super("dq:" + inDomainQuery.getEntityName(), inStyle);
        _domainQuery = inDomainQuery;
    }

    @Override
    protected List<? extends ValueHolder> getRows() {
        QueryResult result = HibernateApi.getInstance().findValuesByDomainQuery(_domainQuery);
        List<ValueHolder> rows = new ArrayList<>();
        for (int i = 0; i < result.getTotalResultCount(); i++) {
            rows.add(result.getValueHolder(i));
        }
        return rows;
    }

    @Override
    protected List<MetafieldId> getLabelFields() {
        return _domainQuery.getFields();
    }

    public DomainQuery getDomainQuery() {
        return _domainQuery;
    }

    private final DomainQuery _domainQuery;
}
