// Stand-in for the platform's query list of values without obsolete entities, narrowed by the text typed.
package com.talbero.framework.presentation.lovs.list;

import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.lovs.Style;

import java.util.Collection;

/**
 * The active entities a query finds; with a filter, those whose label starts with it.
 */
public class ObsoleteFilteredDomainQueryLov extends DomainQueryLov {

    public ObsoleteFilteredDomainQueryLov(DomainQuery inDomainQuery, Style inStyle, Object inFilter) {
        super(inDomainQuery.setFilter(ObsoletableFilterFactory.createShowActiveFilter()), inStyle);
        _filter = inFilter;
    }

    @Override
    public Collection<LovValue> getCollection(RequestContext inContext, Object inFilter) {
        return super.getCollection(inContext, inFilter == null ? _filter : inFilter);
    }

    private final Object _filter;
}
